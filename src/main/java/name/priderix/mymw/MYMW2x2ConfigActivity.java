/*
 * Configuration screen for one home-screen widget instance, picked by the app-widget id in the
 * launching intent. onCreate binds the views and the city resource arrays. loadPrefs then fills
 * the controls from keys made of a prefix plus that id, and from a few keys shared by all widgets.
 * The isload flag keeps UpdateMap and the city text watcher idle until loading ends. Typing a city
 * resolves coordinates from the bundled list or, failing that, through ArtUtil.LoadLL after a 1.5
 * second pause, and the preview image is fetched again. Confirming saves everything, redraws the
 * widget, records the time and replaces the periodic refresh work before returning RESULT_OK.
 */
package name.priderix.mymw;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the scale seek bar's listener; of its three callbacks only onStopTrackingTouch
 * does any work.
 */
public class MYMW2x2ConfigActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

  /**
   * One preferences file is shared with MYMW4x1. Keys ending in "_" get the widget id appended, so
   * PREF_CITY for widget 17 becomes "mymw_city_17". PREF_REFRESH, PREF_DARK and PREF_TIME have no
   * id and are shared by every widget.
   */
  public static final String PREFS_NAME = "name.priderix.mymw.MYMW2x2";
  public static final String PREF_LL = "mymw_ll_";
  public static final String PREF_REGION = "mymw_region_";
  public static final String PREF_CITY = "mymw_city_";
  public static final String PREF_SCALE = "mymw_scale_";
  public static final String PREF_SKL = "mymw_skl_";
  public static final String PREF_WEATH = "mymw_weath_";
  public static final String PREF_REFRESH = "mymw_refresh";
  public static final String PREF_DARK = "mymw_dark";
  public static final String PREF_TIME = "mymw_time";
  public static final String PREF_WEATHNOTIFY = "mymw_weathnotify_";
  public static final String PREF_JAMNOTIFY = "mymw_jamnotify_";
  /**
   * Used both as the unique work name and as the work tag.
   */
  public static final String WORK_TAG = "name.priderix.mymw.WORK2x2";
  /**
   * Stays INVALID_APPWIDGET_ID unless the intent carries an id; onCreate finishes at once in that
   * case.
   */
  int mAppWidgetId=AppWidgetManager.INVALID_APPWIDGET_ID;
  /**
   * Coordinate string for the chosen city. The text watcher sets it to null for a name missing
   * from the list, until a LoadLL lookup succeeds.
   */
  String ll;
  /**
   * Set to -1 by the text watcher when the typed name is not in the list.
   */
  int region;
  /**
   * True from the start of onCreate until loadPrefs has filled the controls. This keeps the
   * setText in loadPrefs from starting a lookup or a map download.
   */
  Boolean isload;
  /**
   * city, city_ll and city_regions are parallel arrays that share one index. lcity holds the
   * upper-cased names so lookups ignore case.
   */
  String [] city;
  List<String> lcity;
  String [] city_ll;
  int [] city_regions;
  TextView t_version;
  TextView t_link;
  TextView t_opt_info;
  ImageView i_map;
  AutoCompleteTextView e_city;
  Spinner l_refresh;
  SeekBar seek_scale;
  CheckBox cb_skl;
  CheckBox cb_weath;
  CheckBox cb_dark;
  CheckBox cb_weathnotify;
  CheckBox cb_jamnotify;
  CheckBox cb_nooptimize;
  Button add_btn;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = MYMW2x2ConfigActivity.this;
            // When the button is clicked, save all the preferences
            savePrefs(context, mAppWidgetId);
            // Clears this widget's two notification ids, appWidgetId and appWidgetId+10000, the
            // same pair that MYMW4x1 cancels.
            NotificationManagerCompat.from(context).cancel(mAppWidgetId);
            NotificationManagerCompat.from(context).cancel(mAppWidgetId+10000);

            // Push widget update to surface with newly set preferences
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Runs after savePrefs. apply() updates the in-memory preferences at once, so any
            // reader of PREFS_NAME already sees the new values.
            MYMW2x2.updateWidget(context, appWidgetManager,  mAppWidgetId);

            // Remember the time of this update
            SharedPreferences.Editor widgetParams = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
            // PREF_TIME is a global key, so it holds the time of the latest confirmation from any
            // widget.
            widgetParams.putLong(PREF_TIME,System.currentTimeMillis());
            widgetParams.apply();

            WorkManager workManager= WorkManager.getInstance(context);
            // The period is ArtUtil.getRefresh plus 3 seconds. WorkManager raises any period below
            // its 15 minute minimum to that minimum. Each confirmation replaces the one request
            // named WORK_TAG, which also carries that tag for MYMW4x1.onDisabled to cancel.
            PeriodicWorkRequest refreshWork =
                    new PeriodicWorkRequest.Builder(MYMWWorker.class, ArtUtil.getRefresh(MYMW2x2ConfigActivity.this)+3, TimeUnit.SECONDS).addTag(WORK_TAG).build();
            workManager.enqueueUniquePeriodicWork(WORK_TAG, ExistingPeriodicWorkPolicy.REPLACE, refreshWork);
            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // setResult(RESULT_OK) with the same id completes the placement. Without it, the
            // RESULT_CANCELED set in onCreate stays in effect.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * Loads the preview map for the given coordinates, using the current scale and checkbox, and
     * shows the placeholder while loading, on failure and for null or empty input. Each call gets
     * its own single-thread executor. Overlapping calls may finish in any order, and the last post
     * to the UI thread decides the image.
     */
    void UpdateMap(String xll) {
      // Does nothing during loadPrefs; onCreate calls this once after isload is cleared.
      if(isload)return;
        int scale = seek_scale.getProgress();

        if(xll==null||xll.isEmpty()) {
            i_map.setImageResource(R.drawable.mymw_load);
            return;
        }

      String xurl= ArtUtil.getURL(xll,scale, cb_skl.isChecked());

        i_map.setImageResource(R.drawable.mymw_load);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            //Background work here
            Bitmap bmp=ArtUtil.dwnldBitmap(xurl);
            handler.post(() -> {
                //UI Thread work here
                if(bmp==null)
                    i_map.setImageResource(R.drawable.mymw_load);
                else
                    i_map.setImageBitmap(bmp);
            });
        });
        // shutdown() lets the submitted download finish and then lets the thread end; it cancels
        // nothing.
        executor.shutdown();
    }

  /**
   * Looks up the typed city without regard to case. For a match, the list's coordinates and region
   * replace ll and region. Otherwise the current values are kept, such as coordinates from a
   * LoadLL lookup. The city text is stored exactly as typed.
   */
  void savePrefs(Context context, int mAppWidgetId) {
    SharedPreferences.Editor widgetParams = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
    String str = e_city.getText().toString();
    int id = lcity.indexOf(str.toUpperCase(Locale.getDefault()));
    if (id >= 0) {
      ll = city_ll[id];
      region = city_regions[id];
    }
    widgetParams.putString(PREF_CITY + mAppWidgetId, str);
    widgetParams.putString(PREF_LL + mAppWidgetId, ll);
    widgetParams.putInt(PREF_REGION + mAppWidgetId, region);
    // Refresh choice and dark mode are stored without the widget id, so they apply to all widgets.
    widgetParams.putInt(PREF_REFRESH, l_refresh.getSelectedItemPosition());
    widgetParams.putInt(PREF_SCALE + mAppWidgetId, seek_scale.getProgress());
    widgetParams.putBoolean(PREF_SKL + mAppWidgetId, cb_skl.isChecked());
    widgetParams.putBoolean(PREF_WEATH + mAppWidgetId, cb_weath.isChecked());
    widgetParams.putBoolean(PREF_DARK, cb_dark.isChecked());
    widgetParams.putBoolean(PREF_WEATHNOTIFY + mAppWidgetId, cb_weathnotify.isChecked());
    widgetParams.putBoolean(PREF_JAMNOTIFY + mAppWidgetId, cb_jamnotify.isChecked());

    widgetParams.apply();
  }

  /**
   * Fills every control from stored values, falling back to the default city for missing keys.
   * Must run after onCreate has found all views, since it writes to them.
   */
  void loadPrefs(Context context, int mAppWidgetId) {
    SharedPreferences widgetParams = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    ll = widgetParams.getString(PREF_LL + mAppWidgetId, null);
    if(ll==null)
      ll=context.getString(R.string.def_ll);
    region = widgetParams.getInt(PREF_REGION + mAppWidgetId, -1);
    // Collects the valid region codes. A stored region that is not among them, including the -1
    // read for a missing key, becomes the region of the def_index city.
    List<Integer> regions = new ArrayList<Integer>() {{
              int [] regs=context.getResources().getIntArray(R.array.city_regions);
              for(int reg:regs )
                add(reg);
            }};
    if (!regions.contains(region))
      region = city_regions[this.getResources().getInteger(R.integer.def_index)];
    String str = widgetParams.getString(PREF_CITY + mAppWidgetId, null);

    // A missing or blank city name resets the text, coordinates and region to the default city,
    // overriding what was read above.
    if (str != null && !str.trim().isEmpty()) {
      e_city.setText(str);
    } else {
      e_city.setText(city[this.getResources().getInteger(R.integer.def_index)]);
      ll = context.getString(R.string.def_ll);
      region = city_regions[this.getResources().getInteger(R.integer.def_index)];
    }
    // Spinner position; 0 when never saved.
    int i = widgetParams.getInt(PREF_REFRESH, -1);
    if (i != -1)
      l_refresh.setSelection(i);
    else
      l_refresh.setSelection(0);

    // Scale progress; 5 when never saved for this widget.
    i = widgetParams.getInt(PREF_SCALE + mAppWidgetId, -1);
    if (i != -1)
      seek_scale.setProgress(i);
    else
      seek_scale.setProgress(5);

    cb_skl.setChecked(widgetParams.getBoolean(PREF_SKL + mAppWidgetId, false));
    cb_weath.setChecked(widgetParams.getBoolean(PREF_WEATH + mAppWidgetId, false));
    cb_dark.setChecked(widgetParams.getBoolean(PREF_DARK, false));
    cb_weathnotify.setChecked(widgetParams.getBoolean(PREF_WEATHNOTIFY + mAppWidgetId, false));
    cb_jamnotify.setChecked(widgetParams.getBoolean(PREF_JAMNOTIFY + mAppWidgetId, false));

    t_opt_info = findViewById(R.id.t_opt_info);
    t_opt_info.setText(Html.fromHtml(getString(R.string.nooptimize_info)));
    // isIgnoringBatteryOptimizations exists from API 23. Below that, the checkbox and its
    // explanation are hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
      cb_nooptimize.setChecked(pm.isIgnoringBatteryOptimizations(this.getPackageName()));
    } else {
      cb_nooptimize.setVisibility(View.GONE);
      t_opt_info.setVisibility(View.GONE);
    }
  }

  /**
   * Removes this widget's keys and the shared PREF_DARK key. PREF_REFRESH and PREF_TIME are left
   * in place.
   */
  static void deletePrefs(Context context, int mAppWidgetId) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
    prefs.remove(PREF_LL + mAppWidgetId);
    prefs.remove(PREF_REGION + mAppWidgetId);
    prefs.remove(PREF_CITY + mAppWidgetId);
    prefs.remove(PREF_SCALE + mAppWidgetId);
    prefs.remove(PREF_SKL + mAppWidgetId);
    prefs.remove(PREF_WEATH + mAppWidgetId);
    prefs.remove(PREF_DARK);
    prefs.remove(PREF_WEATHNOTIFY + mAppWidgetId);
    prefs.remove(PREF_JAMNOTIFY + mAppWidgetId);
    prefs.apply();
  }

  @Override
  public void onCreate(Bundle icicle) {
    // The theme is set before super.onCreate and setContentView so the inflated layout uses it.
    ArtUtil.setTheme(this);
    super.onCreate(icicle);
    setContentView(R.layout.mymw2x2_config);
    isload=true;
    // Until the button sets RESULT_OK, leaving the screen reports a cancel for the widget
    // placement.
    setResult(RESULT_CANCELED);
    t_version=findViewById( R.id.t_version);
    t_link =findViewById(R.id.t_link);
    t_link.setMovementMethod(LinkMovementMethod.getInstance());
    // The build time in milliseconds, shown as a date in the current locale next to the version.
    Date dt=new Date( Long.parseLong(BuildConfig.BUILD_TIME));
    DateFormat dateformat=DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    t_version.setText("v 3.1 ("+dateformat.format(dt)+")");
    e_city = findViewById(R.id.e_city);
    l_refresh = findViewById(R.id.l_refresh);
    city = getResources().getStringArray(R.array.city_array);
    lcity=new ArrayList<>();
    // Upper-cased copy used by savePrefs and the text watcher for lookups that ignore case.
    for(String temp:city)
      lcity.add(temp.toUpperCase(Locale.getDefault()));
    city_ll=getResources().getStringArray(R.array.city_ll);
    city_regions = getResources().getIntArray(R.array.city_regions);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
        android.R.layout.simple_dropdown_item_1line, city);
    e_city.setAdapter(adapter);
    // Suggestions appear after two typed characters.
    e_city.setThreshold(2);
    e_city.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // The search key hides the keyboard by changing the window's soft input mode. Returning
        // true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
           // hide virtual keyboard
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          return true;
        }
        return false;
       }
    });

    e_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
        // Choosing a suggestion hides the keyboard if a view has focus.
        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
          if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

      }
    });

    e_city.addTextChangedListener(new TextWatcher() {
      // Debounce: each edit cancels the pending Timer and schedules a new one. A cancelled Timer
      // cannot be reused, so a new one is made each time. Only text left unchanged for DELAY (1500
      // ms) reaches the lookup.
      private Timer timer=new Timer();
       private final long DELAY = 1500;
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
         if(isload)return;
         timer.cancel();
         timer = new Timer();
         timer.schedule(
            new TimerTask() {
              @Override
              public void run() {
                // Runs on the Timer thread. A list match sets ll and region, and UpdateMap is
                // moved to the UI thread because it touches views.
                int id = lcity.indexOf(s.toString().toUpperCase(Locale.getDefault()));
                if (id >= 0) {
                  ll = city_ll[id];
                  region = city_regions[id];
                  runOnUiThread(() -> UpdateMap(ll));
                } else {
                  // For a name not in the list, ll and region are cleared first. The name is then
                  // geocoded in the background with the api_key resource. On success only ll is
                  // set, so region stays -1. On error nothing more changes.
                  ll = null;
                  region = -1;
                  ExecutorService executor = Executors.newSingleThreadExecutor();
                  Handler handler = new Handler(Looper.getMainLooper());
                  executor.execute(() -> {
                    //Background work here
                    LLRes xll = ArtUtil.LoadLL(s.toString(), getResources().getString(R.string.api_key));
                    handler.post(() -> {
                      //UI Thread work here
                      if (!xll.err) {
                        ll = xll.xll;
                        UpdateMap(ll);
                      }
                    });
                  });
                  executor.shutdown();
                }
              }
            },
            DELAY
        );
      }
    });

    i_map = findViewById(R.id.i_map);
    seek_scale = findViewById(R.id.seek_scale);
    cb_skl = findViewById(R.id.cb_skl);
    cb_weath = findViewById(R.id.cb_weath);
    cb_dark = findViewById(R.id.cb_dark);
    cb_weathnotify = findViewById(R.id.cb_weathnotify);
    cb_jamnotify = findViewById(R.id.cb_jamnotify);
    cb_nooptimize = findViewById(R.id.cb_nooptimize);
    seek_scale.setOnSeekBarChangeListener(this);
    add_btn = findViewById(R.id.add_button);
    add_btn.setOnClickListener(mOnClickListener);
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      mAppWidgetId = extras.getInt(
          AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
    // Without a valid id the screen closes before loadPrefs, so isload stays true.
    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
      return;
    }
    loadPrefs(this, mAppWidgetId);
    // The weather-notification box is enabled only while weather is checked, matching
    // CBWeathClick.
    cb_weathnotify.setEnabled(cb_weath.isChecked());
    // Clears isload before the first UpdateMap, which would otherwise return at once.
    isload=false;
    UpdateMap(ll);

    // Background data restriction can be queried from API 24. When it is on, a dialog that cannot
    // be dismissed opens the system page for this package from its single button.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      if(((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getRestrictBackgroundStatus()== ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.restrict))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                Intent intent=new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:"+getPackageName()));
                startActivity(intent);
              }
            });
        AlertDialog alert = builder.create();
        alert.show();
      }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  /**
   * The map is fetched once, when the drag ends, not on each progress step.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    UpdateMap(ll);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  public void PMClick(View view) {
    ArtUtil.openPM(this);
  }

  public void CBClick(View view) {
    // Fetches the preview again so it reflects the current checkbox state.
    UpdateMap(ll);
  }

  public void CBWeathClick(View view) {
    // Only enabled follows the weather box; the notification box keeps its checked state.
    cb_weathnotify.setEnabled(cb_weath.isChecked());
  }
  public void BOClick(View view) {
    // On API levels below 23 this does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
      startActivity(intent);
    }
  }

  public void DTClick(View view) {
    // recreate() runs onCreate again, which reloads every control from preferences. Saving first
    // keeps unconfirmed edits, including the dark setting.
    savePrefs(this, mAppWidgetId);
    ArtUtil.setTheme(this);
    recreate();
  }

  @Override
  public void onBackPressed() {
    // Back confirms the same way as the button: it saves, schedules and returns RESULT_OK.
    add_btn.performClick();
    super.onBackPressed();
  }
}
