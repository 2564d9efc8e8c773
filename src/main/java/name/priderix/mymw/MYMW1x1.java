/*
 * Drives the 1x1 home-screen widget. updateWidget reads the widget's region and builds RemoteViews
 * with tap targets for setup and refresh. When a region is set, it also wires map and weather
 * targets. It then loads data on a background thread and hands the result to ArtUtil.PostY on the
 * main thread. onReceive sends the custom broadcasts from those tap targets back here: map and
 * weather open activities, and update reruns updateWidget. onDeleted and onDisabled clear
 * per-widget and app-wide prefs, notifications and scheduled work.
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

public class MYMW1x1 extends AppWidgetProvider {
    /**
     * Static and overwritten on every updateWidget call, so it holds the last widget's region.
     * Each background load reads the copy taken into LoadVal at construction.
     */
    static int reg;
    static void updateWidget(final Context context, final AppWidgetManager appWidgetManager,
                                final int appWidgetId)
    {
        // A region of -1 is treated as unconfigured here and in onReceive.
        reg=ArtUtil.getReg(context, appWidgetId);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mymt1x1);
        // Hides the refresh button and shows the alternate icon in its place; nothing in this
        // method switches them back.
        views.setViewVisibility(R.id.iRefresh,View.INVISIBLE);
        views.setViewVisibility(R.id.iRefresh2,View.VISIBLE);
        Intent configIntent = new Intent(context, MYMW1x1ConfigActivity.class);
        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent configPendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass FLAG_UPDATE_CURRENT
        // alone. Using appWidgetId as the request code keeps each widget's PendingIntent separate.
        // Without it, FLAG_UPDATE_CURRENT would replace another widget's extras, because extras do
        // not tell PendingIntents apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            configPendingIntent = PendingIntent
                    .getActivity(context, appWidgetId, configIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            configPendingIntent = PendingIntent
                    .getActivity(context, appWidgetId, configIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.iSetup, configPendingIntent);

        // An explicit broadcast back to this provider; onReceive matches its action string and
        // widget id.
        Intent updateIntent = new Intent(context, MYMW1x1.class);
        updateIntent.setAction("name.priderix.mymw.MYMW.update");
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent updatePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            updatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.iRefresh, updatePendingIntent);
        // Tapping the time text triggers the same refresh as the refresh icon.
        views.setOnClickPendingIntent(R.id.tTime, updatePendingIntent);
        // With no region, the weather views are hidden and the traffic icon turns grey. This
        // branch does not call updateAppWidget itself; the views object is handed on through
        // LoadVal.
        if (reg==-1)
        {
            views.setViewVisibility(R.id.i_weath,View.INVISIBLE);
            views.setViewVisibility(R.id.i_weathb,View.INVISIBLE);
            views.setViewVisibility(R.id.t_weath,View.INVISIBLE);
            views.setViewVisibility(R.id.iTraffic,View.VISIBLE);
            views.setImageViewResource(R.id.iTraffic,R.drawable.tr_grey);
            views.setViewVisibility(R.id.l_weath,View.GONE);
            // Each widget owns two notification ids: its own id and id + 10000. Widget 7, for
            // example, uses 7 and 10007.
            NotificationManagerCompat.from(context).cancel(appWidgetId+10000);
            NotificationManagerCompat.from(context).cancel(appWidgetId);
        }
        else
        {
            Intent mapIntent = new Intent(context, MYMW1x1.class);
            mapIntent.setAction("name.priderix.mymw.MYMW.map");
            mapIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent mapPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mapPendingIntent = PendingIntent
                        .getBroadcast(context, appWidgetId, mapIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else
            {
                mapPendingIntent = PendingIntent
                        .getBroadcast(context, appWidgetId, mapIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.iTraffic, mapPendingIntent);


            Intent weatherIntent = new Intent(context, MYMW1x1.class);
            weatherIntent.setAction("name.priderix.mymw.MYMW.weather");
            weatherIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent weatherPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                weatherPendingIntent = PendingIntent
                        .getBroadcast(context, appWidgetId, weatherIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else
            {
                weatherPendingIntent = PendingIntent
                        .getBroadcast(context, appWidgetId, weatherIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.i_weath, weatherPendingIntent);
            views.setOnClickPendingIntent(R.id.i_weathb, weatherPendingIntent);
            views.setOnClickPendingIntent(R.id.t_weath, weatherPendingIntent);
            // The configured views are pushed now, before the background load starts, so the tap
            // targets are live at once.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Passes an empty url and xmap false; the reg value is copied here, so later calls that
        // change the static field do not affect this load.
        LoadVal loadVal=new LoadVal(appWidgetManager,appWidgetId,reg,context,views,"",false);
        // A new single-thread executor per call. Calling shutdown right after execute lets the
        // queued task finish but accepts nothing more, so the thread ends when the load does.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            //Background work here
            final LoadVal loadValout=ArtUtil.LoadYData(loadVal);
            // PostY runs on the main looper, so it can touch widget views after the network or
            // disk work is done off the main thread.
            handler.post(() -> ArtUtil.PostY(loadValout,1));
        });
        executor.shutdown();

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // When isTimeOut returns false, this system update is skipped for every widget in the
        // batch.
        if (ArtUtil.isTimeOut(context)) {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the widget's stored prefs and cancels both of its notification ids.
        for (int appWidgetId : appWidgetIds) {
            MYMW1x1ConfigActivity.deletePrefs(context, appWidgetId);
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
        super.onDisabled(context);
        // Runs when the last widget of this provider is removed. Once no widget of any kind is
        // left, it clears the app's tagged work, every notification, the refresh prefs and every
        // scheduled job.
        if (ArtUtil.hasWidgets(context)) return;
        // The work tag and prefs file use the 2x2 names; only the two refresh keys are removed
        // from that file.
        WorkManager.getInstance(context).cancelAllWorkByTag("name.priderix.mymw.WORK2x2");
        NotificationManagerCompat.from(context).cancelAll();
        SharedPreferences prefs = context.getSharedPreferences("name.priderix.mymw.MYMW2x2",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove("mymw_refresh");
        prefsEditor.remove("mymw_time");
        prefsEditor.apply();
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancelAll();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // others; the custom actions are handled below.
        super.onReceive(context, intent);

        Bundle extras = intent.getExtras();
        // Intents without a widget id extra keep INVALID_APPWIDGET_ID and are ignored.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            // The action is compared case-insensitively; an action matching none of the three
            // strings does nothing.
            if (intent.getAction().equalsIgnoreCase("name.priderix.mymw.MYMW.map"))
            {
                Intent mapIntent=ArtUtil.getMapIntent(context,appWidgetId);
                // A broadcast receiver's context is not an activity, so starting an activity from
                // it needs FLAG_ACTIVITY_NEW_TASK.
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mapIntent);
            }
            else if (intent.getAction().equalsIgnoreCase("name.priderix.mymw.MYMW.weather"))
            {
                int reg= ArtUtil.getReg(context,appWidgetId);
                // Weather opens only when a region is set; the map branch above has no such check.
                if (reg!=-1) {
                    Intent weatherIntent = ArtUtil.getWeatherIntent(reg);
                    weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(weatherIntent);
                }
            }
            else if (intent.getAction().equalsIgnoreCase("name.priderix.mymw.MYMW.update"))
            {
                // A manual refresh calls updateWidget directly and bypasses the isTimeOut gate
                // that onUpdate applies.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }
}
