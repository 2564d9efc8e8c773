/*
 * Robolectric tests of the About screen, the widget config screens and the saved dark theme. Each
 * test starts with a fresh WorkManager, places widgets through WidgetHost, drives screens by
 * clicks, and then checks saved prefs, activity results, started intents and enqueued work.
 */
package name.priderix.mymw;

import static name.priderix.mymw.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() throws Exception {
        // Clears the WorkManager instances left by an earlier test in this JVM, then starts it
        // again.
        startWorkManager();
    }

    @Test
    public void aboutShowsVersionOpensStoreAndOkRefreshesWidgets() throws Exception {
        int id = place(MYMW1x1.class, R.layout.mymt1x1);
        configure(MYMW1x1ConfigActivity.class, id, null);
        // Waits for the load that pressing Add started.
        loaded(id);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected date uses the same medium format for fixed milliseconds, so the check holds
        // in any locale.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(1663320100494L));
        assertEquals("v 3.1 (" + date + ")", text(about.getWindow().getDecorView(), R.id.t_version2));

        about.findViewById(R.id.pm_button).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=name.priderix.mymw", store.getDataString());

        about.findViewById(R.id.ok_button).performClick();
        // OK forces a refresh, shown by iRefresh2 becoming visible again.
        assertEquals(View.VISIBLE, shadowOf(manager()).getViewFor(id).findViewById(R.id.iRefresh2).getVisibility());
        assertTrue(about.isFinishing());
        loaded(id);
    }

    @Test
    public void addSavesTheListedCityAndEnqueuesTheWork() throws Exception {
        int id = place(MYMW4x1.class, R.layout.mymt4x1);
        Activity screen = configure(MYMW4x1ConfigActivity.class, id, "kazan");
        // A lower-case name still gets the listed city's coordinates and region.
        assertEquals("49.106324,55.798551", prefs().getString("mymw_ll_" + id, null));
        assertEquals(43, prefs().getInt("mymw_region_" + id, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Adding the same widget again must not enqueue a second unfinished work item under the
        // tag.
        configure(MYMW4x1ConfigActivity.class, id, null);
        assertEquals(1, WorkManager.getInstance(app()).getWorkInfosByTag("name.priderix.mymw.WORK2x2").get().stream()
                .filter(work -> !work.getState().isFinished()).count());
        loaded(id);
    }

    @Test
    public void unlistedCityFallsBackToTheDefaultAndNoIdCancels() throws Exception {
        int id = place(MYMW1x1.class, R.layout.mymt1x1);
        configure(MYMW1x1ConfigActivity.class, id, "Atlantis");
        // A city that is not listed falls back to Moscow and region 213.
        assertEquals("Moscow", prefs().getString("mymw_city_" + id, null));
        assertEquals(213, prefs().getInt("mymw_region_" + id, 0));
        loaded(id);

        // Without a widget id in the intent, the screen closes at once with RESULT_CANCELED.
        Activity noId = Robolectric.buildActivity(MYMW1x1ConfigActivity.class).setup().get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
    }

    static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        // A non-zero isLightTheme value means the light theme is active.
        return value.data != 0;
    }

    @Test
    public void darkThemeIsSavedAndEveryScreenStartsWithIt() throws Exception {
        // One intent serves both launches, so the second screen shows the same widget.
        Intent intent = widgetIntent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, place(MYMW2x2.class, R.layout.mymt2x2));
        Activity screen = Robolectric.buildActivity(MYMW2x2ConfigActivity.class, intent).setup().get();
        assertTrue(isLight(screen));
        screen.findViewById(R.id.cb_dark).performClick();
        assertTrue(prefs().getBoolean("mymw_dark", false));
        // A single click on cb_dark is enough for later config screens and the About screen to
        // start dark.
        assertFalse(isLight(Robolectric.buildActivity(MYMW2x2ConfigActivity.class, intent).setup().get()));
        assertFalse(isLight(Robolectric.buildActivity(AboutActivity.class).setup().get()));
    }
}
