package name.priderix.mymw;

import static name.priderix.mymw.WidgetHost.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Before
    public void setUp() throws Exception {
        startWorkManager();
    }

    @Test
    public void widget1x1ShowsTheRegionsData() throws Exception {
        int id = place(MYMW1x1.class, R.layout.mymt1x1);
        configure(MYMW1x1ConfigActivity.class, id, "Minsk", R.id.cb_weath);
        View view = loaded(id);
        assertEquals("Minsk", text(view, R.id.t_City));
        assertEquals("0°", text(view, R.id.t_weath));
        assertEquals(R.drawable.tr_red, image(view, R.id.iTraffic));
    }
}
