/*
 * App widget provider for the 4x1 layout. updateWidget builds RemoteViews whose taps send intents:
 * the setup icon opens MYMW4x1ConfigActivity, the refresh icon and time text send an "update"
 * broadcast back to this class, and, when the widget has a region, the traffic and weather views
 * send "map" and "weather" broadcasts. It then loads data in the background through
 * ArtUtil.LoadYData and passes the result to ArtUtil.PostY on the main thread. onReceive routes
 * those three custom actions, and it shares the preferences file and work tag defined in
 * MYMW2x2ConfigActivity.
 */
package name.priderix.mymw;

import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.WorkManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MYMW4x1 extends AppWidgetProvider {
  /**
   * Static and shared by all calls; each updateWidget overwrites it with the region of the widget
   * being drawn.
   */
  static int reg;

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        reg = ArtUtil.getReg(context,appWidgetId);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.mymt4x1);
        // At the start of every update, iRefresh is hidden and iRefresh2 is shown in its place.
        widgetView.setViewVisibility(R.id.iRefresh, View.INVISIBLE);
        widgetView.setViewVisibility(R.id.iRefresh2, View.VISIBLE);
        Intent intent = new Intent(context, MYMW4x1ConfigActivity.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents on recent Android
        // versions; older versions pass only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Using appWidgetId as the request code gives each widget its own PendingIntent.
            // FLAG_UPDATE_CURRENT makes the extras follow the latest intent.
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.iSetup, pendingIntent);

        // The update, map and weather broadcasts share request code appWidgetId. They stay
        // separate PendingIntents only because their actions differ, since extras are ignored when
        // PendingIntents are matched.
        intent = new Intent(context, MYMW4x1.class);
        intent.setAction("name.priderix.mymw.MYMW.update");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.iRefresh, pendingIntent);
        widgetView.setOnClickPendingIntent(R.id.tTime , pendingIntent);

        // Region -1: weather is hidden, traffic is shown grey with no tap action, and both
        // notification ids are cancelled. This branch does not call updateAppWidget itself.
        if(reg==-1) {
            widgetView.setViewVisibility(R.id.i_weath, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.t_weath, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.iTraffic, View.VISIBLE);
            widgetView.setImageViewResource(R.id.iTraffic, R.drawable.tr_grey);
            widgetView.setViewVisibility(R.id.l_weath, View.GONE);
            NotificationManagerCompat.from(context).cancel(appWidgetId+10000);
            NotificationManagerCompat.from(context).cancel(appWidgetId);
        } else {
            Intent mapintent = new Intent(context, MYMW4x1.class);
            mapintent.setAction("name.priderix.mymw.MYMW.map");
            mapintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, mapintent,
                        PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            } else
                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, mapintent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            widgetView.setOnClickPendingIntent(R.id.iTraffic, pendingIntent);

            Intent weathintent = new Intent(context, MYMW4x1.class);
            weathintent.setAction("name.priderix.mymw.MYMW.weather");
            weathintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, weathintent,
                        PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            } else
                pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, weathintent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            widgetView.setOnClickPendingIntent(R.id.i_weath, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.t_weath, pendingIntent);
            widgetView.setOnClickPendingIntent(R.id.prognoz , pendingIntent);
            // Pushes the layout with its tap handlers before the background load starts.
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
        }
        // The same RemoteViews object is handed to LoadVal along with the manager, id and region.
        LoadVal loadJSON=new LoadVal(appWidgetManager,appWidgetId,reg ,context,widgetView,"", false);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            //Background work here
            LoadVal bloadJSON =ArtUtil.LoadYData(loadJSON);
            handler.post(() -> {
                //UI Thread work here
                ArtUtil.PostY(bloadJSON,2);
            });
        });
        // shutdown() lets the submitted load finish and then lets the thread end.
        executor.shutdown();
    }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Update requests are acted on only when ArtUtil.isTimeOut returns true; otherwise they are
    // ignored.
    if(ArtUtil.isTimeOut(context))
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    // For each removed widget, its preferences are deleted through MYMW4x1ConfigActivity and its
    // two notification ids are cancelled.
    for (int appWidgetId : appWidgetIds)
    {
      MYMW4x1ConfigActivity.deletePrefs(context, appWidgetId);
      NotificationManagerCompat.from(context).cancel(appWidgetId);
      NotificationManagerCompat.from(context).cancel(appWidgetId+10000);
    }
    super.onDeleted(context, appWidgetIds);
  }

    @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
  }

  @Override
  public void onDisabled(Context context) {
    // Runs when the last 4x1 instance is removed. Once no widget of any kind is left, it cancels
    // all WORK_TAG work, every app notification, the global refresh and time settings, and all of
    // the app's JobScheduler jobs.
    super.onDisabled(context);
    // If a widget of any kind remains, the shared work, notifications and settings are left alone.
    if (ArtUtil.hasWidgets(context)) return;
    WorkManager workManager= WorkManager.getInstance(context);
    workManager.cancelAllWorkByTag(MYMW2x2ConfigActivity.WORK_TAG);
    NotificationManagerCompat.from(context).cancelAll();
    SharedPreferences.Editor widgetParams = context.getSharedPreferences(MYMW2x2ConfigActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();
    widgetParams.remove(MYMW2x2ConfigActivity.PREF_REFRESH);
    widgetParams.remove(MYMW2x2ConfigActivity.PREF_TIME);
    widgetParams.apply();
    JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    jobScheduler.cancelAll();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // super.onReceive first sends the standard widget broadcasts on to onUpdate, onDeleted,
    // onEnabled and onDisabled.
    super.onReceive(context, intent);
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    Bundle extras = intent.getExtras();
    if (extras != null)
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    // Only intents carrying a widget id reach the custom actions below; intents without an id end
    // here.
    if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
      if (intent.getAction().equalsIgnoreCase("name.priderix.mymw.MYMW.map")) {
        Intent myintent = ArtUtil.getMapIntent(context, mAppWidgetId);
        // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
        myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myintent);
      } else {
        if (intent.getAction().equalsIgnoreCase("name.priderix.mymw.MYMW.weather")) {
          int reg = ArtUtil.getReg(context,mAppWidgetId);
          // The region is read again here because the static reg reflects only the last widget
          // drawn.
          if (reg != -1) {
            Intent myintent = ArtUtil.getWeatherIntent(reg);
            myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myintent);
          }
        } else if (intent.getAction().equalsIgnoreCase("name.priderix.mymw.MYMW.update")) {
          AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
          updateWidget(context, appWidgetManager, mAppWidgetId);
        }
      }
    }
  }
}
