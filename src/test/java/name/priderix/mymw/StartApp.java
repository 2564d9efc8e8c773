/*
 * Each show call places a widget, configures it, waits for its load and prints one line built from
 * the views it shows. A null city property leaves each config screen's default city. The 1x1 and
 * 2x2 widgets tick the weather box; the 4x1 gets no box.
 */
package name.priderix.mymw;

import static name.priderix.mymw.WidgetHost.*;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (bash run.sh start [-Dcity=NAME]), not a test: plays the launcher and the home screen
 * for the app in its host. Opens the About screen, places and configures one widget of each kind
 * and prints what each shows once its data has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // WorkManager must be running before any widget is configured.
        startWorkManager();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        System.out.println("About: " + text(about.getWindow().getDecorView(), R.id.t_version2));
        String city = System.getProperty("city");
        show("1x1", MYMW1x1.class, R.layout.mymt1x1, MYMW1x1ConfigActivity.class, city, R.id.cb_weath);
        show("2x2", MYMW2x2.class, R.layout.mymt2x2, MYMW2x2ConfigActivity.class, city, R.id.cb_weath);
        show("4x1", MYMW4x1.class, R.layout.mymt4x1, MYMW4x1ConfigActivity.class, city);
    }

    /**
     * boxes lists the check box ids to click before Add.
     */
    static void show(String kind, Class<? extends AppWidgetProvider> provider, int layout,
                     Class<? extends Activity> screen, String city, int... boxes) throws Exception {
        int id = place(provider, layout);
        configure(screen, id, city, boxes);
        // Reading the views before the load posts would print the loading state.
        View view = loaded(id);
        // The traffic icon is printed by its resource name, such as tr_yellow.
        StringBuilder line = new StringBuilder("Widget " + kind + ": city " + prefs().getString("mymw_city_" + id, "")
                + ", " + text(view, R.id.t_weath) + ", traffic " + app().getResources().getResourceEntryName(image(view, R.id.iTraffic))
                + ", updated " + text(view, R.id.tTime));
        // Only the 2x2 layout has a map; its bitmap size is printed.
        if (layout == R.layout.mymt2x2) {
            BitmapDrawable map = (BitmapDrawable) ((ImageView) view.findViewById(R.id.iMap)).getDrawable();
            line.append(", map ").append(map.getBitmap().getWidth()).append('x').append(map.getBitmap().getHeight());
        }
        // Only the 4x1 layout has the four day parts, each printed as name and range.
        if (layout == R.layout.mymt4x1) {
            int[][] parts = {{R.id.dpart1, R.id.t_weath1}, {R.id.dpart2, R.id.t_weath2}, {R.id.dpart3, R.id.t_weath3}, {R.id.dpart4, R.id.t_weath4}};
            for (int[] part : parts) line.append(", ").append(text(view, part[0])).append(' ').append(text(view, part[1]));
        }
        System.out.println(line);
    }
}
