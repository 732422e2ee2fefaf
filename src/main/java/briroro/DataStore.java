/*
 * Holds key-value data in one shared map and builds a DeviceInfo for bid requests from Build
 * constants, display metrics, stored network identifiers, consent flags and an optional location.
 * The map methods synchronize on the instance, and getDevice reads the ifa, ipv4 and ipv6 entries
 * through them, so those must be put before a device is built to appear in it.
 */
package briroro;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App and device data gathered at init (app_package, app_version_code, app_version_name,
 * connection_type, ipv4, ipv6, ifa), and the device object of the bid requests.
 */
public final class DataStore {

    public static DataStore instance;

    public final Map<String, Object> values = new HashMap<>();

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized String getString(String key) {
        Object value = values.get(key);
        return value != null ? value.toString() : null;
    }

    public synchronized int getInt(String key) {
        Object value = values.get(key);
        // Returns 0 for a missing key or any non-Number value, so a stored "42" string reads as 0;
        // a double is truncated by intValue.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public DeviceInfo getDevice(boolean forceLocation, Location location) {
        Context context = ContextHolder.getInstance().getContext();
        // The builder receives true only when GDPR applies and the user has not consented.
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(
                ContextHolder.getInstance().isGdprApplicable() && !ContextHolder.getInstance().hasConsent())
                .withMake(Build.MANUFACTURER)
                .withModel(Build.MODEL)
                .withOs("android")
                .withOsVersion(Build.VERSION.RELEASE)
                .withOsBuild(Build.DISPLAY)
                .withOsApiLevel(Build.VERSION.SDK_INT)
                .withLanguage(Locale.getDefault().getLanguage())
                .withIfa(getString("ifa"))
                .withIpAddress(getString("ipv4"))
                .withIpv6Address(getString("ipv6"))
                .withProgramMemory(Runtime.getRuntime().maxMemory())
                .withGeoFetch(forceLocation);
        // Screen size and density stay unset when no application context has been stored.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            builder.withWidth(metrics.widthPixels).withHeight(metrics.heightPixels)
                    .withPixelDensity(metrics.densityDpi).withPixelRatio(metrics.density);
        }
        DeviceInfo device = builder.deviceInfo;
        if (location != null) {
            device.geo = new Geo();
            device.geo.latitude = location.getLatitude();
            device.geo.longitude = location.getLongitude();
            // Accuracy in metres is truncated to an int, so 12.9 becomes 12.
            device.geo.accuracy = (int) location.getAccuracy();
        }
        return device;
    }
}
