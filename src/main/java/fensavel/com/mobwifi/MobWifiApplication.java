package fensavel.com.mobwifi;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

/**
 * Opens the app-wide preferences that PreferenceHelper reads, sets up the default Realm, and
 * holds the shared analytics Tracker and interstitial ad.
 */
public class MobWifiApplication extends Application {
    public static SharedPreferences sharedPreferences;
    private static MobWifiApplication sInstance;
    private static InterstitialAd sInterstitialAd;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Statics outlive any one Application object, so the ad is cleared here and getAds then
        // builds it on this instance.
        sInterstitialAd = null;
        // Set before any activity runs, since PreferenceHelper reads this field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must come before any Realm.getDefaultInstance, which the history and statistics screens
        // call in onCreate.
        Realm.init(this);
    }

    /**
     * The one Tracker of the app, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    /**
     * The shared interstitial, made and first requested on first use.
     */
    public static InterstitialAd getAds() {
        // Needs onCreate to have run: sInstance is the context the ad is made with.
        if (sInterstitialAd == null) {
            sInterstitialAd = new InterstitialAd(sInstance);
            sInterstitialAd.setAdUnitId(sInstance.getString(R.string.interstitial_ad_unit_id));
            requestNewInterstitialAds();
        }
        return sInterstitialAd;
    }

    /**
     * Call only after getAds has made the ad; until then sInterstitialAd is null.
     */
    public static void requestNewInterstitialAds() {
        sInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
