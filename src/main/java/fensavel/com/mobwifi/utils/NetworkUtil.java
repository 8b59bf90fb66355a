/*
 * Four int codes for enabled and disabled states of a Wi-Fi access point and of mobile data; no
 * constant takes the value 2.
 */
package fensavel.com.mobwifi.utils;

public class NetworkUtil {
    public static final int WIFI_AP_ENABLED = 0;
    public static final int WIFI_AP_DISABLED = 1;
    public static final int MOBILE_ENABLED = 3;
    public static final int MOBILE_DISABLED = 4;
}
