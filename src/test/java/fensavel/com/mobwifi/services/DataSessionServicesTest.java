/*
 * Tests the two session services. The intent service reads data use from the device-wide traffic
 * counters, measured from the point it started. The foreground service counts hotspot users, sends
 * the count by local broadcast, shows it in its notification and stops itself once the hotspot
 * goes off.
 */
package fensavel.com.mobwifi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.atomic.AtomicInteger;

import device.HotspotRadio;
import fensavel.com.mobwifi.Phone;
import fensavel.com.mobwifi.utils.WifiApManager;

@RunWith(RobolectricTestRunner.class)
public class DataSessionServicesTest {
    /**
     * One MiB, 2^20 bytes. Both counters start at this value, so the service has to measure from a
     * start point other than zero.
     */
    private static final int MIB = 1048576;
    private HotspotRadio radio;

    @Before
    public void setUp() {
        radio = Phone.setUp();
        ShadowTrafficStats.setTotalRxBytes(MIB);
        ShadowTrafficStats.setTotalTxBytes(MIB);
    }

    /**
     * Sets each counter to the baseline plus the given bytes.
     */
    private static void deviceBytes(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(MIB + rx);
        ShadowTrafficStats.setTotalTxBytes(MIB + tx);
    }

    @Test
    public void hotspotDataIsHalfTheDeviceBytesSinceTheStartInWholeMiB() {
        DataSessionIntentService service = Robolectric.buildIntentService(DataSessionIntentService.class).create().get();
        assertEquals(0f, service.calculateDataUsage(), 0);
        // 1 MiB received plus 0.5 MiB sent is 1.5 MiB in all, and half of that is 0.75 MiB.
        deviceBytes(MIB, MIB / 2);
        assertEquals("under 1 MiB reads as 0", 0f, service.calculateDataUsage(), 0);
        // 3 + 2 = 5 MiB in all, and half of that is 2.5 MiB.
        deviceBytes(3 * MIB, 2 * MIB);
        assertEquals("2.5 MiB is rounded up", 3f, service.calculateDataUsage(), 0);
    }

    @Test
    public void theOtherSessionServiceCountsUsersAndStopsWhenTheHotspotGoesOff() {
        // Turns the hotspot on and lets the radio's posted move to enabled run, so the service
        // starts with the hotspot already up.
        radio.setWifiApEnabled(null, true);
        Phone.runUntil(100, () -> false);
        // -1 marks that no update has arrived yet.
        AtomicInteger users = new AtomicInteger(-1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                users.set(intent.getIntExtra("userCount", -1));
            }
        }, new IntentFilter("DataUsageUpdate"));

        DataSessionService service = Robolectric.buildService(DataSessionService.class).create().startCommand(0, 1).get();
        // Waits up to 4000 ms for a notification, so the user count is checked only once one has
        // been shown.
        assertTrue(Phone.runUntil(4000, () -> shadowOf(service).getLastForegroundNotification() != null));
        assertEquals(1, users.get());
        assertEquals("1 user connected, 0 MB used",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());

        // The radio broadcasts WIFI_AP_STATE_CHANGED with the disabled state, and the service must
        // stop itself within 1000 ms of it.
        WifiApManager.getInstance(service).setWifiApEnable(null, false);
        assertTrue(Phone.runUntil(1000, () -> shadowOf(service).isStoppedBySelf()));
    }
}
