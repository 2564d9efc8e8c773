/*
 * Home-screen widget provider that builds the widget's RemoteViews, binds its taps to broadcasts
 * back to itself or to the configuration activity, and loads data on a background thread.
 * updateWidget is the redraw path, used by onUpdate when ArtUtil.isTimeOut allows it and by the
 * refresh tap through onReceive. onReceive first lets AppWidgetProvider dispatch the system
 * broadcasts, then handles the map, weather and update actions that carry one widget id. onDeleted
 * clears one widget's settings and notifications, and onDisabled clears shared state once no
 * widget of any kind remains.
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

public class MYMW2x2 extends AppWidgetProvider {
	public static String JCHANNEL_ID = "name.priderix.mymw.JCHANNEL";
	public static String WCHANNEL_ID ="name.priderix.mymw.WCHANNEL";

	static final String ACTION_UPDATE = "name.priderix.mymw.MYMW.update";
	static final String ACTION_MAP = "name.priderix.mymw.MYMW.map";
	static final String ACTION_WEATHER = "name.priderix.mymw.MYMW.weather";
	/**
	 * Region of the widget drawn last; because it is static, each updateWidget call overwrites it
	 * for all widgets, and -1 means no region.
	 */
	static int reg;


	/**
	 * Binds the taps to PendingIntents, then hands a LoadVal holding the views and the data link
	 * to ArtUtil.LoadYData on a worker thread, after which ArtUtil.PostY runs on the main thread.
	 */
	static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
// представим
		String link=ArtUtil.getURL(ArtUtil.getLL(context, appWidgetId),ArtUtil.getScale(context,appWidgetId),ArtUtil.getSkl(context,appWidgetId));
		reg=ArtUtil.getReg(context,appWidgetId);
		RemoteViews views=new RemoteViews(context.getPackageName(),R.layout.mymt2x2);

// перерисуем рефреш, замкнем ее же. Отпускание -- запуск обновления
		views.setViewVisibility(R.id.iRefresh,View.INVISIBLE);
		views.setViewVisibility(R.id.iRefresh2,View.VISIBLE);

// включим редактирование
		Intent configIntent = new Intent(context, MYMW2x2ConfigActivity.class);
		configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget id is the request code, so each widget gets its own PendingIntent; with a
		// shared code, FLAG_UPDATE_CURRENT would rewrite the one intent's extra and every widget
		// would open with the same id. FLAG_IMMUTABLE exists from API 23, hence the version check.
		views.setOnClickPendingIntent(R.id.iSetup,Build.VERSION.SDK_INT >=Build.VERSION_CODES.M?PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_CANCEL_CURRENT));

// обновим
		Intent updIntent = new Intent(context, MYMW2x2.class);
		updIntent.setAction(ACTION_UPDATE);
		updIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The update, weather and map intents share the widget id as request code but differ in
		// action, and PendingIntent matching compares actions, so they stay separate.
		PendingIntent updPendingIntent = Build.VERSION.SDK_INT >=Build.VERSION_CODES.M?PendingIntent.getBroadcast(context, appWidgetId, updIntent, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getBroadcast(context, appWidgetId, updIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.iRefresh,updPendingIntent);
		// A tap on either the refresh icon or the time text sends ACTION_UPDATE.
		views.setOnClickPendingIntent(R.id.tTime,updPendingIntent);

// погода
		if(reg==-1){
			views.setViewVisibility(R.id.i_weath, View.INVISIBLE);	
			views.setViewVisibility(R.id.i_weathb, View.INVISIBLE);	
			views.setViewVisibility(R.id.t_weath, View.INVISIBLE);	
			views.setViewVisibility(R.id.iTraffic, View.INVISIBLE);	
			NotificationManagerCompat.from(context).cancel(appWidgetId+10000);
			NotificationManagerCompat.from(context).cancel(appWidgetId);

		}else{
			Intent weathIntent = new Intent(context, MYMW2x2.class);
			weathIntent.setAction(ACTION_WEATHER);
			weathIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent weathPendingIntent = Build.VERSION.SDK_INT >=Build.VERSION_CODES.M?PendingIntent.getBroadcast(context, appWidgetId, weathIntent, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getBroadcast(context, appWidgetId, weathIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.i_weath, weathPendingIntent);	
			views.setOnClickPendingIntent(R.id.i_weathb, weathPendingIntent);	
			views.setOnClickPendingIntent(R.id.t_weath, weathPendingIntent);	

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

// карта
// определяем адрес, запускаем карту		
		Intent mapIntent = new Intent(context, MYMW2x2.class);
		mapIntent.setAction(ACTION_MAP);
		mapIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent mapPendingIntent = Build.VERSION.SDK_INT >=Build.VERSION_CODES.M?PendingIntent.getBroadcast(context, appWidgetId, mapIntent, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE):PendingIntent.getBroadcast(context, appWidgetId, mapIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.iMap,mapPendingIntent);


		LoadVal v=new LoadVal(appWidgetManager,appWidgetId,reg,context,views,link,true);
		// Each call makes a new single-thread executor; shutdown lets the queued task finish and
		// then ends the thread, and the handler brings the result back to the main looper for
		// PostY.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			LoadVal v2 = ArtUtil.LoadYData(v);
			handler.post(() -> ArtUtil.PostY(v2,0));
		});
		executor.shutdown();

	}

	@Override
    	public void onUpdate(final Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		// System updates redraw only when ArtUtil.isTimeOut returns true; otherwise the broadcast
		// is ignored.
		if(ArtUtil.isTimeOut(context)){
			for(int appWidgetId:appWidgetIds) {updateWidget(context, appWidgetManager, appWidgetId);}}
	}

	@Override
    	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId:appWidgetIds) {
			// Per-widget keys are removed through MYMW2x2ConfigActivity, and both notification ids
			// of the widget, its id and its id plus 10000, are cancelled.
			MYMW2x2ConfigActivity.deletePrefs(context,appWidgetId);
			NotificationManagerCompat.from(context).cancel(appWidgetId);
			NotificationManagerCompat.from(context).cancel(appWidgetId+10000);
		}
	super.onDeleted(context, appWidgetIds);
	}

	@Override
    	public void onEnabled(final Context context) {
		// Этот метод вызывается, когда размещен первый виджет.
		super.onEnabled(context);
	}

	@Override
     	public void onDisabled(Context context) {
		// Вызывается, когда удаляется последний виджет данного класса.
		super.onDisabled(context);

		// Once no widget of any kind is left, the tagged work, all of the app's notifications, the
		// shared timer keys and all of the app's scheduled jobs are cleared.
		if (ArtUtil.hasWidgets(context)) return;
		WorkManager.getInstance(context).cancelAllWorkByTag("name.priderix.mymw.WORK2x2");

		NotificationManagerCompat.from(context).cancelAll();

// удалим все таймеры
		SharedPreferences.Editor editor=context.getSharedPreferences("name.priderix.mymw.MYMW2x2", Context.MODE_PRIVATE).edit();
		editor.remove("mymw_refresh");
		editor.remove("mymw_time");
		editor.apply();

		JobScheduler jobScheduler  = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.cancelAll();
	}


	@Override
   	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted,
		// onEnabled and onDisabled before the custom actions are checked.
		super.onReceive(context, intent);

		Bundle extras = intent.getExtras();
		int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		if (extras != null) mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// Only broadcasts carrying a single valid widget id go further, and an action other than
		// the three below does nothing here.
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			if (intent.getAction().equalsIgnoreCase(ACTION_MAP)){
				Intent mapIntent = ArtUtil.getMapIntent(context,mAppWidgetId);
				// A broadcast receiver has no task of its own, so starting an activity from it
				// needs FLAG_ACTIVITY_NEW_TASK.
				mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mapIntent);
			} else if (intent.getAction().equalsIgnoreCase(ACTION_WEATHER)){
				int reg=ArtUtil.getReg(context,mAppWidgetId);
				// The region is read again from the preferences rather than from the static field,
				// which may belong to another widget.
				if(reg!=-1){
					Intent weatherIntent = ArtUtil.getWeatherIntent(reg);
					weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(weatherIntent);}
			} else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATE)) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// A tap redraws at once, without the isTimeOut check that onUpdate applies.
				updateWidget(context, appWidgetManager, mAppWidgetId);
			}
		}
	}
}
