/*
 * Runs a hotspot data session as a started, sticky foreground service. onCreate builds a repeating
 * runnable and registers a hotspot-state receiver, and onStartCommand starts the runnable once.
 * Each tick estimates the hotspot traffic from TrafficStats counters, ends the session when a
 * nonzero limit is passed, and otherwise scans for reachable clients. It then publishes the user
 * count and usage as a local broadcast, a foreground notification, a stored preference and a JSON
 * client list. The session ends either at the limit or when the hotspot is reported disabled. Both
 * paths go through resetAllThings and stopSelf, and onDestroy posts a separate end notice.
 */
package fensavel.com.mobwifi.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.activities.DashboardActivity;
import fensavel.com.mobwifi.utils.PreferenceHelper;
import fensavel.com.mobwifi.utils.WifiApManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataSessionService extends Service {

    private final static String WIFI_AP_STATE_CHANGED_ACTION
            = "android.net.wifi.WIFI_AP_STATE_CHANGED";// We have taken this action from android wifi.wifimanager

    private int dataLimit;
    private boolean isRunning; // set once the periodic usage check has started
    /**
     * Created in onCreate, so it binds to the looper of the thread running onCreate, and the
     * runnable executes there.
     */
    private Handler mHandler;
    private Runnable runnable;
    private BroadcastReceiver wifiHotSpotStateReceiver;
    /**
     * Per-uid baseline of received plus sent bytes, recorded the first time each uid is seen, so
     * later ticks subtract it to get per-app traffic for this session.
     */
    private HashMap<Integer, Long> mAppUsages;
    /**
     * Device-wide byte baseline; 0 means not yet taken, and calculateHotspotUsage then fills it on
     * its next call.
     */
    private long mStartData;
    /**
     * Counts reachable-client callbacks within one scan; it is zeroed after each onComplete so
     * each tick reports its own count.
     */
    private int mUserCounter;
    /**
     * Distinct clients seen over the whole life of this instance, kept in order of first sighting
     * by the list's contains check.
     */
    private List<WifiApManager.Client> mClients;

    public DataSessionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("vien", "onCreate");
        isRunning = false;
        mAppUsages = new HashMap<>();
        mClients = new ArrayList<>();
        mUserCounter = 0;
        // A flag set by onTaskRemoved means a stored baseline exists, so usage keeps counting from
        // the earlier start instead of restarting at zero.
        if (PreferenceHelper.getTaskClear()) {
            mStartData = PreferenceHelper.getStartData();
            PreferenceHelper.setTaskClear(false);
        } else {
            mStartData = 0;
        }
        mHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                isRunning = true;

                // Reads the current data limit
                dataLimit = PreferenceHelper.getDataLimitVal();
                Log.d("vien", "data limt " + dataLimit);
                // Now we check whether to end the session or not
                if (!(calculateDataUsage() <= dataLimit) && (dataLimit != 0)) {// If user specified limit is 0, then the session will only end when he switches off hotspot
                    sendMessageToActivity(0, 0, true);
                    resetAllThings();
                    stopForeground(true);
                    stopSelf();
                    WifiApManager.getInstance(DataSessionService.this).setWifiApEnable(null, false);
                    Log.d("vien", "Reach data limit!");
                } else {

                    WifiApManager.getInstance(DataSessionService.this).getReachableClients(300, new WifiApManager.ReachableClientListener() {

                        @Override
                        public void onReachableClient(final WifiApManager.Client c) {
                            mUserCounter++;
                            if (!mClients.contains(c)) {
                                mClients.add(c);
                                Log.d("USER", "Add client = " + c.hwAddr);
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Usage is recomputed after the scan rather than reused from the limit
                            // check, so the published figure reflects traffic up to the scan's
                            // end.
                            float currentDataUsage = calculateDataUsage();
                            PreferenceHelper.setDataUsage(currentDataUsage);
                            sendMessageToActivity(mUserCounter, currentDataUsage, false);
                            showNotification(mUserCounter, currentDataUsage);
                            saveConnectedClients();
                            mUserCounter = 0;
                        }
                    });
                }
                mHandler.postDelayed(this, 1000);// This will continue to run after that time.
            }
        };

        IntentFilter intentFilter = new IntentFilter(WIFI_AP_STATE_CHANGED_ACTION);

        wifiHotSpotStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                    int state = intent.getIntExtra("wifi_state", 0);
                    Log.d("vien", "state " + state);
                    // The receiver checks the current state from WifiApManager instead of the
                    // broadcast extra, and isRunning makes it ignore broadcasts that arrive before
                    // the first tick.
                    if (WifiApManager.WIFI_AP_STATE_DISABLED == WifiApManager.getInstance(DataSessionService.this).getWifiApState() && isRunning) {
                        Log.d("vien", "WifiManager.WIFI_STATE_DISABLED");
                        saveConnectedClients();
                        resetAllThings();
                        stopForeground(true);
                        stopSelf();
                        WifiApManager.getInstance(DataSessionService.this).setWifiApEnable(null, false);
                    }
                }
            }
        };
        this.registerReceiver(wifiHotSpotStateReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("vien", "onStartCommand");
        // Guards against posting a second copy of the runnable when the service receives another
        // start command while a session is already ticking.
        if (!isRunning) {
            mHandler.postDelayed(runnable, 500);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses id 1133, which differs from the foreground id 1122, so this notice is posted apart
        // from the foreground one that stopForeground(true) removes.
        serviceEndNotification("Data Session is stopped!!!");
        Log.d("vien", "onDestroy");
        resetAllThings();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("vien", "onTaskRemoved");
        // Saves the baseline and raises the flag so that a recreated instance resumes from this
        // point in onCreate.
        PreferenceHelper.setStartData(mStartData);
        PreferenceHelper.setTaskClear(true);
    }

    /*
    Used to send message to display to update the activity
     */
    private void sendMessageToActivity(int userCount, float data, boolean endSession) {
        Intent intent = new Intent("DataUsageUpdate");
        intent.putExtra("userCount", userCount);
        intent.putExtra("data", data);
        intent.putExtra("isEndsession", endSession);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this app get
        // the "DataUsageUpdate" action.
        LocalBroadcastManager.getInstance(DataSessionService.this).sendBroadcast(intent);
    }

    /*
    The core calculation is done here
     */
    public float calculateDataUsage() {
        // Converts bytes to megabytes of 10^6 bytes, then maps anything below 1 (including
        // negative estimates) to 0 and rounds up; 800,000 bytes gives 0 and 2,500,000 bytes gives
        // 2.5, then 3.
        float usageData = (float) calculateHotspotUsage() / (float) Math.pow(10, 6);
        if (usageData < 1)
            usageData = 0;
        float ceilUsageData = (float) Math.ceil(usageData);
        Log.d("vien", String.valueOf(ceilUsageData));
        return ceilUsageData;
    }

    /**
     * Estimates hotspot bytes as device traffic since mStartData minus per-app traffic since each
     * app's baseline, halved. With a device delta of 10,000,000 and an app delta of 4,000,000, it
     * returns 3,000,000.
     */
    private long calculateHotspotUsage() {
        long totalAppUsage = 0;
        List<Integer> uniqueUid = new ArrayList<>();
        try {
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo: packages) {
                int uid = packageInfo.uid;
                // Only uids from 0 to 1999 and from 10000 up are counted, and uniqueUid keeps apps
                // sharing a uid from being added twice in one pass.
                if (((uid >= 0) && (uid < 2000)) || (uid >= 10000)) {
                    if (!uniqueUid.contains(uid)) {
                        uniqueUid.add(uid);
                        long appUsage = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
                        // The first sighting of a uid only stores its baseline and adds nothing,
                        // so on the first tick the app total is 0 and the result is device delta
                        // over 2.
                        if (!mAppUsages.containsKey(uid)) {
                            mAppUsages.put(uid, appUsage);
                        } else {
                            long startAppUsage = mAppUsages.get(uid);
                            long curAppUsage = appUsage - startAppUsage;
                            if (curAppUsage > 0) {
                                Log.d("TESTWIFI", "uid = " + uid + " start = " + startAppUsage + " cur = " + curAppUsage);
                            }
                            totalAppUsage += curAppUsage;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // If listing packages fails, the app total keeps whatever was summed before the
            // failure and the device part is still computed.
            e.printStackTrace();
        }
        long totalMobileUsage = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        if (mStartData == 0) {
            mStartData = totalMobileUsage;
        }
        long curMobileUsage = totalMobileUsage - mStartData;
        Log.d("TESTWIFI", "===CurMobileUsage = " + curMobileUsage + " StartData = " + mStartData + " TotalUsage = " + totalMobileUsage);
        return ((curMobileUsage - totalAppUsage) / 2);
    }

    /*
This function makes sure that user is notified about the data session in the notification area.
Thus user will always know this even if he is using some other app.
 */
    private void showNotification(int userCount, float data) {
        String text;
        // Picks the singular string for zero or one user and the plural string otherwise; both are
        // formatted with the count and the usage.
        if (userCount <= 1) {
            text = String.format(getResources().getString(R.string.userconected_datausage), userCount, data);
        } else {
            text = String.format(getResources().getString(R.string.usersconected_datausage), userCount, data);
        }
        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        // FLAG_UPDATE_CURRENT reuses request code 1122 for every tick, so the tap action is
        // updated in place rather than duplicated.
        PendingIntent intent = PendingIntent.getActivity(this, 1122, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("MobWifi")
                .setContentText(text)
                .setContentIntent(intent)
                .build();
        // Calling startForeground on every tick with the same id replaces the displayed
        // notification with the latest count and usage.
        startForeground(1122, notification);
    }

    /*
    This will show a notification stating that the service is stopped
     */
    private void serviceEndNotification(String msg) {
        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        // One-shot and cancel-current give each end notice a fresh tap intent that opens the
        // dashboard once.
        PendingIntent intent = PendingIntent.getActivity(this, 1133, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("MobWifi")
                .setContentText(msg)
                .setSound(alarmSound)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .build();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1133, notification);
    }

    /**
     * Can run twice for one session, first from the limit or receiver path and again from
     * onDestroy, so removing callbacks must be harmless when none are pending.
     */
    private void resetAllThings() {
        mHandler.removeCallbacks(runnable);
        WifiApManager.getInstance(this).stopScanReachableClient();
        // Clears the stored baseline so a later session starts from fresh counters instead of
        // resuming this one.
        PreferenceHelper.setStartData(0);
        // Unregistering an already unregistered receiver throws IllegalArgumentException, which
        // the second call through onDestroy would hit; the catch absorbs it.
        try {
            unregisterReceiver(wifiHotSpotStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveConnectedClients() {
        Gson gson = new Gson();
        // Serializes the whole accumulated client list each time, overwriting the previous JSON
        // under the same key; apply writes asynchronously.
        String jsonClients = gson.toJson(mClients);
        SharedPreferences prefs = getSharedPreferences("MobWifiPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MobWifiConnectedUsers", jsonClients);
        editor.apply();
    }
}
