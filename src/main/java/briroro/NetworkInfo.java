/*
 * Asks ConnectivityManager for the active network to tell whether the device is online and whether
 * it is on Wi-Fi or cellular, and walks the network interfaces for a local IP address. A null
 * context or a missing service counts as no network.
 */
package briroro;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's connection: whether it is online, its type and addresses.
 */
public final class NetworkInfo {

    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager counts as no active network instead of throwing.
        android.net.NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String getConnectionType(Context context) {
        if (context == null) {
            return "unknown";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as "cellular".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
    }

    /** The payload of "network_changed": whether the device is online. */
    public static Boolean getNetworkSnapshot(Context context) {
        return isConnected(context);
    }

    /** The first non-loopback address of the wanted family, or null. */
    public static String getIpAddress(boolean ipv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Comparing the instanceof result with the flag picks the family: with ipv4
                    // false, only non-IPv4 addresses match. The first match in interface order
                    // wins.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == ipv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the search, and the method then returns null. This includes a
            // null enumeration passed to Collections.list.
            DebugLog.logDebug("##NetworkInfo##", "no address: " + e);
        }
        return null;
    }
}
