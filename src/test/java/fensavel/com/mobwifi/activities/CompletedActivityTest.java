/*
 * Drives the end-of-session receipt screen with one fixed receipt intent: two users, 2.3 MB,
 * 3725000 ms and a cost of 0.06. The tests check the figures shown, the Done button, the
 * storage-permission path for mailing the receipt, and how the ad-backed screen waits on the
 * shared interstitial. For the ad tests, ShadowInterstitialAd replaces the interstitial's load,
 * isLoaded and show. Its static fields are the switches the tests flip, so each ad test sets them
 * before building the activity.
 */
package fensavel.com.mobwifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import fensavel.com.mobwifi.MobWifiApplication;
import fensavel.com.mobwifi.Phone;
import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class CompletedActivityTest {
    private Application app;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        // Sets a rate of 2 per 100 MB, which the receipt shows as "2.0". commit writes it
        // synchronously, before the activity is built.
        app.getSharedPreferences("MobWifiPrefs", Context.MODE_PRIVATE).edit().putFloat("WobWifiRatePer100MB", 2f).commit();
    }

    /** The receipt as the dashboard opens it when a session ends. */
    private static Intent receipt(Class<?> screen) {
        // The time is in milliseconds: 3725000 ms is 1 h 2 min 5 s.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(CompletedActivity.EXTRA_CONNECTED_USERS, 2)
                .putExtra(CompletedActivity.EXTRA_DATA_USAGE, 2.3f)
                .putExtra(CompletedActivity.EXTRA_TIME_USAGE, 3725000L)
                .putExtra(CompletedActivity.EXTRA_TOTAL_COST, 0.06f);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSessionAndDoneClosesAndClearsNotifications() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under id 1133 first, so the later size check shows that Done clears
        // it.
        notifications.notify(1133, new NotificationCompat.Builder(app).setSmallIcon(R.mipmap.ico_notification).build());
        CompletedActivity activity = Robolectric.buildActivity(CompletedActivity.class, receipt(CompletedActivity.class)).setup().get();
        // 2.3 MB is shown rounded up as 3, and 3725 s splits into 1 hour, 2 minutes and 5 seconds.
        assertEquals("3", text(activity, R.id.tv_hotspot_data_usage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_hotspot_hour_usage).getVisibility());
        assertEquals("1", text(activity, R.id.tv_hotspot_hour_usage));
        assertEquals("2", text(activity, R.id.tv_hotspot_minute_usage));
        assertEquals("5", text(activity, R.id.tv_hotspot_second_usage));
        assertEquals("2", text(activity, R.id.tv_connected_users));
        assertEquals("2.0", text(activity, R.id.tv_rate_per_100mb));
        assertEquals("$", text(activity, R.id.img_currency_symbol));
        assertEquals("0.06", text(activity, R.id.tv_total_cost));

        activity.findViewById(R.id.cv_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aShortSessionShowsNoHours() {
        // 125000 ms is 2 min 5 s. With no whole hour, the hour field is gone rather than showing
        // zero.
        Intent shortSession = receipt(CompletedActivity.class).putExtra(CompletedActivity.EXTRA_TIME_USAGE, 125000L);
        CompletedActivity activity = Robolectric.buildActivity(CompletedActivity.class, shortSession).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_hotspot_hour_usage).getVisibility());
        assertEquals("2", text(activity, R.id.tv_hotspot_minute_usage));
        assertEquals("5", text(activity, R.id.tv_hotspot_second_usage));
    }

    @Test
    public void emailsTheReceiptOnceStorageIsAllowed() {
        // Creates the external Pictures folder that the mailed image's path is later checked
        // against.
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        CompletedActivity activity = Robolectric.buildActivity(CompletedActivity.class, receipt(CompletedActivity.class)).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.findViewById(R.id.cv_email_receipt).performClick();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow access to external storage",
                ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
        // Accepting the explanation leads to the permission request. The short looper run lets the
        // click's posted work happen first.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.runUntil(100, () -> false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A denial is answered with a toast. The permission is granted before the grant result is
        // sent, so the activity can write the image.
        activity.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_GRANTED});

        // The mail goes out through a chooser that wraps the mail intent. Its subject, body and
        // image stream are checked, and the image file must not be empty.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("MobWifi Receipt - "));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Hotspot data usage meter"));
        Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.getPath().contains("/Pictures/receipt_"));
        assertTrue(new File(image.getPath()).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_done).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_logo).getVisibility());
    }

    /** The shared interstitial, loaded when a test says so, as the ad network would load it. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Returned by isLoaded; tests set it to decide when the ad counts as loaded.
         */
        static boolean loaded;
        /**
         * Counts calls to show. Because show also clears loaded, one load yields at most one
         * showing.
         */
        static int shown;

        /**
         * Does nothing, so no request goes out and loaded changes only when a test sets it.
         */
        @Implementation
        protected void loadAd(AdRequest request) {
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            shown++;
            loaded = false;
        }
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class)
    public void theAdReceiptShowsTheSessionWhenTheAdLoadsLate() {
        // While the ad is not loaded, the receipt layout stays gone until the listener hears of a
        // load.
        ShadowInterstitialAd.loaded = false;
        CompletedActivityAds_bk activity = Robolectric.buildActivity(CompletedActivityAds_bk.class,
                receipt(CompletedActivityAds_bk.class)).setup().get();
        View receipt = activity.findViewById(R.id.rl_activity_complete);
        assertEquals(View.GONE, receipt.getVisibility());
        ShadowInterstitialAd.loaded = true;
        // Calls the listener that the activity set on the shared interstitial, as the ad library
        // would once the ad is loaded.
        MobWifiApplication.getAds().getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, receipt.getVisibility());
        assertEquals("3", text(activity, R.id.tv_hotspot_data_usage));
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class)
    public void theAdIsShownOnceAndNotAgainOnComingBack() {
        // The turn-on count is set before the activity reads it. With the ad already loaded, setup
        // shows the ad exactly once.
        PreferenceHelper.setTotalTurnOnWifi(2);
        ShadowInterstitialAd.loaded = true;
        ShadowInterstitialAd.shown = 0;
        ActivityController<CompletedActivityAds_bk> controller = Robolectric.buildActivity(CompletedActivityAds_bk.class,
                receipt(CompletedActivityAds_bk.class)).setup();
        assertEquals(1, ShadowInterstitialAd.shown);
        AdListener listener = MobWifiApplication.getAds().getAdListener();
        // Closing the ad must reveal the receipt.
        listener.onAdClosed();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.rl_activity_complete).getVisibility());

        // The next ad loads while the receipt shows; the user mails it and comes back.
        ShadowInterstitialAd.loaded = true;
        listener.onAdLoaded();
        // A full stop and restart with a freshly loaded ad still shows nothing more: shown stays
        // 1.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ShadowInterstitialAd.shown);
    }

    /**
     * Runs without the shadow, so the real ad request fails under Robolectric and the failure path
     * reveals the receipt.
     */
    @Test
    public void theAdReceiptShowsTheSessionOnceTheAdFails() {
        CompletedActivityAds_bk activity = Robolectric.buildActivity(CompletedActivityAds_bk.class,
                receipt(CompletedActivityAds_bk.class)).setup().get();
        View receipt = activity.findViewById(R.id.rl_activity_complete);
        assertEquals(View.GONE, receipt.getVisibility());
        // Under Robolectric the interstitial request fails after about 10 s.
        assertTrue(Phone.runUntil(30000, () -> receipt.getVisibility() == View.VISIBLE));
        assertEquals("3", text(activity, R.id.tv_hotspot_data_usage));
        assertEquals("0.06", text(activity, R.id.tv_total_cost));
        // Done still finishes the activity on this path.
        activity.findViewById(R.id.cv_done).performClick();
        assertTrue(activity.isFinishing());
    }
}
