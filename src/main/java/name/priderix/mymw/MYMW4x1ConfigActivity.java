/*
 * Configuration screen for one home-screen widget. It reads the widget id from the launching
 * intent and fills the city field, refresh spinner and checkboxes from the shared preferences
 * file. When the add button is pressed, it writes them back under keys suffixed with that id.
 * Typed city text is matched case-insensitively against parallel resource arrays of names,
 * coordinate strings and region numbers, and unmatched text falls back to the default index. Add
 * also cancels two notifications, redraws the widget, stores a timestamp, schedules the periodic
 * worker and returns RESULT_OK with the id; back goes through add too.
 */
package name.priderix.mymw;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MYMW4x1ConfigActivity extends AppCompatActivity {
    /**
     * Stays INVALID_APPWIDGET_ID unless the intent carries an id, and in that case onCreate
     * finishes at once.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    AutoCompleteTextView e_city;
    Button add_btn;
    Spinner l_refresh;
    CheckBox cb_jamnotify, cb_dark, cb_weathnotify, cb_weath, cb_nooptimize;
    TextView t_link, t_version, t_opt_info;
    /**
     * city, city_ll and city_regions are parallel resource arrays, so one index gives a name, its
     * coordinate string and its region; lcity holds the upper-cased names in the same order so
     * indexOf yields that shared index.
     */
    String[] city, city_ll;
    List<String> lcity;
    int[] city_regions;
    int region;
    /**
     * True while onCreate fills the form, so the text watcher ignores the setText calls made by
     * loadPrefs.
     */
    Boolean isload;
    /**
     * A null ll together with region -1 marks the typed text as not matching any listed city.
     */
    String ll;

    /**
     * mymw_refresh and mymw_dark carry no widget id suffix, so every widget shares them and the
     * last save wins.
     */
    void savePrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor widgetPrefs = context.getSharedPreferences("name.priderix.mymw.MYMW2x2", Context.MODE_PRIVATE).edit();
        String str = e_city.getText().toString();
        // The whole upper-cased text must equal a list entry, so text with a trailing space gives
        // -1; a match may differ from the entry in letter case and is saved as typed.
        int index = lcity.indexOf(str.toUpperCase(Locale.getDefault()));
        if (index >= 0) { ll = city_ll[index]; region = city_regions[index]; } else ll = null;
        // Unknown text is never stored: name, region and coordinates all fall back to the
        // def_index entry and def_ll.
        if (ll == null || region == -1) {
            ll = context.getString(R.string.def_ll);
            region = city_regions[getResources().getInteger(R.integer.def_index)];
            str = city[getResources().getInteger(R.integer.def_index)];
        }
        widgetPrefs.putString("mymw_city_" + appWidgetId, str);
        widgetPrefs.putString("mymw_ll_" + appWidgetId, ll);
        widgetPrefs.putInt("mymw_region_" + appWidgetId, region);
        widgetPrefs.putInt("mymw_refresh", l_refresh.getSelectedItemPosition());
        widgetPrefs.putBoolean("mymw_dark", cb_dark.isChecked());
        // Always stored true, matching loadPrefs, which always checks the hidden weather box.
        widgetPrefs.putBoolean("mymw_weath_" + appWidgetId, true);
        widgetPrefs.putBoolean("mymw_weathnotify_" + appWidgetId, cb_weathnotify.isChecked());
        widgetPrefs.putBoolean("mymw_jamnotify_" + appWidgetId, cb_jamnotify.isChecked());
        // apply updates the in-memory preferences at once and writes the file in the background.
        widgetPrefs.apply();
    }

    /**
     * Needs the views and arrays that onCreate sets up first; absent values fall back to the
     * def_index entry.
     */
    void loadPrefs(Context context, int appWidgetId) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("name.priderix.mymw.MYMW2x2", Context.MODE_PRIVATE);
        region = widgetPrefs.getInt("mymw_region_" + appWidgetId, -1);
        // Allowed region numbers come from the resource array; a stored region outside it, such as
        // the -1 default when the key is absent, becomes the default region.
        ArrayList<Integer> regions = new ArrayList<Integer>() {
            {
                int[] regions = context.getResources().getIntArray(R.array.city_regions);
                for (int regi: regions) add(regi);
            }
        };
        if (!regions.contains(region)) region = city_regions[getResources().getInteger(R.integer.def_index)];
        String city_name = widgetPrefs.getString("mymw_city_" + appWidgetId, null);
        if (city_name == null || city_name.trim().isEmpty()) {
            e_city.setText(city[getResources().getInteger(R.integer.def_index)]);
            ll = context.getString(R.string.def_ll);
            region = city_regions[getResources().getInteger(R.integer.def_index)];
        } else e_city.setText(city_name);
        // The stored coordinates are read again here, replacing the def_ll set above whenever a
        // value exists; with none stored, name, ll and region are all reset to defaults.
        ll = widgetPrefs.getString("mymw_ll_" + appWidgetId, null);
        if (ll == null) {
            e_city.setText(city[getResources().getInteger(R.integer.def_index)]);
            ll = context.getString(R.string.def_ll);
            region = city_regions[getResources().getInteger(R.integer.def_index)];
        }
        // A stored spinner position is applied as is; with none stored the first entry is
        // selected.
        int refresh = widgetPrefs.getInt("mymw_refresh", -1);
        if (refresh != -1) l_refresh.setSelection(refresh);
        else l_refresh.setSelection(0);
        cb_weath.setChecked(true);
        cb_weathnotify.setChecked(widgetPrefs.getBoolean("mymw_weathnotify_" + appWidgetId, false));
        cb_dark.setChecked(widgetPrefs.getBoolean("mymw_dark", false));
        cb_jamnotify.setChecked(widgetPrefs.getBoolean("mymw_jamnotify_" + appWidgetId, false));
        t_opt_info = findViewById(R.id.t_opt_info);
        t_opt_info.setText(Html.fromHtml(getString(R.string.nooptimize_info)));
        // isIgnoringBatteryOptimizations needs API 23, so on older versions the checkbox and its
        // explanation are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            cb_nooptimize.setChecked(mPowerManager.isIgnoringBatteryOptimizations(getPackageName()));
        }
        else { cb_nooptimize.setVisibility(View.GONE); t_opt_info.setVisibility(View.GONE); }
    }

    /**
     * Removes only the per-widget keys; the shared refresh, dark and time keys stay for other
     * widgets.
     */
    static void deletePrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor widgetPrefs = context.getSharedPreferences("name.priderix.mymw.MYMW2x2", Context.MODE_PRIVATE).edit();
        widgetPrefs.remove("mymw_ll_" + appWidgetId);
        widgetPrefs.remove("mymw_region_" + appWidgetId);
        widgetPrefs.remove("mymw_city_" + appWidgetId);
        widgetPrefs.remove("mymw_weath_" + appWidgetId);
        widgetPrefs.remove("mymw_weathnotify_" + appWidgetId);
        widgetPrefs.remove("mymw_jamnotify_" + appWidgetId);
        widgetPrefs.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the chosen theme applies to the layout inflated below.
        ArtUtil.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mymw2x2_config);
        isload = true;
        // Set first so that leaving without pressing add tells the host not to place the widget.
        setResult(RESULT_CANCELED);
        t_version = findViewById(R.id.t_version);
        t_link = findViewById(R.id.t_link);
        t_link.setMovementMethod(LinkMovementMethod.getInstance());
        // BUILD_TIME is parsed as milliseconds since the epoch; a non-numeric value makes
        // parseLong throw.
        Date d = new Date(Long.parseLong(BuildConfig.BUILD_TIME));
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        t_version.setText("v 3.1 (" + df.format(d) + ")");
        e_city = findViewById(R.id.e_city);
        l_refresh = findViewById(R.id.l_refresh);
        city = getResources().getStringArray(R.array.city_array);
        lcity = new ArrayList<>();
        // Upper-casing with the default locale here and in every lookup keeps both sides of
        // indexOf comparable.
        for (String lc: city) lcity.add(lc.toUpperCase(Locale.getDefault()));
        city_ll = getResources().getStringArray(R.array.city_ll);
        city_regions = getResources().getIntArray(R.array.city_regions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, city);
        e_city.setAdapter(adapter);
        // Suggestions appear once two characters are typed.
        e_city.setThreshold(2);
        e_city.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Only the search action is consumed by hiding the keyboard; returning false leaves
            // other actions to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return true;
            }
            return false;
        });
        e_city.setOnItemClickListener((parent, view, position, id) -> {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        });
        // Resolve coordinates and region of the typed city after a short delay
        e_city.addTextChangedListener(new TextWatcher() {
            // Each change cancels the pending timer and starts a new one, so only text left
            // unchanged for 100 ms is looked up, on the timer thread.
            private Timer timer = new Timer();
            private final long DELAY = 100;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Skips the text set by loadPrefs during onCreate.
                if (isload) return;
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       int index = lcity.indexOf(s.toString().toUpperCase(Locale.getDefault()));
                                       if (index >= 0) {
                                           ll = city_ll[index];
                                           region = city_regions[index];
                                       } else {
                                           // savePrefs later replaces this unknown-city state with
                                           // the defaults.
                                           ll = null; region = -1;
                                       }
                                   }
                               },
                        DELAY
                );
            }
        });
        cb_weath = findViewById(R.id.cb_weath);
        cb_dark = findViewById(R.id.cb_dark);
        cb_weathnotify = findViewById(R.id.cb_weathnotify);
        cb_jamnotify = findViewById(R.id.cb_jamnotify);
        cb_nooptimize = findViewById(R.id.cb_nooptimize);
        // Hides the map, scale and related views that this widget does not use.
        findViewById(R.id.i_map).setVisibility(View.GONE);
        findViewById(R.id.seek_scale).setVisibility(View.GONE);
        findViewById(R.id.cb_skl).setVisibility(View.GONE);
        findViewById(R.id.textView3).setVisibility(View.GONE);
        // Hidden, yet loadPrefs always checks it, so the notify box below stays enabled.
        findViewById(R.id.cb_weath).setVisibility(View.GONE);
        add_btn = findViewById(R.id.add_button);
        add_btn.setOnClickListener(mOnClickListener);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id the activity closes with the RESULT_CANCELED set above.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        loadPrefs(this, mAppWidgetId);
        cb_weathnotify.setEnabled(cb_weath.isChecked());
        // Cleared only after loadPrefs, so later user edits reach the watcher.
        isload = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager mConnMgr = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            // When background data is restricted for this app, a dialog that cannot be dismissed
            // by tapping outside offers the settings screen to lift the restriction.
            if (mConnMgr.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.restrict))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            Intent intent2 = new Intent(android.provider.Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            startActivity(intent2);
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public void PMClick(View v) {
        ArtUtil.openPM(this);
    }

    public void CBClick(View v) {
    }

    /**
     * The notify box is usable only while the weather box is checked.
     */
    public void CBWeathClick(View v) {
        cb_weathnotify.setEnabled(cb_weath.isChecked());
    }

    public void BOClick(View v) {
        // Opens the battery-optimisation settings list on API 23 and above; on older versions the
        // click does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Saves first so that recreate, which reruns onCreate and loadPrefs, keeps the entered values
     * and applies the new dark setting.
     */
    public void DTClick(View v) {
        savePrefs(this, mAppWidgetId);
        ArtUtil.setTheme(this);
        recreate();
    }

    View.OnClickListener mOnClickListener = v -> {
        savePrefs(MYMW4x1ConfigActivity.this, mAppWidgetId);
        // Clears this widget's two notifications: for id 42, ids 42 and 10042 are cancelled.
        NotificationManagerCompat.from(this).cancel(mAppWidgetId);
        NotificationManagerCompat.from(this).cancel(mAppWidgetId + 10000);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        MYMW4x1.updateWidget(this, appWidgetManager, mAppWidgetId);
        SharedPreferences.Editor editor = getSharedPreferences("name.priderix.mymw.MYMW2x2", Context.MODE_PRIVATE).edit();
        // Shared timestamp of the last configuration, kept by deletePrefs.
        editor.putLong("mymw_time", System.currentTimeMillis());
        editor.apply();

        // Interval is the refresh setting plus 3 seconds. WorkManager raises periodic intervals
        // shorter than 15 minutes to 15 minutes. It replaces the request of the same unique name.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("name.priderix.mymw.WORK2x2", ExistingPeriodicWorkPolicy.REPLACE,
                new PeriodicWorkRequest.Builder(MYMWWorker.class,
                        ArtUtil.getRefresh(this) + 3, TimeUnit.SECONDS)
                        .addTag("name.priderix.mymw.WORK2x2")
                        .build()
        );

        // The host needs the widget id in the RESULT_OK intent to confirm placement.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    };

    @Override
    public void onBackPressed() {
        // Back saves and confirms like add, whose handler already calls finish before
        // super.onBackPressed runs.
        add_btn.performClick();
        super.onBackPressed();
    }
}
