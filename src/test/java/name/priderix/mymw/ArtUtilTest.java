/*
 * Robolectric tests of ArtUtil's refresh interval, the updateAll throttle and the traffic icon
 * bands, using WidgetHost to place widgets and read the views they show.
 */
package name.priderix.mymw;

import static name.priderix.mymw.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtUtilTest {
    @Test
    public void timeOutFollowsTheSavedRefreshInterval() {
        // Fresh prefs have no saved time, so the interval counts as passed.
        assertTrue(ArtUtil.isTimeOut(app()));
        prefs().edit().putInt("mymw_refresh", 2).apply();
        assertEquals(3600, ArtUtil.getRefresh(app()));
        // 10 seconds short of the 3600-second interval is not yet a timeout; exactly 3600 seconds
        // is.
        prefs().edit().putLong("mymw_time", System.currentTimeMillis() - 3590 * 1000L).apply();
        assertFalse(ArtUtil.isTimeOut(app()));
        prefs().edit().putLong("mymw_time", System.currentTimeMillis() - 3600 * 1000L).apply();
        assertTrue(ArtUtil.isTimeOut(app()));
    }

    @Test
    public void updateAllWithoutForceWaitsForTheInterval() throws Exception {
        int id = place(MYMW2x2.class, R.layout.mymt2x2);
        // Saving the time as now makes the non-forced call below a no-op.
        prefs().edit().putInt("mymw_region_" + id, 213).putLong("mymw_time", System.currentTimeMillis()).apply();
        ArtUtil.updateAll(app(), false);
        // iRefresh2 stays hidden, so no reload started.
        assertEquals(View.GONE, shadowOf(manager()).getViewFor(id).findViewById(R.id.iRefresh2).getVisibility());
        ArtUtil.updateAll(app(), true);
        assertEquals(View.VISIBLE, shadowOf(manager()).getViewFor(id).findViewById(R.id.iRefresh2).getVisibility());
        // Waits for the forced load to post, so that it ends within this test.
        loaded(id);
    }

    @Test
    public void trafficBandsSplitAt3And6() throws Exception {
        int id = place(MYMW1x1.class, R.layout.mymt1x1);
        int[][] bands = {{3, R.drawable.tr_green}, {4, R.drawable.tr_yellow}, {6, R.drawable.tr_yellow}, {7, R.drawable.tr_red}};
        for (int[] band : bands) {
            // Setting lev directly tests PostY on its own, without LoadYData; each pass gets fresh
            // RemoteViews.
            LoadVal v = new LoadVal(manager(), id, 213, app(), new RemoteViews(app().getPackageName(), R.layout.mymt1x1), "", false);
            v.lev = band[0];
            ArtUtil.PostY(v, 1);
            assertEquals("level " + band[0], band[1], image(shadowOf(manager()).getViewFor(id), R.id.iTraffic));
        }
    }
}
