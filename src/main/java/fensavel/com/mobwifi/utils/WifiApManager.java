/*
 * Controls the device's Wi-Fi hotspot and finds the devices connected to it. One lazily created
 * instance holds the WifiManager and calls the hidden hotspot methods by reflection; failed calls
 * return false, WIFI_AP_STATE_FAILED or null. Clients are read from the kernel ARP table at
 * /proc/net/arp and probed with InetAddress.isReachable on background threads. getClientNumber
 * posts a single count to the main thread, while getReachableClients reports each client from pool
 * threads. Each scan stores its thread or executor in a field that its stop method reads, so a
 * stop reaches only the most recent scan of that kind.
 */
package fensavel.com.mobwifi.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

public class WifiApManager {
    /**
     * Receives the number of ARP entries that answered a probe; it is called on the main thread.
     */
    public interface FinishScanListener {
        public void onFinishScan(int numberOfClient);
    }

    /**
     * onReachableClient runs on pool threads, and several calls can overlap. onComplete runs once
     * on a separate thread after every client is counted, or earlier if that thread is
     * interrupted.
     */
    public interface ReachableClientListener {
        public void onReachableClient(Client c);
        public void onComplete();
    }

    private static final String TAG = "WifiApManager";
    /**
     * Name of the network interface whose hardware address matches the Wi-Fi MAC, or wlan0; it is
     * fixed when the instance is built.
     */
    private final String deviceName;
    /**
     * Created on the first getInstance call; later calls reuse it and ignore the Context they
     * pass.
     */
    private static WifiApManager sInstance = null;
    /**
     * Replaced by each getClientNumber call and interrupted by resetClientNumber.
     */
    private Thread mClientNumberThread;
    /**
     * The latch-waiting thread and the probe pool of the latest getReachableClients call;
     * stopScanReachableClient stops both.
     */
    private Thread mScanReachableClient;
    private ExecutorService mEsScanReachableClient;
    private WifiManager mWifiManager;

    /**
     * Hotspot states as returned by getWifiApState after it adjusts the platform value.
     */
    public static final int WIFI_AP_STATE_DISABLING = 0;
    public static final int WIFI_AP_STATE_DISABLED = 1;
    public static final int WIFI_AP_STATE_ENABLING = 2;
    public static final int WIFI_AP_STATE_ENABLED = 3;
    public static final int WIFI_AP_STATE_FAILED = 4;
    /**
     * Milliseconds that each probe in getClientNumber waits for a reply.
     */
    public static final int TIMEOUT = 2000;
    private static final String FALLBACK_DEVICE = "wlan0";
    /**
     * One ARP table entry. Equality compares only the hardware address, so the same device seen at
     * two IPs counts as equal.
     */
    public static class Client {
        public String ipAddr;
        public String hwAddr;
        public Client(String ipAddr, String hwAddr) {
            this.ipAddr = ipAddr;
            this.hwAddr = hwAddr;
        }

        @Override
        public boolean equals(Object o) {
            Client other = (Client) o;
            return this.hwAddr.equals(other.hwAddr);
        }
    }

    private WifiApManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.deviceName = getDeviceName(mWifiManager);
    }

    public static WifiApManager getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new WifiApManager(context);
        }

        return sInstance;
    }

    /**
     * Finds the interface name by comparing the Wi-Fi MAC with the hardware address of every
     * network interface. Each path that finds no match returns wlan0: below Gingerbread, on
     * Marshmallow and later (where the log says the MAC cannot be read), when there is no MAC,
     * when nothing matches, and when an error occurs.
     */
    private static String getDeviceName(WifiManager wifiManager) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Log.w(TAG, "Older device - falling back to the default device  name: " + FALLBACK_DEVICE);
            return FALLBACK_DEVICE;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.w(TAG, "6.0 or later, unaccessible MAC - falling back to the default device name: " + FALLBACK_DEVICE);
            return FALLBACK_DEVICE;
        } else {
            String macString = wifiManager.getConnectionInfo().getMacAddress();
            if(macString == null) {
                Log.w(TAG, "MAC Address not found - Wifi disabled? Falling back to the default device name: " + FALLBACK_DEVICE);
                return FALLBACK_DEVICE;
            } else {
                try {
                    byte[] macBytes = macAddressToByteArray(macString);
                    Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();

                    while (ifaces.hasMoreElements()) {
                        NetworkInterface iface = ifaces.nextElement();
                        byte[] ifaceMac = iface.getHardwareAddress();
                        // Interfaces with no hardware address return null and are skipped.
                        if (ifaceMac != null && Arrays.equals(macBytes, ifaceMac)) {
                            return iface.getName();
                        }
                    }
                } catch (Exception e) {
                    // A malformed MAC or a failure while listing interfaces ends up here and falls
                    // through to wlan0.
                    Log.e(TAG, "", e);
                }

                Log.w(TAG, "None found - falling back to the default device name: " + FALLBACK_DEVICE);
                return FALLBACK_DEVICE;
            }
        }
    }

    /**
     * Splits on a colon, whitespace or a hyphen and parses each part as hex. For example,
     * "aa:bb:cc:dd:ee:ff" gives six bytes, and byteValue keeps the low 8 bits, so "ff" becomes -1.
     * Fewer than six parts leave the last bytes at zero; more than six throw
     * ArrayIndexOutOfBoundsException, which getDeviceName catches.
     */
    private static byte[] macAddressToByteArray(String macString) {
        String[] bytes = macString.split("[:\\s-]");
        byte[] macAddress = new byte[6];

        for(int octets = 0; octets < bytes.length; ++octets) {
            String bt = bytes[octets];
            macAddress[octets] = Integer.decode("0x" + bt).byteValue();
        }

        return macAddress;
    }

    /**
     * When enabling, this first turns station Wi-Fi off, then calls the hidden setWifiApEnabled
     * with the given config. It returns the platform's result, or false if the method cannot be
     * found or the call throws.
     */
    public boolean setWifiApEnable(WifiConfiguration wifiConfig, boolean enabled) {
        try {
            if (enabled) {
                mWifiManager.setWifiEnabled(false);
            }
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            return (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return false;
        }
    }

    public int getWifiApState() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApState");

            int state = (Integer) method.invoke(mWifiManager);
            // Values of 10 or more are moved down by 10 to fit the 0–4 constants, so 13 becomes 3
            // (WIFI_AP_STATE_ENABLED); values below 10 pass through unchanged.
            return state >= 10 ? state - 10 : state;
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            // A reflection failure is reported as WIFI_AP_STATE_FAILED, the same value as a real
            // failed state.
            return WIFI_AP_STATE_FAILED;
        }
    }

    public void turnOffWifi() {
        mWifiManager.setWifiEnabled(false);
    }

    public WifiConfiguration getWifiApConfig() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            // Returns null when the reflective call fails.
            return (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return null;
        }
    }

    /**
     * Each call starts a new thread that counts ARP entries with a MAC-shaped fourth column that
     * answer a probe within TIMEOUT. Probes run one after another, so a scan can take up to
     * TIMEOUT per entry. The count is posted to the main looper of the given context.
     */
    public void getClientNumber(final Context context, final FinishScanListener finishListener) {
        Runnable runnable = new Runnable() {
            public void run() {
                int result = 0;

                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    // resetClientNumber interrupts the scan: it stops at the next entry.
                    while (!Thread.currentThread().isInterrupted() && (line = br.readLine()) != null) {
                        // Columns are separated by runs of spaces, with the IP first and the
                        // hardware address fourth. The header row's fourth field is not
                        // MAC-shaped, so the header is skipped.
                        String[] splitted = line.split(" +");
                        if ((splitted != null)
                                && (splitted.length >= 4)
                                && splitted[3].matches("..:..:..:..:..:..")) {
                            // An IOException from the lookup or the probe ends the whole loop, and
                            // the count gathered so far is still posted.
                            boolean isReachable = InetAddress.getByName(
                                    splitted[0]).isReachable(TIMEOUT);
                            if(isReachable) {
                                result++;
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(getClass().toString(), e.toString());
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            Log.e(getClass().toString(), e.getMessage());
                        }
                    }
                }
                Handler mainHandler = new Handler(context.getMainLooper());

                final int finalCount = result;
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        finishListener.onFinishScan(finalCount);
                    }
                };
                // A scan that was reset delivers no count.
                if (!Thread.currentThread().isInterrupted()) {
                    mainHandler.post(myRunnable);
                }

            }
        };
        mClientNumberThread = new Thread(runnable);
        mClientNumberThread.start();


    }

    /**
     * Interrupts only the thread from the latest getClientNumber call; threads from earlier calls
     * run on and still report.
     */
    public void resetClientNumber() {
        if(mClientNumberThread != null){
            mClientNumberThread.interrupt();
        }

    }

    /**
     * Reads /proc/net/arp without probing. A row needs at least six columns, unlike the four that
     * getClientNumber requires. find accepts any fourth column that contains the MAC shape. If the
     * file cannot be read, the result is an empty list rather than null.
     */
    public List<Client> getClients() {
        List<Client> result = new ArrayList<>();
        Pattern macPattern = Pattern.compile("..:..:..:..:..:..");

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                String[] parts = line.split(" +");
                if (parts.length >= 6) {
                    String ipAddr = parts[0];
                    String hwAddr = parts[3];
                    if (macPattern.matcher(hwAddr).find()) {
                        result.add(new Client(ipAddr, hwAddr));
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
        return result;
    }

    /**
     * Returns the unprobed ARP list straight away while probing goes on in the background; callers
     * learn which clients answer only through the listener. Each call replaces the pool and the
     * waiter thread fields.
     */
    public List<Client> getReachableClients(final int timeout, final ReachableClientListener listener) {
        List<Client> clients = getClients();

        if(clients != null && clients.size() != 0) {
            // One count per client. Each task counts down whether the host answers or fails with
            // IOException, and a client that is not probed counts down at once, so onComplete
            // waits for all of them.
            final CountDownLatch latch = new CountDownLatch(clients.size());
            mEsScanReachableClient = Executors.newCachedThreadPool();
            for (final Client c : clients) {
                // Once the pool has been shut down, the remaining clients are skipped but still
                // counted down.
                if (!mEsScanReachableClient.isShutdown() && !mEsScanReachableClient.isTerminated()) {
                    try {
                        mEsScanReachableClient.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InetAddress ip = InetAddress.getByName(c.ipAddr);
                                    if (ip.isReachable(timeout)) {
                                        listener.onReachableClient(c);
                                    }
                                } catch (IOException e) {
                                    Log.e("Tomas", "", e);
                                }
                                latch.countDown();
                            }
                        });
                    } catch (RejectedExecutionException e1) {
                        // A rejected submit swaps in a fresh pool for the remaining clients. Tasks
                        // already on the old pool keep running, because shutdown does not cancel
                        // them.
                        Log.e("Exception", " We've exceeded 138 simultaneous requests.");
                        mEsScanReachableClient.shutdown();
                        mEsScanReachableClient = Executors.newCachedThreadPool();
                        latch.countDown();
                    }
                } else {
                    // Stopped before this client was probed: it counts as done.
                    latch.countDown();
                }
            }
            mScanReachableClient = new Thread() {
                @Override
                public void run() {
                    try {
                        // If this thread is interrupted, the wait ends early and onComplete still
                        // runs.
                        latch.await();
                    } catch (InterruptedException e) {
                        Log.e("Tomas", "", e);
                    }
                    listener.onComplete();
                }
            };
            mScanReachableClient.start();
        } else {
            // An empty ARP table returns null, and neither listener method is called.
            clients = null;
        }

        return clients;
    }

    /**
     * Interrupting the waiter makes onComplete fire without waiting for the probes. shutdownNow
     * interrupts running probes and drops queued ones, so the clients behind those are never
     * reported.
     */
    public void stopScanReachableClient() {
        if(mScanReachableClient != null){
            mScanReachableClient.interrupt();
        }
        if(mEsScanReachableClient != null){
            mEsScanReachableClient.shutdownNow();
        }
    }
}
