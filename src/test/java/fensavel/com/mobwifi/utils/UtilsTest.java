/*
 * Exercises the helpers: how data limits are sorted and stored, the next session id from Realm,
 * and the hotspot manager over the device radio (states, configuration, clients from the ARP
 * table, the client count). It also covers the failure when the hidden method is absent and the
 * mobile-data status broadcast sent on connectivity changes.
 */
package fensavel.com.mobwifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import device.HotspotRadio;
import fensavel.com.mobwifi.Phone;
import fensavel.com.mobwifi.models.Session;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private HotspotRadio radio;
    private Application app;

    @Before
    public void setUp() {
        radio = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dataLimitsSortNumericallyWithOneEditLast() {
        // With nothing saved, the list is empty rather than holding only "Edit".
        assertEquals(new ArrayList<String>(), PreferenceHelper.getListDataLimit());
        // createSortList drops "Edit", keeps the duplicate 10 and sorts by number, so 2 comes
        // before 10 although "10" comes first as text.
        assertEquals(Arrays.asList("2", "10", "10"),
                PreferenceHelper.createSortList(new ArrayList<>(Arrays.asList("10", "Edit", "2", "10"))));
        // "Edit" is saved first but read back last.
        PreferenceHelper.saveListDataLimit(new ArrayList<>(Arrays.asList("Edit", "300", "25")));
        assertEquals(Arrays.asList("25", "300", "Edit"), PreferenceHelper.getListDataLimit());
        // An empty list stays empty; no "Edit" entry is added to it.
        PreferenceHelper.saveListDataLimit(new ArrayList<String>());
        assertEquals(new ArrayList<String>(), PreferenceHelper.getListDataLimit());
    }

    @Test
    public void nextSessionIdIsOneWhenEmptyElseTheHighestPlusOne() {
        // With no sessions stored, the first id is 1.
        assertEquals(1, RealmUtil.getIncrementalId(Session.class));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new Session(7));
        realm.copyToRealmOrUpdate(new Session(3));
        realm.commitTransaction();
        realm.close();
        // The highest id, 7, plus one gives 8, whereas the count of two sessions plus one would
        // give 3.
        assertEquals(8, RealmUtil.getIncrementalId(Session.class));
    }

    @Test
    public void hotspotStatesMapOntoTheConstantsAndTheArpTableGivesTheClient() throws Exception {
        WifiApManager manager = WifiApManager.getInstance(app);
        // A fresh radio is off.
        assertEquals(WifiApManager.WIFI_AP_STATE_DISABLED, manager.getWifiApState());
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "Cafe";
        assertTrue(manager.setWifiApEnable(config, true));
        // The radio reports enabling at once and only posts the move to enabled, so the looper
        // must run before the next check.
        assertEquals(WifiApManager.WIFI_AP_STATE_ENABLING, manager.getWifiApState());
        Phone.runUntil(100, () -> false);
        assertEquals(WifiApManager.WIFI_AP_STATE_ENABLED, manager.getWifiApState());
        // The radio now holds the configuration passed to setWifiApEnable.
        assertEquals("Cafe", manager.getWifiApConfig().SSID);

        // The header row of /proc/net/arp is dropped; the one client stands.
        List<WifiApManager.Client> clients = manager.getClients();
        assertEquals(1, clients.size());
        assertEquals("192.168.43.2", clients.get(0).ipAddr);
        // Two counts: one for the single reachable client and one for the completion call.
        CountDownLatch reached = new CountDownLatch(2);
        manager.getReachableClients(1000, new WifiApManager.ReachableClientListener() {
            @Override
            public void onReachableClient(WifiApManager.Client c) {
                reached.countDown();
            }

            @Override
            public void onComplete() {
                reached.countDown();
            }
        });
        // Waits on the test thread for up to three seconds.
        assertTrue(reached.await(3, TimeUnit.SECONDS));

        AtomicInteger counted = new AtomicInteger(-1);
        manager.getClientNumber(app, counted::set);
        // The count arrives through the callback, so the looper is run until it reads 1.
        assertTrue(Phone.runUntil(3000, () -> counted.get() == 1));
        // A count that is reset while the scan runs is never delivered. Having counted, the scan
        // asks for the main looper, and waits there until the reset has come.
        counted.set(-1);
        manager.getClientNumber(new ContextWrapper(app) {
            @Override
            public Looper getMainLooper() {
                // Spins for up to 3000 ms, stopping early if its thread is interrupted, and only
                // then hands back the real main looper.
                long end = System.currentTimeMillis() + 3000;
                while (!Thread.currentThread().isInterrupted() && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
                return super.getMainLooper();
            }
        }, counted::set);
        // Called while the scan is held inside getMainLooper.
        manager.resetClientNumber();
        Phone.runUntil(1000, () -> false);
        // The count is still -1: the scan that was reset never reached the callback.
        assertEquals(-1, counted.get());
    }

    @Test
    public void withoutTheHiddenMethodTheHotspotCannotStart() {
        // Android 15's own Wi-Fi service has no setWifiApEnabled to reflect on.
        shadowOf(app).setSystemService(Context.WIFI_SERVICE,
                new WifiManager(app, ReflectionHelpers.getField(radio, "mService"), Looper.getMainLooper()));
        // Clears the cached instance, so getInstance builds a manager over the plain WifiManager
        // just installed.
        ReflectionHelpers.setStaticField(WifiApManager.class, "sInstance", null);
        WifiApManager manager = WifiApManager.getInstance(app);
        // Without the method to call, turning the hotspot on reports false rather than throwing.
        assertFalse(manager.setWifiApEnable(new WifiConfiguration(), true));
    }

    @Test
    public void connectivityChangesTellWhetherMobileDataIsOn() {
        // Collects the "status" extra of each broadcast in order, or -1 where it is absent.
        List<Integer> statuses = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("status", -1));
            }
        }, new IntentFilter("MobWifiNetwork"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the broadcast reach both receivers before the network is changed.
        Phone.runUntil(100, () -> false);
        // With no active network, the next change must report mobile data as off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.runUntil(100, () -> false);
        // The first broadcast, sent while the default active network was in place, reported mobile
        // data as on.
        assertEquals(Arrays.asList(NetworkUtil.MOBILE_ENABLED, NetworkUtil.MOBILE_DISABLED), statuses);
    }
}
