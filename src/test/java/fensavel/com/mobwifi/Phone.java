package fensavel.com.mobwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import device.HotspotRadio;
import fensavel.com.mobwifi.utils.WifiApManager;

/**
 * The phone's part, for the tests and the start: the hotspot radio stand-in as the Wi-Fi service,
 * the write-settings permission granted as a user grants it, and the main looper turned in real
 * time.
 */
public final class Phone {
    public static final String SSID = "AndroidAP";
    public static final String PASSWORD = "phone-ap-key";

    public static HotspotRadio setUp() {
        Application app = RuntimeEnvironment.getApplication();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = SSID;
        config.preSharedKey = PASSWORD;
        WifiManager host = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        HotspotRadio radio = new HotspotRadio(app, ReflectionHelpers.getField(host, "mService"), config);
        // Registered before any screen asks for the Wi-Fi service, since WifiApManager keeps the
        // first one it gets.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, radio);
        // Each test's app is a new process: statics start afresh. WifiApManager keeps the first
        // Wi-Fi service it gets; a click left pending in an earlier test would block the next.
        ReflectionHelpers.setStaticField(WifiApManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Write-settings is checked through app ops, so it is granted there. A test that wants it
        // refused sets MODE_ERRORED after this.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        return radio;
    }

    /**
     * Turns the main looper, its clock kept with real time, until the condition holds or the
     * time is up; tells which.
     */
    public static boolean runUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Advancing the looper clock and sleeping the same 20 ms keeps posted delays in step
            // with work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return true;
    }
}
