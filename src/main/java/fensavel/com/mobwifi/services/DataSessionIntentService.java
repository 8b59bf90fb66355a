package fensavel.com.mobwifi.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.activities.DashboardActivity;
import fensavel.com.mobwifi.utils.PreferenceHelper;
import fensavel.com.mobwifi.utils.WifiApManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DataSessionIntentService extends IntentService {

    /**
     * Broadcast action string for hotspot on/off changes; matched against the incoming intent
     * action in the receiver below.
     */
    private static final String WIFI_AP_STATE_CHANGED_ACTION
            = "android.net.wifi.WIFI_AP_STATE_CHANGED";// We have taken this action from android wifi.wifimanager

    /**
     * Id of the ongoing session notification; each showNotification call reuses it, so it replaces
     * the previous text rather than stacking.
     */
    private static final int NOTIFICATION_ID = 1111; // This is the notification identifier
    private int dataLimit;
    /**
     * Stays false until the first timer tick, so a hotspot-disabled broadcast arriving before the
     * check starts does not end the session.
     */
    private boolean isRunning; // set once the periodic usage check has started

    private BroadcastReceiver wifiHotSpotStateReceiver;
    /**
     * Per-UID byte counts taken the first time each UID is seen; later readings are measured
     * against these baselines.
     */
    private HashMap<Integer, Long> mAppUsages;
    private WifiApManager mWifiMng;
    private long mStartData;
    /**
     * Counts every reachable-client callback in one scan, repeats included; reset to 0 when the
     * scan completes.
     */
    private int mUserCounter;
    /**
     * Copy-on-write list because clients are added from scan callbacks while saveConnectedClients
     * may serialize it from another thread.
     */
    private CopyOnWriteArrayList<WifiApManager.Client> mClients;

    public DataSessionIntentService() {
        super("DataSessionIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread; the timer and receiver set up here keep working
        // after this call returns.
        startCheckingUsageData();
    }

    /*
    Starts the periodic data usage check for the hotspot session
     */
    private void startCheckingUsageData() {

        // Sends the initial values to the activity
        sendMessageToActivity(0, 0, false);

        // Notifies the user about data session
        showNotification(0, 0);

        // We initialize a timer to periodically check the data usage
        final Timer timer = new Timer();

        // Initialize the intentfilter with the broadcast it needs to listen
        IntentFilter intentFilter = new IntentFilter(WIFI_AP_STATE_CHANGED_ACTION);

        // Initialize the broadcast receiver to listen for changes in the wifi hotspot state
        wifiHotSpotStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                    // Only logged; the decision below reads the current state from the manager
                    // instead of this extra.
                    int state = intent.getIntExtra("wifi_state", 0);
                    Log.d("vien" , "state " + state);
                    // Ends the session only when the hotspot is now off and the periodic check has
                    // already started.
                    if (WifiApManager.WIFI_AP_STATE_DISABLED == mWifiMng.getWifiApState() && isRunning) {
                        Log.d("vien" , "WifiManager.WIFI_STATE_DISABLED");
                        // If wifi hotspot is switched off we cancel the timers and end the session
                        showSessionEndedNotification();
                        // cancel stops future ticks; purge drops the cancelled task from the timer
                        // queue.
                        timer.cancel();
                        timer.purge();
                        // Saved before resetAllThings so the client list from this session is
                        // kept.
                        saveConnectedClients();
                        resetAllThings();
                        mWifiMng.setWifiApEnable(null, false);
                    }
                }
            }
        };

        // Now register the WifiHotspotbroadcastReceiver
        getApplicationContext().registerReceiver(wifiHotSpotStateReceiver, intentFilter);

        // We will now start the timer. In each interval we check the data limit
        // and do the data calculation.

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Set on every tick, which also arms the hotspot-off handling in the receiver.
                isRunning = true;

                // Reads the current data limit
                dataLimit = PreferenceHelper.getDataLimitVal();
                Log.d("vien" , "data limt " + dataLimit);
                // Now we check whether to end the session or not
                if ((calculateDataUsage() < dataLimit) || (dataLimit == 0)) {// If user specified limit is 0, then the session will only end when he switches off hotspot

                    // Scans for reachable clients with a 300 value passed to the manager; results
                    // arrive through the listener below.
                    mWifiMng.getReachableClients(300, new WifiApManager.ReachableClientListener() {

                        @Override
                        public void onReachableClient(final WifiApManager.Client c) {
                            // Counts every reachable client in this scan, while mClients keeps
                            // each client once across scans.
                            mUserCounter++;
                            if (!mClients.contains(c)) {
                                mClients.add(c);
                                Log.d("USER", "Add client = " + c.hwAddr);
                            }
                        }

                        @Override
                        public void onComplete() {
                            int numbOfConnectedUser = mUserCounter;
                            // Reset before the next tick's scan starts counting again.
                            mUserCounter = 0;
                            float currentDataUsage = calculateDataUsage();
                            PreferenceHelper.setDataUsage(currentDataUsage);
                            showNotification(numbOfConnectedUser, currentDataUsage);
                            sendMessageToActivity(numbOfConnectedUser, currentDataUsage, false);
                            saveConnectedClients();
                        }
                    });
                } else {
                    // Stores the limit itself as the final usage, so the shown figure never
                    // exceeds the limit.
                    PreferenceHelper.setDataUsage(dataLimit);
                    // resetAllThings unregisters the receiver before the hotspot goes off, so the
                    // receiver never shows the end notice for this session: it is shown here.
                    showSessionEndedNotification();
                    timer.cancel();
                    timer.purge();
                    resetAllThings();
                    mWifiMng.setWifiApEnable(null, false);
                    // endSession true tells the activity the limit was reached.
                    sendMessageToActivity(0, 0, true);
                    Log.d("vien" , "Reach data limit!");
                }
            }
        }, 500, 500);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWifiMng = WifiApManager.getInstance(this);
        Log.d("vien" , "onCreate");
        isRunning = false;
        mAppUsages = new HashMap<>();
        mClients = new CopyOnWriteArrayList<>();
        mUserCounter = 0;
        // When the task was removed earlier, the saved baseline is restored so usage keeps
        // counting from the original session start instead of from now.
        if (PreferenceHelper.getTaskClear()) {
            mStartData = PreferenceHelper.getStartData();
            // Consumed once; a later fresh start begins a new baseline.
            PreferenceHelper.setTaskClear(false);
        } else {
            // 0 means no baseline yet; calculateHotspotUsage takes the current total on its first
            // call.
            mStartData = 0;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("vien" , "onTaskRemoved");
        // Persists the baseline and marks it for pickup by the next onCreate.
        PreferenceHelper.setStartData(mStartData);
        PreferenceHelper.setTaskClear(true);
    }

    /*
    Used to send message to display to update the activity
     */
    private void sendMessageToActivity(int userCount, float data, boolean endSession) {
        // Broadcast sent through the system with action DataUsageUpdate; the extra keys must match
        // what the receiving activity reads.
        Intent intent = new Intent("DataUsageUpdate");
        intent.putExtra("userCount", userCount);
        intent.putExtra("data", data);
        intent.putExtra("isEndsession", endSession);
        sendBroadcast(intent);
    }

    /*
    The core calculation is done here
     */
    public float calculateDataUsage() {
        // Converts bytes to MiB (1048576 bytes). Values under 1 become 0, others are rounded up:
        // 3,500,000 bytes is about 3.34 and is reported as 4.
        float usageData = (float)calculateHotspotUsage() / 1048576f;
        if (usageData < 1)
            usageData = 0;
        float ceilUsageData = (float)Math.ceil(usageData);
        Log.d("vien" , String.valueOf(ceilUsageData));
        return ceilUsageData;
    }

    private long calculateHotspotUsage() {
        long totalAppUsage = 0;
        List<Integer> uniqueUid = new ArrayList<Integer>();
        try {
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo: packages) {
                int uid = packageInfo.uid;
                // Counts UIDs 0 to 1999 and 10000 and up; UIDs 2000 to 9999 are skipped.
                if (((uid >= 0) && (uid < 2000)) || (uid >= 10000)) {
                    // Several packages can share one UID; each UID is counted once per call so its
                    // bytes are not added twice.
                    if (!uniqueUid.contains(uid)) {
                        uniqueUid.add(uid);
                        long appUsage = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
                        if (!mAppUsages.containsKey(uid)) {
                            // First sight of a UID only records its baseline and adds nothing this
                            // round.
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
            e.printStackTrace();
        }
        long totalMobileUsage = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        // The first call takes the current device total as the session start.
        if (mStartData == 0) {
            mStartData = totalMobileUsage;
        }
        long curMobileUsage = totalMobileUsage - mStartData;
        Log.d("TESTWIFI", "===CurMobileUsage = " + curMobileUsage + " StartData = " + mStartData + " TotalUsage = " + totalMobileUsage);
        // Result is half of (device traffic since start minus app traffic since their baselines).
        // Example: device up by 10,000,000 bytes, apps up by 2,000,000, returns 4,000,000.
        return ((curMobileUsage - totalAppUsage) / 2);
    }
    /*
    We reset everything here
    We stop the client scan, clear the start data and unregister the receiver
     */
    private void resetAllThings() {
        mWifiMng.stopScanReachableClient();
        PreferenceHelper.setStartData(0);
        try {
            // The catch covers the case where the receiver is no longer registered.
            getApplicationContext().unregisterReceiver(wifiHotSpotStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    This function makes sure that user is notified about the data session in the notification area.
    Thus user will always know this even if he is using some other app.
     */
    private void showNotification(int userCount, float data) {
        String text;
        // Singular string for 0 or 1 users, plural string for more; both get the count and the
        // usage.
        if (userCount <= 1) {
            text = String.format(getResources().getString(R.string.userconected_datausage), userCount, data);
        } else {
            text = String.format(getResources().getString(R.string.usersconected_datausage), userCount, data);
        }
        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        // FLAG_UPDATE_CURRENT keeps one pending intent under request code 1122 and refreshes it on
        // each update.
        PendingIntent intent = PendingIntent.getActivity(this, 1122, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ico_notification)
                    .setContentTitle("MobWifi")
                    .setContentText(text)
                    .setContentIntent(intent)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    This will send notification to user that the data session ended
     */

    private void showSessionEndedNotification() {

        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        // One-shot and replacing any earlier pending intent under 1133, so each end notice carries
        // a fresh intent.
        PendingIntent intent = PendingIntent.getActivity(this, 1133, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification n = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ico_notification)
                .setContentTitle("MobWifi")
                .setContentText("Data Session is stopped!!!")
                .setSound(alarmSound)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .build();

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the ongoing session notification before showing the end notice under id 1133.
        mNotificationManager.cancelAll();
        mNotificationManager.notify(1133, n);
    }

    private void saveConnectedClients() {
        Gson gson = new Gson();
        String jsonClients = gson.toJson(mClients);
        SharedPreferences prefs = getSharedPreferences("MobWifiPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites the stored list each time with the full set of clients seen this session, as
        // JSON.
        editor.putString("MobWifiConnectedUsers", jsonClients);
        editor.apply();
    }
}
