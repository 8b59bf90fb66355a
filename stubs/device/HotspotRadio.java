/*
 * Stand-in for the phone's hotspot radio. Android keeps setWifiApEnabled, getWifiApState and
 * getWifiApConfiguration hidden on WifiManager (the host's SDK has no setWifiApEnabled at all);
 * this WifiManager has them as public methods, keeps the hotspot's state and configuration, and
 * sends WIFI_AP_STATE_CHANGED with "wifi_state" on each change, as a phone does. The start and the
 * tests install it as the host's Wi-Fi service.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

public class HotspotRadio extends WifiManager {
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int state = WIFI_AP_STATE_DISABLED;
    private volatile WifiConfiguration config;

    /**
     * The radio starts off, with the configuration that the phone was last given; service is the
     * host's Wi-Fi service, which the rest of WifiManager goes on using.
     */
    public HotspotRadio(Context context, IWifiManager service, WifiConfiguration config) {
        super(context, service, Looper.getMainLooper());
        this.context = context;
        this.config = config;
    }

    /**
     * Turning on takes the given configuration (null keeps the last one): the radio is enabling
     * at once and enabled when the main looper next runs.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        if (enabled) {
            if (wifiConfig != null) {
                config = wifiConfig;
            }
            setState(WIFI_AP_STATE_ENABLING);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == WIFI_AP_STATE_ENABLING) {
                        setState(WIFI_AP_STATE_ENABLED);
                    }
                }
            });
        } else if (state != WIFI_AP_STATE_DISABLED) {
            setState(WIFI_AP_STATE_DISABLED);
        }
        return true;
    }

    public int getWifiApState() {
        return state;
    }

    public WifiConfiguration getWifiApConfiguration() {
        return config;
    }

    private void setState(int newState) {
        state = newState;
        Intent intent = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
        intent.putExtra("wifi_state", newState);
        context.sendBroadcast(intent);
    }
}
