/*
 * Reads each widget's settings from one private prefs file, where every per-widget key is a prefix
 * joined to the widget id, and builds service addresses from string resources. A widget update
 * runs in two halves that share one LoadVal. LoadYData fetches the map and the region's JSON into
 * it, or, when there is no network, marks it failed and schedules MYMWInet. PostY then writes the
 * LoadVal into the widget's RemoteViews, pushes them to AppWidgetManager and posts the
 * notifications. updateAll refreshes all three widget kinds, limited by a saved timestamp and the
 * interval chosen from refresh_sec.
 */
package name.priderix.mymw;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import static name.priderix.mymw.MYMW2x2ConfigActivity.*;

/**
 * Logic shared by the widgets, their config screens, the About screen and the background refresh.
 * Settings live in the prefs file the config screens write; service addresses are string
 * resources.
 */
public class ArtUtil {
    /** The map image's size in pixels, for the 2x2 widget. */
    static final int MAP_W = 450, MAP_H = 450;
    /**
     * A fixed job id: scheduling again with the same id replaces the pending MYMWInet job instead
     * of adding a second one.
     */
    static final int INET_JOB_ID = 1;

    /**
     * Every widget setting lives in this one file under a PREF_ prefix plus the widget id, such as
     * PREF_REGION + id, so one file serves all widgets.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Must run before the activity inflates its views, because a theme set later does not restyle
     * them; with PREF_DARK unset the light theme is used.
     */
    public static void setTheme(Activity activity) {
        activity.setTheme(prefs(activity).getBoolean(PREF_DARK, false) ? R.style.AppThemeDark : R.style.AppTheme);
    }

    /**
     * The URI carries the package name, so the store opens this app's own page.
     */
    public static void openPM(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * -1 means no region is saved; LoadYData and PostY then skip traffic and weather.
     */
    public static int getReg(Context context, int id) {
        return prefs(context).getInt(PREF_REGION + id, -1);
    }

    /**
     * Falls back to the def_ll resource while nothing is saved; the value must be "lon,lat",
     * because getMapIntent splits it on the comma.
     */
    public static String getLL(Context context, int id) {
        String ll = prefs(context).getString(PREF_LL + id, null);
        return ll == null ? context.getString(R.string.def_ll) : ll;
    }

    /**
     * Defaults to 5; the same value is the map's zoom and the geo intent's z.
     */
    public static int getScale(Context context, int id) {
        return prefs(context).getInt(PREF_SCALE + id, 5);
    }

    /**
     * Off by default, which leaves street names out of the map layers.
     */
    public static boolean getSkl(Context context, int id) {
        return prefs(context).getBoolean(PREF_SKL + id, false);
    }

    /** A static map with the traffic layer, and street names when skl, centred on ll ("lon,lat"). */
    public static String getURL(String ll, int scale, boolean skl) {
        // The arguments must match the placeholders of url_map in order: centre, scale, width,
        // height, layers; skl turns "map,trf" into "map,trf,skl".
        return MyApplication.getInstance().getString(R.string.url_map, ll, scale, MAP_W, MAP_H, skl ? "map,trf,skl" : "map,trf");
    }

    /** The refresh interval in seconds for the saved spinner position. */
    public static int getRefresh(Context context) {
        // PREF_REFRESH holds the spinner position, not seconds, and is used as an index into
        // refresh_sec; for example, position 2 gives 3600. The saved position must lie within the
        // array.
        return context.getResources().getIntArray(R.array.refresh_sec)[prefs(context).getInt(PREF_REFRESH, 0)];
    }

    public static boolean isTimeOut(Context context) {
        long time = prefs(context).getLong(PREF_TIME, -1);
        // -1 means never refreshed, so the interval counts as passed; >= makes exactly one
        // interval count, and 1000L keeps the multiplication in long.
        return time == -1 || System.currentTimeMillis() - time >= getRefresh(context) * 1000L;
    }

    /** Refreshes every placed widget; unless force, only once the refresh interval has passed. */
    public static void updateAll(Context context, boolean force) {
        // Without force, a call before the interval ends does nothing at all.
        if (!force && !isTimeOut(context)) return;
        // The time is saved before the updates run, so a non-forced call during them sees the
        // interval as fresh; a forced call also restarts the interval.
        prefs(context).edit().putLong(PREF_TIME, System.currentTimeMillis()).apply();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each provider class is asked for its own ids, because AppWidgetManager lists widgets per
        // ComponentName.
        for (int id : manager.getAppWidgetIds(new ComponentName(context, MYMW1x1.class)))
            MYMW1x1.updateWidget(context, manager, id);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, MYMW2x2.class)))
            MYMW2x2.updateWidget(context, manager, id);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, MYMW4x1.class)))
            MYMW4x1.updateWidget(context, manager, id);
    }

    /** True while a widget of any of the three kinds is placed. */
    static boolean hasWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Returns at the first kind that has any placed widget.
        for (Class<?> provider : new Class<?>[] {MYMW1x1.class, MYMW2x2.class, MYMW4x1.class})
            if (manager.getAppWidgetIds(new ComponentName(context, provider)).length > 0) return true;
        return false;
    }

    /** Opens a map app at the widget's place and scale. */
    public static Intent getMapIntent(Context context, int id) {
        // getLL gives "lon,lat", but geo: wants latitude first, so the parts are swapped;
        // "27.561831,53.902284" with scale 5 becomes "geo:53.902284,27.561831?z=5".
        String[] ll = getLL(context, id).split(",");
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + ll[1] + "," + ll[0] + "?z=" + getScale(context, id)));
    }

    public static Intent getWeatherIntent(int reg) {
        // The region number fills url_weather; region 157 gives a page ending in /weather/157.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.getInstance().getString(R.string.url_weather, reg)));
    }

    /**
     * Reads the whole body into memory and lets every failure (timeout, error status, I/O) reach
     * the caller as an exception.
     */
    static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each wait is capped at 10 seconds, so a dead server cannot block the background load for
        // long.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop; the buffer is never
            // empty, so 0 does not occur.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            // Runs even when getInputStream throws, so a failed request still releases its
            // connection.
            connection.disconnect();
        }
    }

    /** The image at url, or null on any failure. */
    public static Bitmap dwnldBitmap(String url) {
        try {
            byte[] data = download(url);
            // decodeByteArray returns null for bytes that are no image, so a caller gets null both
            // on a network failure and on undecodable data.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** Geocodes text: "lon,lat" of the first place found, or err when none is found or it fails. */
    public static LLRes LoadLL(String text, String key) {
        try {
            // The key and the text are both URL-encoded as UTF-8 before they fill url_geocode, key
            // first.
            String url = MyApplication.getInstance().getString(R.string.url_geocode, URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(text, "UTF-8"));
            // The reply must be a JSON object with a "results" array, and each result must have an
            // "ll" string.
            JSONArray results = new JSONObject(new String(download(url), "UTF-8")).getJSONArray("results");
            // An empty array falls through to the not-found result below.
            if (results.length() > 0) return new LLRes(results.getJSONObject(0).getString("ll"), false);
        } catch (Exception e) {
            // reported as not found
        }
        return new LLRes(null, true);
    }

    /**
     * Background part of a widget update: the map (when xmap) and the region's traffic and weather.
     * Without a network it loads nothing and schedules MYMWInet for when the network is back.
     */
    public static LoadVal LoadYData(LoadVal v) {
        // A null active network means no connection at all.
        NetworkInfo network = ((ConnectivityManager) v.con.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            // Setting both flags makes PostY show the grey traffic icon and hide the weather.
            v.err = true;
            v.werr = true;
            JobScheduler jobScheduler = (JobScheduler) v.con.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The job waits for any network type; once the network is back, MYMWInet can refresh
            // the widgets.
            jobScheduler.schedule(new JobInfo.Builder(INET_JOB_ID, new ComponentName(v.con, MYMWInet.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
            // Returns before any download, so neither the map nor the region's data is fetched.
            return v;
        }
        if (v.xmap) {
            v.map = dwnldBitmap(v.url);
            // A failed map also sets err, which PostY shows as grey traffic even when the traffic
            // data loads.
            if (v.map == null) v.err = true;
        }
        // Without a region, only the map, if any, is loaded and neither flag changes here.
        if (v.reg != -1) {
            try {
                // The reply needs level, temp, text, icon and a parts array; a missing key throws
                // and lands in the catch below.
                JSONObject info = new JSONObject(new String(download(v.con.getString(R.string.url_region, v.reg)), "UTF-8"));
                v.lev = info.getInt("level");
                v.temp = info.getInt("temp");
                v.wethtext = info.getString("text");
                v.rimg = info.getString("icon");
                // An icon that fails to load stays null without setting any flag; PostY then
                // leaves the image view as it was.
                v.img = dwnldBitmap(v.rimg);
                JSONArray parts = info.getJSONArray("parts");
                // Exactly four day parts are read; with fewer, getJSONObject throws and the whole
                // region load counts as failed.
                for (int i = 0; i < 4; i++) {
                    JSONObject part = parts.getJSONObject(i);
                    v.dtype[i] = part.getInt("type");
                    v.tempfrom[i] = part.getInt("from");
                    v.tempto[i] = part.getInt("to");
                    v.rimgs[i] = part.getString("icon");
                    v.imgs[i] = dwnldBitmap(v.rimgs[i]);
                }
            } catch (Exception e) {
                v.err = true;
                v.werr = true;
            }
        }
        return v;
    }

    /** The traffic icon for a level 0-10: green to 3, yellow to 6, red above. */
    static int trafficIcon(int lev) {
        // Traced through the bands: 3 is green, 4 and 6 are yellow, 7 is red; any value of 3 or
        // less is green.
        return lev <= 3 ? R.drawable.tr_green : lev <= 6 ? R.drawable.tr_yellow : R.drawable.tr_red;
    }

    static String signed(int temp) {
        // Only values above zero get a sign: 7 gives "+7°", 0 gives "0°", and -3 gives "-3°".
        return (temp > 0 ? "+" : "") + temp + "°";
    }

    /** Main-thread part of a widget update. type: 0 = 2x2, 1 = 1x1, 2 = 4x1. */
    public static void PostY(LoadVal v, int type) {
        Context context = v.con;
        RemoteViews views = v.views;
        SharedPreferences sp = prefs(context);
        int id = v.appWidgetId;
        // Hides the loading mark and shows the refresh button; the tests take iRefresh2 going GONE
        // as the sign that a load has been posted.
        views.setViewVisibility(R.id.iRefresh2, View.GONE);
        views.setViewVisibility(R.id.iRefresh, View.VISIBLE);
        // The time is shown in the device's own time format, 12- or 24-hour.
        views.setTextViewText(R.id.tTime, android.text.format.DateFormat.getTimeFormat(context).format(new Date()));
        // Empty when no city is saved; it is used for the 1x1 and 4x1 label and for the
        // notifications.
        String city = sp.getString(PREF_CITY + id, "");
        if (type == 0) {
            // Only the 2x2 widget has the map; without a bitmap it shows mymw_load.
            if (v.map != null) views.setImageViewBitmap(R.id.iMap, v.map);
            else views.setImageViewResource(R.id.iMap, R.drawable.mymw_load);
        } else {
            views.setTextViewText(R.id.t_City, city);
        }
        // Weather is shown only when all three hold: a region, the widget's PREF_WEATH box ticked,
        // and no weather error. An offline load sets werr, so it hides the weather even when the
        // box is ticked.
        boolean weather = v.reg != -1 && sp.getBoolean(PREF_WEATH + id, false) && !v.werr;
        // With region -1, the traffic and weather views keep whatever visibility they had.
        if (v.reg != -1) {
            views.setViewVisibility(R.id.iTraffic, View.VISIBLE);
            // err turns the icon grey whatever lev holds.
            views.setImageViewResource(R.id.iTraffic, v.err ? R.drawable.tr_grey : trafficIcon(v.lev));
            // INVISIBLE keeps the views' space; l_weath instead uses GONE, so that the row
            // collapses.
            int shown = weather ? View.VISIBLE : View.INVISIBLE;
            views.setViewVisibility(R.id.i_weath, shown);
            views.setViewVisibility(R.id.t_weath, shown);
            // Each of these ids is set only for the layout types its condition names.
            if (type != 2) views.setViewVisibility(R.id.i_weathb, shown);
            if (type != 0) views.setViewVisibility(R.id.l_weath, weather ? View.VISIBLE : View.GONE);
            if (type == 2) views.setViewVisibility(R.id.prognoz, shown);
        }
        if (weather) {
            views.setTextViewText(R.id.t_weath, signed(v.temp));
            if (v.img != null) views.setImageViewBitmap(R.id.i_weath, v.img);
            if (type == 2) {
                String[] names = context.getResources().getStringArray(R.array.dparts);
                int[] dpart = {R.id.dpart1, R.id.dpart2, R.id.dpart3, R.id.dpart4};
                int[] icon = {R.id.i_weath1, R.id.i_weath2, R.id.i_weath3, R.id.i_weath4};
                int[] temp = {R.id.t_weath1, R.id.t_weath2, R.id.t_weath3, R.id.t_weath4};
                for (int i = 0; i < 4; i++) {
                    // dtype selects a name from dparts, so each value must be a valid index into
                    // that array.
                    views.setTextViewText(dpart[i], names[v.dtype[i]]);
                    if (v.imgs[i] != null) views.setImageViewBitmap(icon[i], v.imgs[i]);
                    // A day part shows its range as "from..to"; -22 and -18 give "-22°..-18°".
                    views.setTextViewText(temp[i], signed(v.tempfrom[i]) + ".." + signed(v.tempto[i]));
                }
            }
        }
        // The views go to the widget before any notification is posted, so a failing notification
        // cannot hold back the widget.
        v.appWidgetManager.updateAppWidget(id, views);

        // Without a region, there is nothing to notify about.
        if (v.reg == -1) return;
        // The weather notification requires the weather to be shown and its own box ticked; its
        // title is the city with the signed temperature.
        if (weather && sp.getBoolean(PREF_WEATHNOTIFY + id, false)) {
            showNotification(context, MYMW2x2.WCHANNEL_ID, R.string.wchannel, id,
                    city + " " + signed(v.temp), v.wethtext);
        }
        // The jam notification depends only on err and its box, not on the weather; id + 10000
        // keeps it from replacing the same widget's weather notification.
        if (!v.err && sp.getBoolean(PREF_JAMNOTIFY + id, false)) {
            showNotification(context, MYMW2x2.JCHANNEL_ID, R.string.jchannel, id + 10000,
                    context.getString(R.string.jam_title, v.lev), city);
        }
    }

    static void showNotification(Context context, String channel, int channelName, int id, String title, String text) {
        // Channels exist only from API 26; recreating an existing channel is allowed, so this runs
        // before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channel, context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        }
        // notify with the same id replaces that widget's earlier notification, and
        // setOnlyAlertOnce keeps such updates from alerting again.
        NotificationManagerCompat.from(context).notify(id, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
                .setOnlyAlertOnce(true).build());
    }
}
