package fensavel.com.mobwifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * On each connectivity change, tells the app with a "MobWifiNetwork" broadcast whether mobile
 * data is the active network (NetworkUtil.MOBILE_ENABLED or MOBILE_DISABLED in "status").
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // No active network, or any non-mobile one such as Wi-Fi, counts as mobile disabled.
        boolean mobile = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        Intent status = new Intent("MobWifiNetwork");
        // Limits delivery to this app's own receivers.
        status.setPackage(context.getPackageName());
        status.putExtra("status", mobile ? NetworkUtil.MOBILE_ENABLED : NetworkUtil.MOBILE_DISABLED);
        context.sendBroadcast(status);
    }
}
