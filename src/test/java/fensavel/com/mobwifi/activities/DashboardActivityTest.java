/*
 * Exercises the dashboard against the hotspot radio that Phone installs, with the traffic counters
 * set to 1 MiB received and 1 MiB sent at the start. turnOn clicks the toggle and waits for the
 * password status line. runSession then starts the data-session service by hand and raises the
 * counters, and the service's reports reach the dashboard as broadcasts. Most checks wait on the
 * main looper through Phone.runUntil, because updates arrive through posted work and timers.
 */
package fensavel.com.mobwifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;
import android.net.TrafficStats;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import device.HotspotRadio;
import fensavel.com.mobwifi.Phone;
import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.models.Session;
import fensavel.com.mobwifi.services.DataSessionIntentService;
import fensavel.com.mobwifi.utils.PreferenceHelper;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * One mebibyte in bytes; for example, 2 * MIB each way is shown on the dashboard as 2 MB.
     */
    private static final int MIB = 1048576;
    private static final String MOBILE_DATA_MESSAGE = "Turn on mobile data so that your MobWifi Hotspot will work.";
    private HotspotRadio radio;
    private Application app;

    @Before
    public void setUp() {
        radio = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        // These are the baseline totals. runSession sets higher totals, and only the rise counts
        // as session use.
        ShadowTrafficStats.setTotalRxBytes(MIB);
        ShadowTrafficStats.setTotalTxBytes(MIB);
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void hotspotOff() {
        // Ends a session's service, whose timer would otherwise outlive the test.
        radio.setWifiApEnabled(null, false);
        // Gives the service's timer time to see that the hotspot is off and to stop.
        Phone.runUntil(600, () -> false);
    }

    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DashboardActivity turnOn(ActivityController<DashboardActivity> controller) {
        DashboardActivity activity = controller.get();
        activity.findViewById(R.id.iv_hotspot_toggle).performClick();
        // Waits up to 3 s for the status to start with "Password", which a keyed hotspot shows. An
        // open hotspot shows another text, so its test clicks the toggle directly.
        assertTrue(Phone.runUntil(3000, () -> text(activity, R.id.tv_hotspot_status).startsWith("Password")));
        return activity;
    }

    /**
     * Starts the service that the dashboard asked for, as the phone would, and waits for its
     * first count of the connected users; then the hotspot's clients use rx and tx bytes.
     */
    private void runSession(DashboardActivity activity, int rx, int tx) {
        // Intents without a component are skipped, and the last matching start wins.
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(DataSessionIntentService.class.getName())) {
                started = intent;
            }
        }
        // handleIntent runs the service's work, which keeps reporting through its timer. The wait
        // below holds until the first user count reaches the dashboard.
        Robolectric.buildIntentService(DataSessionIntentService.class, started).create().handleIntent();
        assertTrue(Phone.runUntil(3000, () -> text(activity, R.id.tv_connected_users).equals("1")));
        // Set only after the first count, so use is measured from the baseline. Each call replaces
        // the total rather than adding to it.
        ShadowTrafficStats.setTotalRxBytes(MIB + rx);
        ShadowTrafficStats.setTotalTxBytes(MIB + tx);
    }

    @Test
    public void opensWithNameRateAndZeroedSession() {
        // With no preferences set, the rate is 1.0, the symbol is a dollar, and the limit spinner
        // is hidden.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(Phone.SSID, text(activity, R.id.tv_hotspot_name));
        assertEquals("1.0", text(activity, R.id.tv_rate_per_100mb));
        assertEquals("$", text(activity, R.id.tv_rate_per_100mb_symbol));
        assertEquals("0", text(activity, R.id.tv_hotspot_data_usage));
        assertEquals("0", text(activity, R.id.tv_connected_users));
        assertEquals(View.GONE, activity.findViewById(R.id.spn_statistic).getVisibility());

        // The connected-users tooltip appears after a short delay and then hides itself within
        // about three more seconds.
        Phone.runUntil(500, () -> false);
        PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals(activity.getString(R.string.tip), ((TextView) tooltip.getContentView()
                .findViewById(R.id.tv_connected_users_tooltip)).getText().toString());
        Phone.runUntil(3000, () -> !tooltip.isShowing());
        assertFalse(tooltip.isShowing());
    }

    @Test
    public void toggleTurnsTheHotspotOnWithTheSavedPassword() {
        // A saved name and password replace the radio's own name and key when the hotspot turns
        // on.
        app.getSharedPreferences(DashboardActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(DashboardActivity.PREF_NEW_SSID, "Cafe").putString(DashboardActivity.PREF_NEW_PASSWORD, "secret-key").commit();
        DashboardActivity activity = turnOn(Robolectric.buildActivity(DashboardActivity.class).setup());
        assertEquals("Password: secret-key", text(activity, R.id.tv_hotspot_status));
        assertEquals(HotspotRadio.WIFI_AP_STATE_ENABLED, radio.getWifiApState());
        assertEquals("Cafe", radio.getWifiApConfiguration().SSID);
        assertEquals("secret-key", radio.getWifiApConfiguration().preSharedKey);
        // Each turn-on adds one to the stored count, here from 0 to 1.
        assertEquals(1, PreferenceHelper.getTotalTurnOnWifi());
        assertEquals(DataSessionIntentService.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withNoKeySavedOrConfiguredEachHotspotGetsItsOwn() {
        // With no key configured and none saved, the app makes one. Turning off and on again must
        // give a different key of at least 8 characters.
        radio.getWifiApConfiguration().preSharedKey = null;
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = turnOn(controller);
        String first = radio.getWifiApConfiguration().preSharedKey;
        assertEquals("Password: " + first, text(activity, R.id.tv_hotspot_status));
        assertTrue(first.length() >= 8);

        activity.findViewById(R.id.iv_hotspot_toggle).performClick();
        // Lets the toggle-off settle before the key is cleared again.
        Phone.runUntil(100, () -> false);
        radio.getWifiApConfiguration().preSharedKey = null;
        turnOn(controller);
        assertNotEquals(first, radio.getWifiApConfiguration().preSharedKey);
    }

    @Test
    public void liveSessionShowsUsersDataAndCost() {
        // At a rate of 2 per 100 MB, 30 MB costs 30 / 100 * 2 = 0.60.
        app.getSharedPreferences(DashboardActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putFloat(DashboardActivity.PREF_RATE_PER_100MB, 2f).commit();
        DashboardActivity activity = turnOn(Robolectric.buildActivity(DashboardActivity.class).setup());
        // The device counts 60 MiB: half of it is the hotspot's clients'.
        runSession(activity, 30 * MIB, 30 * MIB);
        assertTrue(Phone.runUntil(3000, () -> text(activity, R.id.tv_hotspot_data_usage).equals("30")));
        assertEquals("0.60", text(activity, R.id.tv_total_cost));
        // The seconds field changes once the session clock has ticked past zero.
        assertTrue(Phone.runUntil(2000, () -> !text(activity, R.id.tv_hotspot_second_usage).equals("0")));
        // Id 1111 is the ongoing session notification; id 1133 is the one that announces a stopped
        // session.
        Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
        assertEquals("1 user connected, 30 MB used", shadowOf(ongoing).getContentText().toString());
    }

    @Test
    public void toggleOffStoresTheSessionAndOpensTheReceipt() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = turnOn(controller);
        // 2 MiB each way is shown as 2 MB used.
        runSession(activity, 2 * MIB, 2 * MIB);
        assertTrue(Phone.runUntil(3000, () -> text(activity, R.id.tv_hotspot_data_usage).equals("2")));

        // Turning off disables the radio at once and opens the receipt. At the default rate of 1,
        // 2 MB costs 0.02.
        activity.findViewById(R.id.iv_hotspot_toggle).performClick();
        assertEquals(HotspotRadio.WIFI_AP_STATE_DISABLED, radio.getWifiApState());
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompletedActivity.class.getName(), receipt.getComponent().getClassName());
        // One user, as the first count in runSession showed.
        assertEquals(1, receipt.getIntExtra(CompletedActivity.EXTRA_CONNECTED_USERS, -1));
        assertEquals(2f, receipt.getFloatExtra(CompletedActivity.EXTRA_DATA_USAGE, -1), 0);
        assertEquals(0.02f, receipt.getFloatExtra(CompletedActivity.EXTRA_TOTAL_COST, -1), 1e-6);
        assertTrue(receipt.getLongExtra(CompletedActivity.EXTRA_TIME_USAGE, -1) > 0);
        assertEquals(activity.getString(R.string.hotspot_status_off), text(activity, R.id.tv_hotspot_status));
        assertEquals("0", text(activity, R.id.tv_hotspot_data_usage));

        // The ended session is stored in Realm with id 1, the first row in this test's fresh
        // database.
        Realm realm = Realm.getDefaultInstance();
        Session stored = realm.where(Session.class).findAll().get(0);
        assertEquals(1, stored.getId());
        assertEquals(2f, stored.getUsageData(), 0);
    }

    @Test
    public void withoutMobileDataTheToggleAsksToTurnItOn() {
        // With no active network there is no mobile data, so the toggle shows a dialog instead of
        // turning on. The dialog's button opens the data-usage settings.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.findViewById(R.id.iv_hotspot_toggle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(MOBILE_DATA_MESSAGE, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.runUntil(100, () -> false);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HotspotRadio.WIFI_AP_STATE_DISABLED, radio.getWifiApState());
    }

    @Test
    public void withoutWriteSettingsTheToggleAsksForIt() {
        // MODE_ERRORED takes back the write-settings grant that Phone.setUp gave.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.findViewById(R.id.iv_hotspot_toggle).performClick();
        // The host has no write-settings screen, so the app opens Settings itself.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(HotspotRadio.WIFI_AP_STATE_DISABLED, radio.getWifiApState());
    }

    @Test
    public void anOpenNetworkNeedsNoPassword() {
        // Stores the open-network choice before the dashboard reads its preferences.
        PreferenceHelper.setWifiPassWordState(true);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        activity.findViewById(R.id.iv_hotspot_toggle).performClick();
        assertTrue(Phone.runUntil(3000, () -> text(activity, R.id.tv_hotspot_status)
                .equals(activity.getString(R.string.password_not_required))));
        // The configuration uses no key management, meaning an open hotspot.
        assertTrue(radio.getWifiApConfiguration().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void theServiceEndsTheSessionAtTheDataLimit() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        SwitchCompat limitSwitch = activity.findViewById(R.id.swplimitdata);
        Spinner limits = activity.findViewById(R.id.spn_statistic);
        // Turning on the limit shows the spinner with six entries: five limits, then Edit.
        limitSwitch.performClick();
        assertEquals(View.VISIBLE, limits.getVisibility());
        assertEquals(6, limits.getAdapter().getCount());
        // Index 0 is 50 MB. The wait lets the selection listener run and store the limit.
        limits.setSelection(0);
        Phone.runUntil(500, () -> false);
        assertEquals("50 MB", ((TextView) limits.getSelectedView()).getText().toString());
        assertEquals(50, PreferenceHelper.getDataLimitVal());

        turnOn(controller);
        // 60 MiB each way passes the 50 MB limit, so the service ends the session itself. The
        // receipt then reports exactly 50, the radio is off, and notification 1133 says the
        // session stopped.
        runSession(activity, 60 * MIB, 60 * MIB);
        // The receipt is opened without any click, so the test polls for a started activity.
        assertTrue(Phone.runUntil(3000, () -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompletedActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(50f, receipt.getFloatExtra(CompletedActivity.EXTRA_DATA_USAGE, -1), 0);
        assertEquals(HotspotRadio.WIFI_AP_STATE_DISABLED, radio.getWifiApState());
        Notification stopped = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1133);
        assertEquals("Data Session is stopped!!!", shadowOf(stopped).getContentText().toString());
    }

    @Test
    public void aLimitBelowTheDataUsedIsRefusedAndEditOpensSettings() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Spinner limits = activity.findViewById(R.id.spn_statistic);
        ((SwitchCompat) activity.findViewById(R.id.swplimitdata)).performClick();
        Phone.runUntil(500, () -> false);
        // Switching the limit on stores 250 when no limit was chosen before.
        assertEquals(250, PreferenceHelper.getDataLimitVal());
        // Reports 120 MB used, as the service would, so later limit choices are judged against it.
        app.sendBroadcast(new Intent("DataUsageUpdate").putExtra("data", 120f).putExtra("userCount", 1));
        Phone.runUntil(200, () -> false);

        limits.setSelection(1);
        Phone.runUntil(500, () -> false);
        assertEquals("250", limits.getSelectedItem());
        assertEquals(250, PreferenceHelper.getDataLimitVal());

        // Index 5 is Edit. It opens SettingActivity with action edit_data_limit instead of setting
        // a limit.
        limits.setSelection(5);
        Phone.runUntil(500, () -> false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("edit_data_limit", settings.getStringExtra("action"));
    }

    @Test
    public void theHotspotSwitchedOffFromOutsideEndsTheSession() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = turnOn(controller);
        runSession(activity, 0, 0);
        // Turns the hotspot off from outside the app. The service notices and posts notification
        // 1133 with the stopped text.
        radio.setWifiApEnabled(null, false);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Phone.runUntil(2000, () -> shadowOf(notifications).getNotification(1133) != null));
        assertEquals("Data Session is stopped!!!",
                shadowOf(shadowOf(notifications).getNotification(1133)).getContentText().toString());

        // The user comes back to the dashboard, which finishes the session.
        controller.pause().resume();
        // Resuming the dashboard after the outside stop opens the receipt and stores the session.
        assertEquals(CompletedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one row: the outside stop and the resume don't store the session twice.
        assertEquals(1, Realm.getDefaultInstance().where(Session.class).findAll().size());
    }

    @Test
    public void losingMobileDataDuringASessionShowsTheDialog() {
        DashboardActivity activity = turnOn(Robolectric.buildActivity(DashboardActivity.class).setup());
        // Drops mobile data mid-session and broadcasts the connectivity change, as the system
        // would.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.runUntil(300, () -> false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(MOBILE_DATA_MESSAGE, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theUsersBarFlashesWhenTheCountRisesOrFalls() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View bar = activity.findViewById(R.id.cv_connected_users);
        // Sends a count the way the service reports it. The rise from 0 to 2 sets the increase
        // transition; the later fall to 1 sets the decrease one.
        app.sendBroadcast(new Intent("DataUsageUpdate").putExtra("userCount", 2));
        Phone.runUntil(200, () -> false);
        // getCreatedFromResId tells which drawable resource the bar's background was made from.
        assertEquals(R.drawable.connected_user_increased_bg_transition, shadowOf(bar.getBackground()).getCreatedFromResId());
        app.sendBroadcast(new Intent("DataUsageUpdate").putExtra("userCount", 1));
        Phone.runUntil(200, () -> false);
        assertEquals(R.drawable.connected_user_decreased_bg_transition, shadowOf(bar.getBackground()).getCreatedFromResId());
        // The count text follows the latest broadcast, not a sum of them.
        assertEquals("1", text(activity, R.id.tv_connected_users));
    }
}
