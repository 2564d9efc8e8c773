package name.priderix.mymw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

/** The host's part for the tests and StartApp: the home screen placing, configuring and showing widgets. */
class WidgetHost {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs the manifest's androidx.startup provider, as Android does, so WorkManager starts;
     * first drops the instances a previous test in this JVM left behind.
     */
    static void startWorkManager() throws Exception {
        for (Field field : new Field[] {WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance"), AppInitializer.class.getDeclaredField("sInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "name.priderix.mymw.androidx-startup");
    }

    static SharedPreferences prefs() {
        return ArtUtil.prefs(app());
    }

    /** The stand-in server's data file, read at each request. */
    static final Path DATA = Path.of("target/stub-data.txt");

    static void changeData(String from, String to) throws Exception {
        Files.writeString(DATA, Files.readString(DATA).replace(from, to));
    }

    static void restoreData() throws Exception {
        Files.copy(Path.of("stubs/services.txt"), DATA, StandardCopyOption.REPLACE_EXISTING);
    }

    static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(app());
    }

    /** Places a widget as the home screen does, and lets its first update run. */
    static int place(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        int id = shadowOf(manager()).createWidget(provider, layout);
        settle(300);
        return id;
    }

    /** Removes a widget as the home screen does: the system forgets it, tells its provider, and after the last of its kind disables it. */
    static void remove(int id, AppWidgetProvider provider) throws Exception {
        Field infos = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        infos.setAccessible(true);
        ((Map<?, ?>) infos.get(shadowOf(manager()))).remove(id);
        provider.onReceive(app(), widgetIntent(AppWidgetManager.ACTION_APPWIDGET_DELETED, id));
        if (manager().getAppWidgetIds(new ComponentName(app(), provider.getClass())).length == 0)
            provider.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    static void settle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent widgetIntent(String action, int id) {
        return new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** Opens the config screen for the widget, types the city (when given), ticks boxes and presses Add. */
    static <T extends Activity> T configure(Class<T> screen, int id, String city, int... boxes) throws Exception {
        T activity = Robolectric.buildActivity(screen, widgetIntent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, id)).setup().get();
        if (city != null) {
            ((TextView) activity.findViewById(R.id.e_city)).setText(city);
            settle(400);
        }
        for (int box : boxes) activity.findViewById(box).performClick();
        activity.findViewById(R.id.add_button).performClick();
        return activity;
    }

    /** Taps a view of the widget: the home screen sends its broadcast, the system hands it to the provider. */
    static void tap(View widget, int viewId, AppWidgetProvider provider) {
        widget.findViewById(viewId).performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        provider.onReceive(app(), sent.get(sent.size() - 1));
    }

    /** The widget's view once its background load has been posted (the loading mark hidden). */
    static View loaded(int id) throws Exception {
        for (int i = 0; i < 500 && shadowOf(manager()).getViewFor(id).findViewById(R.id.iRefresh2).getVisibility() != View.GONE; i++)
            settle(20);
        return shadowOf(manager()).getViewFor(id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
