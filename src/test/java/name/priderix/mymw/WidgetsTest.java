/*
 * End-to-end Robolectric tests of the three widgets against the served data file. They place and
 * configure widgets, tap their views, run the worker and the MYMWInet job, and check the shown
 * views, notifications, started intents and what removal clears. Some tests rewrite the data file,
 * and tearDown restores it so that the next test sees the original data.
 */
package name.priderix.mymw;

import static name.priderix.mymw.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Before
    public void setUp() throws Exception {
        // WorkManager has to be restarted for each test, because its static instances survive
        // between tests.
        startWorkManager();
    }

    @After
    public void tearDown() throws Exception {
        // Copies the original data back after tests that called changeData.
        restoreData();
    }

    @Test
    public void widget1x1ShowsTheRegionsData() throws Exception {
        int id = place(MYMW1x1.class, R.layout.mymt1x1);
        // The weather box has to be ticked, or PostY hides the temperature.
        configure(MYMW1x1ConfigActivity.class, id, "Minsk", R.id.cb_weath);
        View view = loaded(id);
        assertEquals("Minsk", text(view, R.id.t_City));
        // A temperature of zero shows without a sign.
        assertEquals("0°", text(view, R.id.t_weath));
        assertEquals(R.drawable.tr_red, image(view, R.id.iTraffic));
        assertFalse(text(view, R.id.tTime).isEmpty());
    }

    /**
     * The width of the bitmap the view shows; MAP_W means that the downloaded map, not a
     * placeholder, is on screen.
     */
    static int mapWidth(View view, int id) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void widget2x2ShowsTheMapAndItsPreviewGeocodesAnUnlistedCity() throws Exception {
        int id = place(MYMW2x2.class, R.layout.mymt2x2);
        // A null city keeps the default place, whose region shows yellow traffic and -3°.
        configure(MYMW2x2ConfigActivity.class, id, null, R.id.cb_weath);
        View view = loaded(id);
        assertEquals(ArtUtil.MAP_W, mapWidth(view, R.id.iMap));
        assertEquals(R.drawable.tr_yellow, image(view, R.id.iTraffic));
        assertEquals("-3°", text(view, R.id.t_weath));

        // Reopens the config screen for the same widget to check its map preview.
        MYMW2x2ConfigActivity screen = Robolectric.buildActivity(MYMW2x2ConfigActivity.class,
                widgetIntent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, id)).setup().get();
        for (String city : new String[] {"Minsk", "Tver"}) {
            // Clearing the image keeps the wait below from passing on the previous preview.
            screen.i_map.setImageDrawable(null);
            screen.e_city.setText(city);
            // Polls for up to 200 rounds of 20 ms, until a bitmap that is not mymw_load appears.
            for (int i = 0; i < 200 && !(screen.i_map.getDrawable() instanceof BitmapDrawable
                    && shadowOf(screen.i_map.getDrawable()).getCreatedFromResId() != R.drawable.mymw_load); i++) settle(20);
            assertEquals(city, ArtUtil.MAP_W, mapWidth(screen.getWindow().getDecorView(), R.id.i_map));
        }
        screen.add_btn.performClick();
        // The last city typed, Tver, is saved with the coordinates the geocoder returned.
        assertEquals("35.911896,56.859611", prefs().getString("mymw_ll_" + id, null));
        loaded(id);
    }

    @Test
    public void widget4x1ShowsFourDayParts() throws Exception {
        int id = place(MYMW4x1.class, R.layout.mymt4x1);
        configure(MYMW4x1ConfigActivity.class, id, "Novosibirsk");
        View view = loaded(id);
        assertEquals("Novosibirsk", text(view, R.id.t_City));
        assertEquals("-15°", text(view, R.id.t_weath));
        // Day part names come from dparts, chosen by each part's type.
        assertEquals("Night", text(view, R.id.dpart1));
        assertEquals("-22°..-18°", text(view, R.id.t_weath1));
        assertEquals("Evening", text(view, R.id.dpart4));
        assertEquals("-18°..-15°", text(view, R.id.t_weath4));
        // The fourth part's icon was downloaded as a bitmap.
        assertTrue(((ImageView) view.findViewById(R.id.i_weath4)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void notificationsFollowTheirBoxes() throws Exception {
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        int id = place(MYMW1x1.class, R.layout.mymt1x1);
        configure(MYMW1x1ConfigActivity.class, id, "Kazan", R.id.cb_weath, R.id.cb_weathnotify, R.id.cb_jamnotify);
        loaded(id);
        // The weather notification uses the widget id, and the jam notification uses the id plus
        // 10000.
        Notification weather = shadowOf(notifications).getNotification(id);
        assertEquals(MYMW2x2.WCHANNEL_ID, weather.getChannelId());
        assertEquals(MYMW2x2.JCHANNEL_ID, shadowOf(notifications).getNotification(id + 10000).getChannelId());

        // A widget with only the weather box ticked posts neither notification.
        int quiet = place(MYMW1x1.class, R.layout.mymt1x1);
        configure(MYMW1x1ConfigActivity.class, quiet, "Kazan", R.id.cb_weath);
        loaded(quiet);
        assertNull(shadowOf(notifications).getNotification(quiet));
        assertNull(shadowOf(notifications).getNotification(quiet + 10000));
    }

    @Test
    public void tapsReloadAndOpenTheMapAndTheWeatherPage() throws Exception {
        int id = place(MYMW1x1.class, R.layout.mymt1x1);
        configure(MYMW1x1ConfigActivity.class, id, "Minsk", R.id.cb_weath);
        // Rewrites region 157's record in the data file, so the next load should show +7° and
        // green.
        changeData("region|157|8|0|", "region|157|1|7|");
        // A tap on iRefresh reloads the widget at once.
        tap(loaded(id), R.id.iRefresh, new MYMW1x1());
        View view = loaded(id);
        assertEquals("+7°", text(view, R.id.t_weath));
        assertEquals(R.drawable.tr_green, image(view, R.id.iTraffic));

        tap(view, R.id.iTraffic, new MYMW1x1());
        // The traffic tap opens the map with latitude first, at the default scale 5.
        assertEquals("geo:53.902284,27.561831?z=5", shadowOf(app()).getNextStartedActivity().getDataString());
        tap(view, R.id.t_weath, new MYMW1x1());
        assertEquals("http://localhost:18480/weather/157", shadowOf(app()).getNextStartedActivity().getDataString());
        // With no region saved, a tap on the weather starts no activity.
        prefs().edit().putInt("mymw_region_" + id, -1).apply();
        tap(view, R.id.t_weath, new MYMW1x1());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void unknownRegionOrNoNetworkLeavesTheWidgetGrey() throws Exception {
        int id = place(MYMW4x1.class, R.layout.mymt4x1);
        configure(MYMW4x1ConfigActivity.class, id, null);
        // The default region loads, so the icon is not grey.
        assertNotEquals(R.drawable.tr_grey, image(loaded(id), R.id.iTraffic));
        // The server does not know region 999, so the load fails, the icon turns grey, and the
        // refresh button is shown again.
        prefs().edit().putInt("mymw_region_" + id, 999).apply();
        tap(loaded(id), R.id.iRefresh, new MYMW4x1());
        View view = loaded(id);
        assertEquals(R.drawable.tr_grey, image(view, R.id.iTraffic));
        assertEquals(View.VISIBLE, view.findViewById(R.id.iRefresh).getVisibility());

        prefs().edit().putInt("mymw_region_" + id, 213).apply();
        // With no active network, LoadYData takes its offline branch: the icon is grey and a
        // MYMWInet job is pending.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(view, R.id.iRefresh, new MYMW4x1());
        assertEquals(R.drawable.tr_grey, image(loaded(id), R.id.iTraffic));
        JobScheduler jobs = app().getSystemService(JobScheduler.class);
        assertEquals(MYMWInet.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    /**
     * Enqueues one MYMWWorker run, waits up to about 4 seconds for it to finish, and requires it
     * to succeed.
     */
    static void runWorker() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(MYMWWorker.class);
        WorkManager.getInstance(app()).enqueue(request).getResult().get();
        for (int i = 0; i < 200 && !WorkManager.getInstance(app()).getWorkInfoById(request.getId()).get().getState().isFinished(); i++)
            settle(20);
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app()).getWorkInfoById(request.getId()).get().getState());
    }

    @Test
    public void workerRefreshesAfterTheIntervalAndTheJobAtOnce() throws Exception {
        int id = place(MYMW2x2.class, R.layout.mymt2x2);
        configure(MYMW2x2ConfigActivity.class, id, null, R.id.cb_weath);
        loaded(id);
        changeData("region|213|5|-3|", "region|213|9|4|");
        // The interval has not passed, so the worker leaves the old -3° in place.
        runWorker();
        assertEquals("-3°", text(loaded(id), R.id.t_weath));
        // Back-dating the saved time by a full hour lets the next run refresh.
        prefs().edit().putLong("mymw_time", System.currentTimeMillis() - 3600 * 1000L).apply();
        runWorker();
        assertEquals("+4°", text(loaded(id), R.id.t_weath));

        changeData("region|213|9|4|", "region|213|9|12|");
        // The job refreshes at once, although the worker has just restarted the interval, and
        // returns false because no work is left running.
        assertFalse(Robolectric.buildService(MYMWInet.class).create().get().onStartJob(null));
        assertEquals("+12°", text(loaded(id), R.id.t_weath));
    }

    @Test
    public void removalClearsWhatTheWidgetsLeft() throws Exception {
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        int id = place(MYMW1x1.class, R.layout.mymt1x1);
        int other = place(MYMW4x1.class, R.layout.mymt4x1);
        configure(MYMW1x1ConfigActivity.class, id, null, R.id.cb_weath, R.id.cb_weathnotify, R.id.cb_jamnotify);
        loaded(id);
        configure(MYMW4x1ConfigActivity.class, other, null, R.id.cb_jamnotify);
        loaded(other);
        // A forced update while offline leaves a MYMWInet job pending.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ArtUtil.updateAll(app(), true);
        loaded(other);
        // Removing one widget clears its own keys and notifications, while the other widget's keys
        // and notification, the shared refresh key, the job and the enqueued work all stay.
        remove(id, new MYMW1x1());
        assertFalse(prefs().contains("mymw_ll_" + id));
        assertFalse(prefs().contains("mymw_region_" + id));
        assertNull(shadowOf(notifications).getNotification(id));
        assertNull(shadowOf(notifications).getNotification(id + 10000));
        assertTrue(prefs().contains("mymw_ll_" + other));
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(prefs().contains("mymw_refresh"));
        assertFalse(app().getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        assertEquals(1, WorkManager.getInstance(app()).getWorkInfosByTag("name.priderix.mymw.WORK2x2").get().stream()
                .filter(work -> work.getState() == WorkInfo.State.ENQUEUED).count());

        // Removing the last widget also clears the shared keys, the pending job and the work.
        remove(other, new MYMW4x1());
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(prefs().contains("mymw_time"));
        assertFalse(prefs().contains("mymw_refresh"));
        assertTrue(app().getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        for (WorkInfo work : WorkManager.getInstance(app()).getWorkInfosByTag("name.priderix.mymw.WORK2x2").get())
            assertEquals(WorkInfo.State.CANCELLED, work.getState());
    }
}
