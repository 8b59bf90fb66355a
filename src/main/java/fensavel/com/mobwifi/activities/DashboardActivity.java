/*
 * Runs the main hotspot screen. A toggle starts or ends a tethering session, a half-second timer
 * shows the elapsed time, and usage broadcasts update the usage, cost and connected-user count.
 * On/off status, SSID, key, start time, byte baseline and connected clients (as JSON) are written
 * to shared preferences in onPause. onResume reads them back and either resumes the timer or ends
 * a session the access point no longer matches. Every path that ends a session goes through
 * finishSession, which turns the access point off, prices the usage, stores a Session in Realm and
 * opens the completion screen. The data-limit spinner also keeps its list, chosen position and
 * switch state in preferences, and it refuses limits that are not above current usage.
 */
package fensavel.com.mobwifi.activities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fensavel.com.mobwifi.MobWifiApplication;
import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.adapters.DataLimitSpinerAdapter;
import fensavel.com.mobwifi.models.Session;
import fensavel.com.mobwifi.services.DataSessionIntentService;
import fensavel.com.mobwifi.utils.NetworkUtil;
import fensavel.com.mobwifi.utils.PreferenceHelper;
import fensavel.com.mobwifi.utils.RealmUtil;
import fensavel.com.mobwifi.utils.WifiApManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.realm.Realm;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lifecycle order matters here. onCreate builds the handler and runnables before binding views.
 * onResume restores persisted session state and registers the usage receiver. onPause persists
 * state and unregisters that receiver.
 */
public class DashboardActivity extends AppCompatActivity {
    /**
     * Main-thread handler that drives both the elapsed-time timer and the access-point polling
     * runnable; it is created in initialData.
     */
    private Handler mHandler;

    /**
     * Session start time in ms since the epoch, and the device's total received plus sent byte
     * count at that moment. Both are persisted under PREF_START_TIME and PREF_START_DATA.
     */
    private long mStartTime, mStartData;
    private Runnable mTimerRunnable;
    /**
     * Network-status receiver registered in onCreate and unregistered in onDestroy, so it keeps
     * listening while the activity is paused.
     */
    private BroadcastReceiver mMobWifiNetwork;
    /**
     * Elapsed session time in ms, recomputed by the timer and again when the session ends.
     */
    private long mUsageTime;
    /**
     * Latest usage figure from the usage broadcast. The same number feeds both the usage label and
     * the cost.
     */
    private float mUsageData;
    private String mPassword, mSsid;
    private Runnable mEnableWifiApRunnable;
    /**
     * mDialogShow is true while the mobile-data prompt is open, which stops the network receiver
     * from stacking a second prompt. mCancelEndSession decides whether Cancel on that prompt ends
     * the session or only arms the next Cancel to do so.
     */
    private boolean mHotspotStatus, mDialogShow = false, mCancelEndSession = false;
    /**
     * Price per 100 units of usage read from preferences (default 1), and the cost derived from
     * it.
     */
    private float mRate, mTotalCost;
    private Tracker mTracker;
    /**
     * True when the hotspot is set to need no password. It is saved on pause so that a resumed
     * session shows the state it started with.
     */
    private boolean currentCheckboxWifiHotspotPassWordState;
    /**
     * Connected clients, serialized to JSON under PREF_CONNECTED_USERS; only their count is passed
     * to the completion screen.
     */
    private List<WifiApManager.Client> mClients = new ArrayList<WifiApManager.Client>(0);
    /**
     * Previous user count, compared with each update to pick the flash animation.
     */
    private int mCurConnectedUser = 0;

    /**
     * Registered in onResume for "DataUsageUpdate" and unregistered in onPause, so updates are
     * handled only while the screen is in the foreground.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A normal update carries the usage figure and the user count. A broadcast with
            // isEndsession set ends the session instead.
            if (!intent.getBooleanExtra("isEndsession", false)) {
                mUsageData = intent.getFloatExtra("data", 0);
                int updatedConnectedUser = intent.getIntExtra("userCount", 0);
                // Animation flash when the user connection change
                if (mCurConnectedUser < updatedConnectedUser) {
                    flashConnectedUserBar(R.drawable.connected_user_increased_bg_transition);
                } else if (mCurConnectedUser > updatedConnectedUser) {
                    flashConnectedUserBar(R.drawable.connected_user_decreased_bg_transition);
                }
                // Stored only after the comparison, so the next update is compared against this
                // count.
                mCurConnectedUser = updatedConnectedUser;
                tvDataUsage.setText(String.format(Locale.US, "%.0f", mUsageData));
                // Cost is usage times the rate per 100. For example, 250 units at a rate of 2.0
                // gives 250 * 0.02 = 5.0, shown as 5.00.
                mTotalCost = mUsageData * (mRate / 100.0F);
                tvCost.setText(String.format(Locale.US, "%.2f", mTotalCost));
                tvConnectedUsers.setText(String.valueOf(mCurConnectedUser));
            } else {
                // The end-of-session path first reloads the client list last written by onPause,
                // so that finishSession can report its size.
                SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
                Gson gson = new Gson();
                String json = preferences.getString(PREF_CONNECTED_USERS, null);
                Type type = new TypeToken<List<WifiApManager.Client>>() {
                }.getType();
                // Gson yields null when nothing was stored; finishSession then leaves the user
                // count out.
                mClients = gson.fromJson(json, type);
                finishSession();
                // Posted after finishSession, because finishSession clears all notifications and
                // would otherwise remove this one.
                showSessionEndedNotification();
            }
        }
    };

    @BindView(R.id.iv_hotspot_toggle)
    ImageView ivHotspotToggle;

    @BindView(R.id.tv_hotspot_status)
    TextView tvHotspotStatus;

    @BindView(R.id.pb_hotspot_toggle)
    ProgressBar pbHotspotToggle;

    @BindView(R.id.tv_rate_per_100mb_symbol)
    TextView tvRatePer100mbSymbol;

    @BindView(R.id.tv_total_cost_symbol)
    TextView tvTotalCostSymbol;

    @BindView(R.id.tv_hotspot_data_usage)
    TextView tvDataUsage;

    @BindView(R.id.tv_hour_label)
    TextView tvHourLabel;

    @BindView(R.id.tv_hotspot_hour_usage)
    TextView tvHourUsage;

    @BindView(R.id.tv_hotspot_minute_usage)
    TextView tvMinuteUsage;

    @BindView(R.id.tv_hotspot_second_usage)
    TextView tvSecondUsage;

    @BindView(R.id.tv_total_cost)
    TextView tvCost;

    @BindView(R.id.tv_connected_users)
    TextView tvConnectedUsers;

    @BindView(R.id.tv_hotspot_name)
    TextView tvHotspotName;

    @BindView(R.id.tv_rate_per_100mb)
    TextView tvRatePer100mb;

    /**
     * Runs on every checked change, including the one that setChecked in onResume triggers when
     * the stored state differs, so a restored switch reapplies the limit.
     */
    @OnCheckedChanged(R.id.swplimitdata)
    protected void setSwplimitdataClick(SwitchCompat status) {
        Log.d("DataLimitLog", "setSwplimitdataClick ");
        boolean isChecked = status.isChecked();
        spnStatistic.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) {
            // Builds the default list if none is loaded, so the position lookups below have
            // entries to read.
            if (mDataLimitRange.size() <= 0) {
                createListDataLimit();
                dataAdapter.update(mDataLimitRange);
            }
            // If usage already exceeds the remembered limit, the selection jumps to the
            // second-last entry, the largest value in the default list. For example, usage 120 at
            // position 1 ("100") moves to position 4 ("250").
            int prevDataLimitVal = getDataLimitValFromPos(currentListChoose);
            if (mUsageData > prevDataLimitVal)
                currentListChoose = mDataLimitRange.size() - 2;
            spnStatistic.setSelection(currentListChoose);
            // The chosen position must hold a number, since the value is parsed from the list
            // entry.
            dataLimit = getDataLimitValFromPos(currentListChoose);
        } else {
            // A limit of 0 is what gets stored while the switch is off.
            dataLimit = 0;
        }
        // The limit and the switch state both go to preferences, so the next onResume restores
        // them.
        PreferenceHelper.setDataLimitVal(dataLimit);
        saveSwcState(isChecked);
    }

    @BindView(R.id.swplimitdata)
    SwitchCompat swplimitdata;

    @OnClick(R.id.iv_hotspot_toggle)
    protected void onHotspotToggleClick(View view) {
        // When write-settings permission is missing, initialPermission has already opened the
        // settings screen, and the click does nothing more.
        if (initialPermission()) {
            // Wi-Fi is turned off before any other check on every permitted click.
            mWifiMng.turnOffWifi();
            // Without an active mobile connection the user is prompted instead of toggling.
            // mCancelEndSession is cleared first, so Cancel on this prompt does not end a running
            // session but arms the next Cancel to do so.
            if (!mobileDataEnabled()) {
                mCancelEndSession = false;
                showMessageOkCancel("Turn on mobile data so that your MobWifi Hotspot will work.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogShow = false;
                        // Tries the data-usage settings screen by explicit component. It falls
                        // back to the general settings screen when that component is missing or
                        // not open to this app.
                        Intent i = new Intent();
                        i.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity"));
                        try {
                            Log.d("MOBILEDATA", "start usage intent");
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        } catch (SecurityException e) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }
                });
            } else if (mHotspotStatus) {
                // Turning off: the saved client list is reloaded so the completion screen gets a
                // user count.
                SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
                Gson gson = new Gson();
                String json = preferences.getString(PREF_CONNECTED_USERS, null);
                Type type = new TypeToken<List<WifiApManager.Client>>() {
                }.getType();
                mClients = gson.fromJson(json, type);
                finishSession();
            } else {
                // Hotspot off and mobile data on: a new session starts.
                startSession();
            }
        }
    }

    /**
     * Bound to both the hotspot name text and its title.
     */
    @OnClick({R.id.tv_hotspot_name, R.id.tv_hotspot_name_title})
    protected void changeHotspotName(View view) {
        Intent settingsActivity = new Intent(this, SettingActivity.class);
        // Reorder-to-front brings an existing settings activity in the task forward instead of
        // stacking another.
        settingsActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The "action" extra tells the settings screen which setting to open. The rate card and
        // the spinner's "Edit" item pass their own values.
        settingsActivity.putExtra("action", "HotspotName");
        startActivity(settingsActivity);
    }

    @OnClick(R.id.cv_rate_per_100mb)
    protected void onCVRatePer100Click(View view) {
        Intent settingsActivity = new Intent(this, SettingActivity.class);
        settingsActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        settingsActivity.putExtra("action", "RatePer100Click");
        startActivity(settingsActivity);
    }

    @BindView(R.id.spn_statistic)
    Spinner spnStatistic;
    /**
     * Adapter over mDataLimitRange. Whenever that list is rebuilt or replaced, it must be handed
     * to the adapter again through update.
     */
    private DataLimitSpinerAdapter dataAdapter;

    @BindView(R.id.cv_rate_per_100mb)
    RelativeLayout cvRatePer100mb;

    @BindView(R.id.cv_connected_users)
    RelativeLayout cvConnectedUsers;

    @BindView(R.id.tv_connected_users_title)
    TextView tvConnectedUsersTitle;

    @BindView(R.id.iv_connected_users)
    ImageView ivConnectedUsersIcon;

    @BindView(R.id.iv_tooltip)
    ImageView ivTooltip;

    /**
     * The tooltip currently shown. Its dismiss listener nulls it, so the auto-dismiss step can
     * tell the tooltip is already gone.
     */
    private SimpleTooltip mTooltipView;

    /**
     * Current data limit value; 0 while the switch is off.
     */
    private int dataLimit = 0;
    /**
     * Spinner position of the accepted limit, persisted under PREF_DATA_LIMIT_POS_N on pause.
     */
    private int currentListChoose = 0;
    /**
     * Limit choices as strings; in the default list, numeric values followed by a final "Edit"
     * item.
     */
    private ArrayList<String> mDataLimitRange = new ArrayList<String>(0);
    private WifiApManager mWifiMng;

    /**
     * Key names in the APP_PREFERENCES file. The session keys are written in onPause and read in
     * onResume, startSession and the end-session paths.
     */
    public static final String APP_PREFERENCES = "MobWifiPrefs";
    public static final String PREF_STATUS = "MobWifiStatus";
    public static final String PREF_PASSWORD = "MobWifiPassword";
    public static final String PREF_START_TIME = "MobWifiTime";
    public static final String PREF_RATE_PER_100MB = "WobWifiRatePer100MB";
    public static final String PREF_SSID = "MobWifiSSID";
    public static final String PREF_START_DATA = "MobWifiData";
    public static final String PREF_APP_USAGE = "MobWifiAppUsage";
    public static final String PREF_NEW_SSID = "MobWifiNewSSID";
    public static final String PREF_NEW_PASSWORD = "MobWifiNewPassword";
    public static final String PREF_CONNECTED_USERS = "MobWifiConnectedUsers";
    public static final String PREF_SWCDATALIMIT_STATE = "SwcDataLimitState";
    public static final String PREF_TOTAL_TURN_ON_WIFI = "totalturnonwifi";
    public static final String PREF_CURRENT_CB_WIFIPASS_STATE = "currentcbwifipasssate";
    public static final String PREF_DATA_LIMIT_POS_N = "DataLimitPos";
    /**
     * Request code for the settings screens opened by initialPermission.
     */
    private static final int REQUEST_CODE_ASK_PERMISSION = 0;
    /**
     * Key-management bit set in place of KeyMgmt.WPA_PSK on Android N and later.
     */
    private static final int WPA2_PSK_INDEX = 4;

    /**
     * Time of the last pause in ms, used to decide whether a resumed ad is stale.
     */
    private long pauseAt;
    /**
     * One minute in ms.
     */
    private static final int NEW_AD_PERIOD = 1000 * 60;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before setupAds and ButterKnife.bind look views up.
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        setupAds();
        // Must run before the removeCallbacks calls below, which need the handler and runnables it
        // creates.
        initialData();
        // Every @BindView field is null until this line runs.
        ButterKnife.bind(this);
        mWifiMng = WifiApManager.getInstance(this);
        // The spinner stays hidden until the limit switch is turned on.
        spnStatistic.setVisibility(View.GONE);
        // Uses the bound spinner, so it has to come after bind.
        generateSpinnerItem();
        // Clears any pending timer or polling posts and stops client scanning in the access-point
        // manager.
        mHandler.removeCallbacks(mTimerRunnable);
        mHandler.removeCallbacks(mEnableWifiApRunnable);
        mWifiMng.stopScanReachableClient();
        // This network-status receiver stays registered until onDestroy.
        registerReceiver(mMobWifiNetwork, new IntentFilter("MobWifiNetwork"));
        currentCheckboxWifiHotspotPassWordState = PreferenceHelper.getWifiPassWordState();

        MobWifiApplication application = (MobWifiApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Lets the analytics tracker attach the advertising id to its hits.
        mTracker.enableAdvertisingIdCollection(true);
        showTooltipInfo();
        // Tapping the info icon shows the tooltip again; it also appears once on every create.
        ivTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltipInfo();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Intent intent;
        // Each menu item opens its own screen. Unknown ids fall through to the superclass, whose
        // result is returned.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_statistics:
                intent = new Intent(this, StatisticsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_history:
                intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        // pauseAt is stamped only while an ad view exists, matching the check in onResume.
        if (mAdView != null) {
            mAdView.pause();
            pauseAt = System.currentTimeMillis();
        }
        super.onPause();
        Log.d("HotspotLog", "onPause");
        int mobileApSt = mWifiMng.getWifiApState();
        // If the session is marked on but the access point is still enabling or already disabled,
        // the byte baseline, start time and client list are reset to the current moment before
        // being saved.
        if ((mobileApSt == WifiApManager.WIFI_AP_STATE_ENABLING || mobileApSt == WifiApManager.WIFI_AP_STATE_DISABLED) && mHotspotStatus) {
            mStartData = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            mStartTime = System.currentTimeMillis();
            mClients = new ArrayList<WifiApManager.Client>();
        }
        // Timer and polling stop while paused. onResume restarts the timer from the saved start
        // time.
        mHandler.removeCallbacks(mTimerRunnable);
        mHandler.removeCallbacks(mEnableWifiApRunnable);
        mWifiMng.stopScanReachableClient();
        // Clients are stored as JSON and read back with the same TypeToken in onResume and the
        // end-session paths.
        Gson gson = new Gson();
        String json = gson.toJson(mClients);
        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Every value onResume needs to resume a session is written here; apply commits the edit
        // asynchronously.
        editor.putBoolean(PREF_STATUS, mHotspotStatus);
        editor.putString(PREF_PASSWORD, mPassword);
        editor.putString(PREF_SSID, mSsid);
        editor.putLong(PREF_START_DATA, mStartData);
        editor.putLong(PREF_START_TIME, mStartTime);
        editor.putString(PREF_CONNECTED_USERS, json);
        editor.putBoolean(PREF_CURRENT_CB_WIFIPASS_STATE, currentCheckboxWifiHotspotPassWordState);
        editor.apply();
        Log.d("HotspotLog", "On Pause: Start Data = " + mStartData + " Start Time = " + mStartTime);
        // onResume can return early before registering this receiver. Unregistering then throws
        // IllegalArgumentException, which is only logged.
        try {
            unregisterReceiver(mMessageReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("Unregistering receiver", e.toString());
        }
        // The spinner position survives pauses through preferences.
        saveCurrentChoose(currentListChoose);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is resumed. If the pause lasted more than NEW_AD_PERIOD (60,000 ms), a fresh ad
        // is also loaded.
        if (mAdView != null) {
            mAdView.resume();
            long currentTime = System.currentTimeMillis();
            if ((currentTime - pauseAt) > NEW_AD_PERIOD)
                loadNewAd();
        }
        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        mTracker.setScreenName("Dashboard");
        // The screen view carries three custom dimensions: currency symbol, data limit, and rate
        // per 100 (default 1).
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, PreferenceHelper.getCurrencySymbol())
                .setCustomDimension(2, String.valueOf(PreferenceHelper.getDataLimitVal()))
                .setCustomDimension(3, String.valueOf(preferences.getFloat(PREF_RATE_PER_100MB, 1)))
                .build());

        tvRatePer100mbSymbol.setText(PreferenceHelper.getCurrencySymbol());
        tvTotalCostSymbol.setText(PreferenceHelper.getCurrencySymbol());

        // The current access-point configuration supplies a fallback SSID and key when preferences
        // hold none; the configuration may be null.
        WifiConfiguration config = mWifiMng.getWifiApConfig();
        mRate = preferences.getFloat(PREF_RATE_PER_100MB, 1);
        tvRatePer100mb.setText(mRate + "");

        // PREF_STATUS records whether a session was running when the activity last paused.
        mHotspotStatus = preferences.getBoolean(PREF_STATUS, false);
        if (mHotspotStatus) {

            // Resuming a session restores its SSID, key, start time, byte baseline and clients.
            mPassword = preferences.getString(PREF_PASSWORD, (config != null) ? config.preSharedKey : null);
            mSsid = preferences.getString(PREF_SSID, (config != null) ? config.SSID : null);
            mStartData = preferences.getLong(PREF_START_DATA, 0);
            mStartTime = preferences.getLong(PREF_START_TIME, 0);
            // During a resumed session, Cancel on a mobile-data prompt ends it, unless a branch
            // below clears this flag.
            mCancelEndSession = true;
            Gson gson = new Gson();
            String json = preferences.getString(PREF_CONNECTED_USERS, null);
            // The client list is replaced only when one was saved; otherwise the current list is
            // kept.
            if (json != null) {
                Type type = new TypeToken<List<WifiApManager.Client>>() {
                }.getType();
                mClients = gson.fromJson(json, type);
            }
            int state = mWifiMng.getWifiApState();
            // The access point went down while the screen was away, so the session is closed and
            // recorded.
            if (state == WifiApManager.WIFI_AP_STATE_DISABLED) {
                finishSession();
            } else {
                // If the access point now runs with a key different from the saved one, the
                // session ends. The return skips the rest of resume, including registering the
                // usage receiver. A null configuration or key falls through to the resume branch.
                String password = (config != null) ? config.preSharedKey : null;
                if (password != null && !password.equals(mPassword)) {
                    finishSession();
                    return;
                } else {
                    Log.d("HotspotLog", "On resume: Start Data = " + mStartData + " Start Time = " + mStartTime);
                    // Still running under the saved key, so the on-state UI is restored.
                    ivHotspotToggle.setClickable(true);
                    ivHotspotToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dashboard_wifi_on));

                    // The status line reflects the password setting saved with the session, not
                    // the current preference.
                    currentCheckboxWifiHotspotPassWordState = preferences.getBoolean(PREF_CURRENT_CB_WIFIPASS_STATE, false);

                    String status;
                    if (!currentCheckboxWifiHotspotPassWordState) {
                        status = getResources().getString(R.string.password, mPassword);
                    } else {
                        status = getResources().getString(R.string.password_not_required);
                    }

                    tvHotspotStatus.setText(status);
                    tvHotspotStatus.setTextColor(ContextCompat.getColor(this, R.color.text_password_color));
                    pbHotspotToggle.setVisibility(View.INVISIBLE);

                    // As on the toggle, a missing mobile connection prompts the user, and clearing
                    // mCancelEndSession makes the first Cancel keep the session.
                    if (!mobileDataEnabled()) {
                        mCancelEndSession = false;
                        showMessageOkCancel("Turn on mobile data so that your MobWifi Hotspot will work.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDialogShow = false;
                                Intent i = new Intent();
                                i.setComponent(new ComponentName("com.android.settings",
                                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                                try {
                                    Log.d("MOBILEDATA", "start usage intent");
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                } catch (SecurityException e) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                        });

                    }
                    // Restarts the timer, which computes elapsed time from the restored
                    // mStartTime.
                    mHandler.postDelayed(mTimerRunnable, 500L);
                }
            }
        } else {
            // No session: show the SSID and key the next session would use, read from
            // PREF_NEW_SSID and PREF_NEW_PASSWORD as startSession does.
            mPassword = preferences.getString(PREF_NEW_PASSWORD, (config != null) ? config.preSharedKey : null);
            mSsid = preferences.getString(PREF_NEW_SSID, (config != null) ? config.SSID : null);
            currentCheckboxWifiHotspotPassWordState = PreferenceHelper.getWifiPassWordState();
        }

        // Not reached when a resumed session was ended for a key mismatch, because of the early
        // return above.
        tvHotspotName.setText(mSsid);

        // The stored limit list replaces the current one; an empty list is rebuilt with the
        // defaults.
        mDataLimitRange = PreferenceHelper.getListDataLimit();
        int size = mDataLimitRange.size();
        if (size <= 0) {
            createListDataLimit();

        }

        // The adapter keeps its old list until it is given the new one here.
        dataAdapter.update(mDataLimitRange);

        // Usage broadcasts are handled from here until onPause.
        registerReceiver(mMessageReceiver, new IntentFilter("DataUsageUpdate"));
        // The saved position defaults to the second-last entry and is clamped to [0, size - 2], so
        // the last entry, the "Edit" item in the default list, is never the accepted limit. With
        // six entries, a stored 5 becomes 4 and -1 becomes 0.
        currentListChoose = getPreviousChoosePos();
        if (currentListChoose < 0) {
            currentListChoose = 0;
        } else if (currentListChoose >= mDataLimitRange.size() - 1) {
            currentListChoose = mDataLimitRange.size() - 2;
        }
        // Restoring the switch can fire setSwplimitdataClick, which may change currentListChoose
        // before the spinner selection is set below.
        swplimitdata.setChecked(getSwcState());
        spnStatistic.setSelection(currentListChoose);
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        // Any exception while unregistering is only printed.
        try {
            unregisterReceiver(mMobWifiNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the ads SDK with the app's ad id, finds the banner and loads the first ad; the
     * content view must already be set.
     */
    private void setupAds() {
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id));
        mAdView = findViewById(R.id.adView);
        loadNewAd();
    }

    /**
     * Each call issues a new request with default settings.
     */
    private void loadNewAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Resets per-activity session state and builds the three callbacks that depend on it. It is
     * called once from onCreate, before the views are bound.
     */
    private void initialData() {
        mHotspotStatus = false;
        mHandler = new Handler();
        mStartData = 0;
        mStartTime = 0;
        mPassword = null;
        mClients = new ArrayList<WifiApManager.Client>(0);

        // Redraws the elapsed time every 500 ms from mStartTime until it is removed from the
        // handler.
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                mUsageTime = System.currentTimeMillis() - mStartTime;
                // Breaks elapsed ms into h/m/s. For example, 3,725,000 ms gives x = 3725, so
                // second = 5; then x = 62 gives minute = 2, and hour = 1.
                long x = mUsageTime / 1000;
                long second = x % 60;
                x /= 60;
                long minute = x % 60;
                x /= 60;
                long hour = x;

                tvSecondUsage.setText(String.valueOf(second));

                // The hour field appears only once an hour has passed; finishSession hides it
                // again.
                if (hour > 0) {
                    tvHourUsage.setVisibility(View.VISIBLE);
                    tvHourLabel.setVisibility(View.VISIBLE);
                    tvHourUsage.setText(String.valueOf(hour));
                }
                tvMinuteUsage.setText(String.valueOf(minute));

                // Re-posts itself, so it keeps running until one of the removeCallbacks calls for
                // it.
                mHandler.postDelayed(mTimerRunnable, 500L);
            }
        };

        // Polls every 500 ms after startSession until the access point reports enabled, then
        // starts the session clock.
        mEnableWifiApRunnable = new Runnable() {
            @Override
            public void run() {
                if (mWifiMng.getWifiApState() == WifiApManager.WIFI_AP_STATE_ENABLED) {
                    ivHotspotToggle.setClickable(true);
                    ivHotspotToggle.setImageDrawable(ContextCompat.getDrawable(DashboardActivity.this, R.drawable.ic_dashboard_wifi_on));

                    String status;
                    if (PreferenceHelper.getWifiPassWordState()) {
                        status = getResources().getString(R.string.password_not_required);
                    } else {
                        status = getResources().getString(R.string.password, mPassword);
                    }
                    tvHotspotStatus.setText(status);
                    tvHotspotStatus.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.text_password_color));
                    pbHotspotToggle.setVisibility(View.INVISIBLE);
                    // The byte baseline and start time are taken only once the access point is up,
                    // so time spent enabling is not counted.
                    mStartData = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                    mStartTime = System.currentTimeMillis();
                    mClients = new ArrayList<WifiApManager.Client>(0);
                    Log.d("HotspotLog", "EnableWifiRunnable " + mStartData + "    " + mStartTime);
                    mHandler.postDelayed(mTimerRunnable, 500L);
                    // Drops any duplicate pending post of this poller.
                    mHandler.removeCallbacks(mEnableWifiApRunnable);
                } else {
                    // Not enabled yet: check again in 500 ms, with no limit on attempts.
                    mHandler.postDelayed(mEnableWifiApRunnable, 500L);
                }
            }
        };


        // Reacts only to the mobile-disabled status; other values of the status extra are ignored.
        mMobWifiNetwork = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects the broadcast to carry an extras bundle with an int "status".
                int apnStatus = intent.getExtras().getInt("status");
                switch (apnStatus) {
                    case NetworkUtil.MOBILE_DISABLED:
                        // Prompts only during a session, and only when no prompt is already open.
                        if (mHotspotStatus && !mDialogShow) {
                            showMessageOkCancel("Turn on mobile data so that your MobWifi Hotspot will work.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mDialogShow = false;
                                            Intent i = new Intent();
                                            i.setComponent(new ComponentName("com.android.settings",
                                                    "com.android.settings.Settings$DataUsageSummaryActivity"));
                                            try {
                                                Log.d("MOBILEDATA", "start usage intent");
                                                startActivity(i);
                                            } catch (ActivityNotFoundException e) {
                                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                                startActivity(intent);
                                            } catch (SecurityException e) {
                                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                                startActivity(intent);
                                            }

                                        }
                                    });
                        }
                        break;

                }
            }
        };
    }

    /**
     * Marks the session on at once and shows the turning-on state. The toggle stays unclickable
     * until the poller sees the access point enabled.
     */
    private void startSession() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Hotspot")
                .setAction("Turn on")
                .build());
        mHotspotStatus = true;
        ivHotspotToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dashboard_wifi_turning));
        ivHotspotToggle.setClickable(false);
        tvHotspotStatus.setText(R.string.hotspot_status_turning);
        tvHotspotStatus.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        pbHotspotToggle.setVisibility(View.VISIBLE);

        // SSID and key come from the new-SSID and new-password preferences, falling back to the
        // current access-point configuration.
        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        WifiConfiguration wc = mWifiMng.getWifiApConfig();
        mSsid = preferences.getString(PREF_NEW_SSID, (wc != null) ? wc.SSID : null);
        mPassword = preferences.getString(PREF_NEW_PASSWORD, (wc != null) ? wc.preSharedKey : null);
        // Needs mSsid and mPassword, which are set just above.
        initialHotspot();

        // The poller takes over from here and starts the timer once the access point is up.
        mHandler.postDelayed(mEnableWifiApRunnable, 500L);

        // Starts DataSessionIntentService alongside the hotspot.
        startService();

        // If no mobile-data prompt is open, Cancel on a later prompt ends the session at once; an
        // open prompt keeps its own setting.
        if (!mDialogShow) {
            mCancelEndSession = true;
        }

        clearAllNotification();
        // Counts sessions started, kept through PreferenceHelper.
        PreferenceHelper.setTotalTurnOnWifi(PreferenceHelper.getTotalTurnOnWifi() + 1);
    }

    /**
     * Ends the session. It turns the access point off, stops timers and scanning, prices the
     * usage, resets the on-screen counters, stores a Session in Realm and opens the completion
     * screen with the totals.
     */
    private void finishSession() {
        mWifiMng.setWifiApEnable(null, false);
        mHandler.removeCallbacks(mTimerRunnable);
        mHandler.removeCallbacks(mEnableWifiApRunnable);
        mWifiMng.stopScanReachableClient();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Hotspot")
                .setAction("Turn off")
                .build());
        // The final usage comes from PreferenceHelper, not from the last broadcast, and is reset
        // to 0 there at the end.
        mUsageData = PreferenceHelper.getDataUsage();

        // Anything under 1 counts as no usage.
        if (mUsageData < 1) {
            mUsageData = 0;
        }
        // Elapsed time is measured from the start time set by the poller or restored in onResume.
        mUsageTime = System.currentTimeMillis() - mStartTime;

        // Usage is rounded up before pricing, while the stored usage keeps its fraction. For
        // example, 12.3 units at rate 2.0 become 13 * 0.02 = 0.26.
        float ceilUsageData = (float) Math.ceil(mUsageData);
        mTotalCost = (mRate / 100.0F) * ceilUsageData;
        mHotspotStatus = false;
        mCancelEndSession = false;
        ivHotspotToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dashboard_wifi_off));
        tvHotspotStatus.setText(R.string.hotspot_status_off);
        tvHotspotStatus.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        mPassword = null;
        tvConnectedUsers.setText(String.valueOf(0));
        tvCost.setText(String.valueOf(0));
        tvDataUsage.setText(String.valueOf(0));
        tvHourUsage.setText(String.valueOf(0));
        tvHourLabel.setVisibility(View.GONE);
        tvHourUsage.setVisibility(View.GONE);
        tvMinuteUsage.setText(String.valueOf(0));
        tvSecondUsage.setText(String.valueOf(0));

        // The session record is written in one Realm transaction with the next incremental id, and
        // the instance is closed right after.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Session session = new Session(RealmUtil.getIncrementalId(Session.class));
        session.setStartTime(new Date(mStartTime));
        session.setEndTime(new Date(System.currentTimeMillis()));
        session.setUsageData(mUsageData);
        session.setCost(mTotalCost);

        realm.copyToRealmOrUpdate(session);
        realm.commitTransaction();
        realm.close();

        Intent intent = new Intent(this, CompletedActivity.class);
        // The user-count extra is added only when a client list was loaded.
        if (mClients != null) {
            intent.putExtra("connected_users", mClients.size());
            Log.d("HOTSPOTLOG", "Clients = " + mClients.size());
        }
        intent.putExtra("data_usage", mUsageData);
        intent.putExtra("time_usage", mUsageTime);
        intent.putExtra("total_cost", mTotalCost);

        // The completion screen receives the totals computed above before they are reset.
        startActivity(intent);
        clearAllNotification();
        // Both the stored usage and the field are zeroed, so the next session starts from nothing.
        PreferenceHelper.setDataUsage(0);
        mUsageData = 0;

    }


    /**
     * Builds the access-point configuration from mSsid and mPassword and enables the access point
     * with it.
     */
    private void initialHotspot() {

        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = mSsid;
        // Both bit sets are cleared so that only the bits chosen below apply.
        wc.allowedKeyManagement.clear();
        wc.allowedAuthAlgorithms.clear();
        // With the password-free preference set, the network is open and has no key.
        if (PreferenceHelper.getWifiPassWordState()) {
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            if (mPassword == null) {
                // Neither a saved key nor one in the hotspot's config: a random key for this
                // hotspot, which the status line then shows.
                mPassword = String.format(Locale.US, "%016x", new SecureRandom().nextLong());
            }
            // WPA2 (RSN), with both TKIP and CCMP allowed for group and pairwise ciphers.
            wc.preSharedKey = mPassword;
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            // Before Android N the standard WPA_PSK bit is used; from N on, the bit at
            // WPA2_PSK_INDEX is set instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else {
                wc.allowedKeyManagement.set(WPA2_PSK_INDEX);
            }
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        }
        mWifiMng.setWifiApEnable(wc, true);
    }

    /**
     * Returns true only when the app may change system settings. On Android M and later without
     * that permission, it opens the screen to grant it and returns false, so the caller does
     * nothing more.
     */
    private boolean initialPermission() {
        boolean writable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                PackageManager pm = getPackageManager();
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // Targets this app's own entry in the write-settings screen.
                i.setData(Uri.parse("package:" + getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no activity handles that screen, the general settings screen opens instead.
                if (i.resolveActivity(pm) != null)
                    startActivityForResult(i, REQUEST_CODE_ASK_PERMISSION);
                else {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSION);
                }
                writable = false;
            }
        }
        return writable;
    }

    /**
     * True only if there is an active network and it is of the mobile type. An active Wi-Fi
     * connection or no connection returns false.
     */
    private boolean mobileDataEnabled() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = connMgr.getActiveNetworkInfo();
        return mobileNetwork != null && mobileNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }


    /**
     * Shows a prompt whose OK runs okListener and whose Cancel is handled here. mDialogShow is set
     * while the prompt is open, and every button handler in this class clears it.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {

        mDialogShow = true;
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogShow = false;

                        // Cancel with a session running: after a prompt that cleared
                        // mCancelEndSession, the first Cancel only re-arms it and the next ends
                        // the session.
                        if (mHotspotStatus) {
                            if (mCancelEndSession) {
                                finishSession();
                            } else {
                                mCancelEndSession = true;
                            }
                        }
                    }
                }).create().show();
    }

    /**
     * Parses the entry at pos, so pos must point at a numeric entry; a label such as "Edit" throws
     * NumberFormatException.
     */
    private int getDataLimitValFromPos(int pos) {

        return Integer.parseInt(mDataLimitRange.get(pos));
    }

    /**
     * Creates the adapter over the current list and the selection handler. The "Edit" item opens
     * the limit editor; any other item sets the limit.
     */
    private void generateSpinnerItem() {
        dataAdapter = new DataLimitSpinerAdapter(this, mDataLimitRange);
        spnStatistic.setAdapter(dataAdapter);
        spnStatistic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Case-insensitive match on the "Edit" label.
                if (mDataLimitRange.get(position).equalsIgnoreCase("Edit")) {
                    Intent settingsActivity = new Intent(DashboardActivity.this, SettingActivity.class);
                    settingsActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    settingsActivity.putExtra("action", "edit_data_limit");
                    startActivity(settingsActivity);
                } else {
                    // A limit is accepted only if it is above current usage; otherwise the spinner
                    // moves back to the last accepted position. With usage 120, picking "100"
                    // snaps back, while "150" becomes the new choice.
                    dataLimit = getDataLimitValFromPos(position);


                    if (mUsageData < dataLimit) {
                        currentListChoose = position;
                    } else {
                        spnStatistic.setSelection(currentListChoose);
                    }
                    // The picked value is saved in either case.
                    PreferenceHelper.setDataLimitVal(dataLimit);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void saveCurrentChoose(int choice) {
        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_DATA_LIMIT_POS_N, choice);
        editor.apply();
    }

    /**
     * Falls back to the second-last entry when no position has been saved; onResume clamps the
     * result.
     */
    private int getPreviousChoosePos() {
        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        return preferences.getInt(PREF_DATA_LIMIT_POS_N, mDataLimitRange.size() - 2);
    }

    private void saveSwcState(boolean isOn) {
        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_SWCDATALIMIT_STATE, isOn);
        editor.apply();
    }

    /**
     * Switch state for the data limit, defaulting to off.
     */
    private boolean getSwcState() {
        SharedPreferences preferences = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        return preferences.getBoolean(PREF_SWCDATALIMIT_STATE, false);
    }

    // Start DataSessionIntentService
    public void startService() {
        // Started through the base context; called from startSession right after the access point
        // is asked to turn on.
        Intent intent = new Intent(getBaseContext(), DataSessionIntentService.class);
        startService(intent);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The resource must be a TransitionDrawable, or the cast below fails. The bar runs forward
     * over 300 ms with white text and icons; after 1300 ms it reverses over 300 ms and the normal
     * colors and icons return.
     */
    private void flashConnectedUserBar(int id) {
        cvConnectedUsers.setBackgroundResource(id);

        final TransitionDrawable transitionDrawable =
                (TransitionDrawable) cvConnectedUsers.getBackground();
        transitionDrawable.startTransition(300);
        tvConnectedUsers.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        tvConnectedUsersTitle.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        ivConnectedUsersIcon.setImageResource(R.drawable.ic_dashboard_users_white);
        ivTooltip.setImageResource(R.drawable.ico_info_white);
        // A new main-thread handler schedules the restore step.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                transitionDrawable.reverseTransition(300);
                tvConnectedUsers.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.colorConnectedUsersNumber));
                tvConnectedUsersTitle.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.text_password_color));
                ivConnectedUsersIcon.setImageResource(R.drawable.ic_dashboard_users);
                ivTooltip.setImageResource(R.drawable.ico_info_gray);
            }
        }, 1300);
    }

    private void clearAllNotification() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted.
        nMgr.cancelAll();
    }

    /**
     * Resets the list to five values plus a final "Edit" item and saves it through
     * PreferenceHelper. Callers must hand the list to the adapter afterwards.
     */
    private void createListDataLimit() {
        mDataLimitRange.clear();
        mDataLimitRange.add("50");
        mDataLimitRange.add("100");
        mDataLimitRange.add("150");
        mDataLimitRange.add("200");
        mDataLimitRange.add("250");
        mDataLimitRange.add("Edit");
        PreferenceHelper.saveListDataLimit(mDataLimitRange);
    }

    private void showSessionEndedNotification() {
        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        // One-shot pending intent that reopens this screen. Cancel-current replaces any earlier
        // intent with the same request code.
        PendingIntent intent = PendingIntent.getActivity(this, 1133, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        // Uses the default notification sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ico_notification)
                        .setContentTitle("MobWifi")
                        .setContentText("Data Session is stopped!!!")
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setContentIntent(intent);
        Notification notification = builder.build();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared first, and the fixed id makes a repeat replace this
        // one.
        mNotificationManager.cancelAll();
        mNotificationManager.notify(1133, notification);
    }

    /**
     * Shows the connected-users tip above the info icon. It is dismissed after 3000 ms unless it
     * was already dismissed or the activity is finishing.
     */
    private void showTooltipInfo() {
        mTooltipView = new SimpleTooltip.Builder(this)
                .anchorView(ivTooltip)
                .gravity(Gravity.TOP)
                .text(R.string.tip)
                .margin(R.dimen.tooltip_margin)
                .padding(R.dimen.tooltip_padding_zero)
                .contentView(R.layout.connected_user_tooltip, R.id.tv_connected_users_tooltip)
                .arrowColor(ContextCompat.getColor(DashboardActivity.this, R.color.app_color_christi))
                .maxWidth(R.dimen.tooltip_max_width)
                .animated(true)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                       // Nulling here lets the delayed dismiss skip a tooltip the user already
                       // closed.
                       mTooltipView = null;
                    }
                })
                .build();
        mTooltipView.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (mTooltipView != null && !DashboardActivity.this.isFinishing()) {
                   mTooltipView.dismiss();
                }
            }
        }, 3000);
    }
}
