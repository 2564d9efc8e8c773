/*
 * Keeps a static reference to the running Application and enables AppCompat vector drawables from
 * resources; getInstance returns null until onCreate runs.
 */
package name.priderix.mymw;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public class MyApplication extends Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        instance = this;
    }

    public static Application getInstance() {
        return instance;
    }
}
