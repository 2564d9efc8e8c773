/*
 * Lets the user choose a city, a refresh option and several display and notification flags for one
 * home-screen widget, then stores them and schedules periodic background work. onCreate wires the
 * views, reads the widget id from the launching intent and fills the controls through loadPrefs. A
 * debounced text watcher looks up the typed city in three parallel resource arrays to get its
 * coordinates and region. The confirm button, which Back also fires, runs savePrefs, redraws
 * through MYMW1x1.updateWidget, replaces the unique periodic WorkManager request and returns
 * RESULT_OK. All values live in one SharedPreferences file, mostly under keys suffixed with the
 * widget id; the refresh position, dark flag and time stamp are shared by all widgets.
 */
package name.priderix.mymw;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

public class MYMW1x1ConfigActivity extends AppCompatActivity {
	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate reads EXTRA_APPWIDGET_ID from the intent; every
	 * per-widget key and both notification ids are derived from it.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	AutoCompleteTextView e_city;
	Spinner l_refresh;
	CheckBox cb_weath,cb_weathnotify,cb_jamnotify, cb_dark, cb_nooptimize;
	/**
	 * city, city_ll and city_regions are parallel: a match at index 3 in lcity selects the name
	 * city[3], the coordinates city_ll[3] and the region city_regions[3].
	 */
	String[] city,city_ll;
	int[] city_regions;
	/**
	 * Coordinates and region of the current city text; ll null or region -1 means no usable entry
	 * matched, which savePrefs replaces with the default entry.
	 */
	String ll;
	int region;
	/**
	 * Upper-cased copy of city in the default locale, so indexOf on an upper-cased input ignores
	 * case.
	 */
	List<String> lcity;
	Button add_btn;
	TextView t_link, t_version, t_opt_info;
	/**
	 * True while onCreate fills the controls; the text watcher returns early meanwhile, so the
	 * setText calls in loadPrefs start no lookup.
	 */
	Boolean isload;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Context context = MYMW1x1ConfigActivity.this;

// сохраняем все настройки
			savePrefs(context, mAppWidgetId);


// гасим все оповещения
			NotificationManagerCompat.from(context).cancel(mAppWidgetId);
			// Each widget owns two notification ids, its own id and its id plus 10000; MYMW2x2
			// clears the same pair when a widget is removed or has no region.
			NotificationManagerCompat.from(context).cancel(mAppWidgetId + 10000);

			MYMW1x1.updateWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId);

			// Confirmation time in milliseconds under a key shared by all widgets;
			// MYMW2x2.onDisabled removes it together with the last widget.
			SharedPreferences.Editor editor=context.getSharedPreferences("name.priderix.mymw.MYMW2x2", MODE_PRIVATE).edit();
			editor.putLong("mymw_time",System.currentTimeMillis());
			editor.apply();

// запускаем планировщик задания			
			int time=ArtUtil.getRefresh(MYMW1x1ConfigActivity.this)+3;	//TimeUnit.SECONDS, то есть секунды

			// The interval is the refresh value plus 3 seconds, so a refresh value of 600 gives
			// 603.
			PeriodicWorkRequest job = new PeriodicWorkRequest.Builder(MYMWWorker.class, time, TimeUnit.SECONDS).
								addTag("name.priderix.mymw.WORK2x2").build();

			// Each confirmation replaces the one periodic request of this unique name. It carries
			// the tag, so cancelAllWorkByTag in MYMW2x2.onDisabled removes it.
			WorkManager.getInstance(context).enqueueUniquePeriodicWork("name.priderix.mymw.WORK2x2", ExistingPeriodicWorkPolicy.REPLACE, job);

			// Returning the widget id with RESULT_OK tells the host that configuration succeeded,
			// so the widget is kept.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	/**
	 * Looks up the city text again instead of using the watcher's fields, whose 100 ms task may
	 * not have run yet. Text that matches no entry, or matches an entry whose region is -1, is
	 * replaced by the entry at R.integer.def_index together with R.string.def_ll.
	 */
	void savePrefs(Context context, int appWidgetId){
		SharedPreferences.Editor editor=context.getSharedPreferences("name.priderix.mymw.MYMW2x2", MODE_PRIVATE).edit();
		String ctemp = e_city.getText().toString();
		int pos = lcity.indexOf(ctemp.toUpperCase(Locale.getDefault()));
		// On no match, region keeps its earlier value, but the null ll alone already forces the
		// fallback below.
		if(pos>=0){ll=city_ll[pos]; region=city_regions[pos];}else{ll=null;}
		if(ll==null || region==-1){
			ll=context.getString(R.string.def_ll);
			region=city_regions[getResources().getInteger(R.integer.def_index)];
			ctemp=city[getResources().getInteger(R.integer.def_index)];

		}
		editor.putString("mymw_city_"+appWidgetId, ctemp);
		editor.putString("mymw_ll_"+appWidgetId, ll);
		editor.putInt("mymw_region_"+appWidgetId, region);
		// The refresh position and the dark flag carry no widget id, so saving one widget changes
		// them for every widget.
		editor.putInt("mymw_refresh", l_refresh.getSelectedItemPosition());
		editor.putBoolean("mymw_dark", cb_dark.isChecked());
		editor.putBoolean("mymw_weath_"+appWidgetId, cb_weath.isChecked());
		editor.putBoolean("mymw_weathnotify_"+appWidgetId, cb_weathnotify.isChecked());
		editor.putBoolean("mymw_jamnotify_"+appWidgetId, cb_jamnotify.isChecked());
		editor.apply();
	}

	/**
	 * Fills the controls from the values stored for appWidgetId and leaves ll and region set. A
	 * stored region missing from R.array.city_regions becomes the default region; a blank city or
	 * a missing ll puts the default city text, coordinates and region in place. It must run while
	 * isload is true, so its setText calls do not trigger the text watcher.
	 */
	void loadPrefs(Context context, int appWidgetId){
		SharedPreferences sp = context.getSharedPreferences("name.priderix.mymw.MYMW2x2", MODE_PRIVATE);
		region=sp.getInt("mymw_region_"+appWidgetId, -1);
		List<Integer> values = new ArrayList<Integer>() {{
			for (int i : context.getResources().getIntArray(R.array.city_regions)) {  add(i); }}};
		if (!values.contains(region)) {region=city_regions[getResources().getInteger(R.integer.def_index)];}
		String ctemp = sp.getString("mymw_city_"+appWidgetId, null);
		if (ctemp==null || ctemp.trim().isEmpty()) {
			e_city.setText(city[getResources().getInteger(R.integer.def_index)]);
			ll=context.getString(R.string.def_ll);
			region=city_regions[getResources().getInteger(R.integer.def_index)];
		} else {
			e_city.setText(ctemp);
		}
		// The stored ll overrides the default assigned above whenever it exists; only when it is
		// missing are city text, ll and region all reset to the default entry.
		ll = sp.getString("mymw_ll_"+appWidgetId, null);
		if (ll==null)  {
			e_city.setText(city[getResources().getInteger(R.integer.def_index)]);
			ll=context.getString(R.string.def_ll);
			region=city_regions[getResources().getInteger(R.integer.def_index)];
		}
		int ltime = sp.getInt("mymw_refresh", -1);
		// The stored value is a spinner position; -1 means nothing was saved and selects the first
		// item.
		if(ltime!=-1){l_refresh.setSelection(ltime);}else{l_refresh.setSelection(0);}
		cb_weath.setChecked(sp.getBoolean("mymw_weath_"+appWidgetId, false));	
		cb_weathnotify.setChecked(sp.getBoolean("mymw_weathnotify_"+appWidgetId, false));	
		cb_dark.setChecked(sp.getBoolean("mymw_dark", false));	
		cb_jamnotify.setChecked(sp.getBoolean("mymw_jamnotify_"+appWidgetId, false));	

// battery optimization
		t_opt_info=this.findViewById(R.id.t_opt_info);
		t_opt_info.setText(Html.fromHtml(getString(R.string.nooptimize_info)));
		// isIgnoringBatteryOptimizations exists from API 23, so older devices hide the checkbox
		// and its explanation.
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
			PowerManager pwr = (PowerManager) getSystemService(POWER_SERVICE);
			cb_nooptimize.setChecked(pwr.isIgnoringBatteryOptimizations(getPackageName()));
		} else {
			cb_nooptimize.setVisibility(View.GONE); t_opt_info.setVisibility(View.GONE);
		}
	}


	/**
	 * Removes only the per-widget keys; the shared refresh, dark and time keys stay in place for
	 * other widgets.
	 */
	static void deletePrefs(Context context, int appWidgetId) {
		SharedPreferences.Editor editor=context.getSharedPreferences("name.priderix.mymw.MYMW2x2", MODE_PRIVATE).edit();
		editor.remove("mymw_ll_"+appWidgetId);
		editor.remove("mymw_region_"+appWidgetId);
		editor.remove("mymw_city_"+appWidgetId);
		editor.remove("mymw_weath_"+appWidgetId);
		editor.remove("mymw_weathnotify_"+appWidgetId);
		editor.remove("mymw_jamnotify_"+appWidgetId);
		editor.apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// uses it.
		ArtUtil.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymw2x2_config);

		isload=true;

		// Set first so that leaving by any path other than the confirm button reports a cancel,
		// which makes the host drop a newly added widget.
		setResult(RESULT_CANCELED);

// texts
		t_version = this.findViewById(R.id.t_version);
		t_link = this.findViewById(R.id.t_link);
		t_link.setMovementMethod(LinkMovementMethod.getInstance());

		// The build time in milliseconds, shown as a medium date in the user's locale.
		Date d = new Date(Long.parseLong(BuildConfig.BUILD_TIME));
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());  
		t_version.setText("v 3.1 (" + df.format(d) + ")");


// city + combo + geo
		e_city = this.findViewById(R.id.e_city);

		l_refresh = this.findViewById(R.id.l_refresh);

		city=getResources().getStringArray(R.array.city_array);
		lcity = new ArrayList<String>();
		for(String c: city){lcity.add(c.toUpperCase(Locale.getDefault()));}
		city_ll=getResources().getStringArray(R.array.city_ll);
		city_regions=getResources().getIntArray(R.array.city_regions);

		e_city.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,city));
		// Suggestions appear once two characters have been typed.
		e_city.setThreshold(2);
		e_city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId==EditorInfo.IME_ACTION_SEARCH) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					return true;
				} return false; } });
		e_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a suggestion closes the keyboard, provided a view holds focus to supply
				// the window token.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm!=null && getCurrentFocus()!=null){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);}
			}
		});
		e_city.addTextChangedListener(new TextWatcher(){
			final long DELAY = 100; // milliseconds
			private Timer timer = new Timer();
			@Override
			public void afterTextChanged(final Editable s) {
				if (isload) return;
				// A cancelled Timer cannot schedule again, so a new one is made; cancelling drops
				// the pending lookup, so only text left unchanged for DELAY ms gets looked up.
				timer.cancel(); timer = new Timer();
				timer.schedule(
					new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer's own thread and writes ll and region there;
							// unmatched text sets region to -1.
							int pos = lcity.indexOf(s.toString().toUpperCase(Locale.getDefault()));
							if(pos>=0){
								ll=city_ll[pos];
								region=city_regions[pos];
							}else{
								ll=null; region=-1;
							}
						}
					}, 
					DELAY
				);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});


// checkboxes 
		cb_weath = this.findViewById(R.id.cb_weath); 
		cb_dark = this.findViewById(R.id.cb_dark); 
		cb_weathnotify = this.findViewById(R.id.cb_weathnotify); 
		cb_jamnotify = this.findViewById(R.id.cb_jamnotify); 
		cb_nooptimize = this.findViewById(R.id.cb_nooptimize); 
		// The layout mymw2x2_config is reused, and these four of its views are hidden in this
		// activity.
		findViewById(R.id.i_map).setVisibility(View.GONE);
		findViewById(R.id.seek_scale).setVisibility(View.GONE);
		findViewById(R.id.cb_skl).setVisibility(View.GONE);
		findViewById(R.id.textView3).setVisibility(View.GONE);


// кнопка добавить
		add_btn = this.findViewById(R.id.add_button);
		add_btn.setOnClickListener(mOnClickListener);

// загружаем данные
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without a widget id there is nothing to configure: the activity ends with
		// RESULT_CANCELED and loadPrefs does not run.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		loadPrefs(this, mAppWidgetId);
		// The weather notification checkbox is usable only while the weather checkbox is checked;
		// CBWeathClick keeps this rule after each tap.
		cb_weathnotify.setEnabled(cb_weath.isChecked()); 
		// From here on, edits to the city text are looked up by the watcher.
		isload=false;

// triffic restrict		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// When background data is restricted for this app, a dialog that Back cannot dismiss
			// offers the app's background-data settings page.
			if (cm.getRestrictBackgroundStatus()==ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.restrict))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					final Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + getPackageName()));
					startActivity(intent);
				}});
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
			}
		}
	}

	public void PMClick(View v){ArtUtil.openPM(this);}
	public void CBClick(View v){}
	public void CBWeathClick(View v){cb_weathnotify.setEnabled(cb_weath.isChecked()); }

	public void BOClick(View v){
		// The battery optimization settings action exists from API 23; below that a tap does
		// nothing.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
		startActivity(intent);}}

	/**
	 * Saves first because recreate runs onCreate again, which refills every control from the
	 * preferences; without the save, edits and the new dark flag would be lost.
	 */
	public void DTClick(View v){
		savePrefs(this, mAppWidgetId);
		ArtUtil.setTheme(this);
		recreate();
	}

	/**
	 * Back confirms rather than cancels: the click runs the full save, schedule and RESULT_OK
	 * path, which already calls finish before super.onBackPressed.
	 */
	@Override
	public void onBackPressed() {add_btn.performClick();super.onBackPressed();}
}
