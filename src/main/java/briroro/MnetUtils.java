/*
 * Stateless static helpers shared across the SDK: string and URL handling, null checks, package
 * info, rect conversion for MRAID script calls, and a background image fetch. The only shared
 * state is the weak reference to the foreground activity.
 */
package briroro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's small helpers.
 */
public final class MnetUtils {

    /** The activity last resumed, kept by SdkConfig's activity callbacks. */
    public static WeakReference<Activity> foregroundActivity = new WeakReference<>(null);

    /**
     * A fresh random UUID is drawn on each call, so "cache" becomes "cache/" plus a different
     * 36-character id every time.
     */
    public static String appendUuidPath(String path) {
        return path + "/" + UUID.randomUUID().toString();
    }

    /**
     * Entries follow the bundle's key order, each followed by a space; keys a=1 and b=2 give "{a=1
     * b=2 }".
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            sb.append(key).append('=').append(bundle.get(key)).append(' ');
        }
        return sb.append('}').toString();
    }

    /**
     * Argument order is min, value, max. clamp(0, 15, 10) gives 10. When min exceeds max, min
     * wins: clamp(5, 0, 3) gives max(5, 0) = 5.
     */
    public static int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * A null argument is a no-op, and a failing close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Comparison ignores case, and a null value never matches.
     */
    public static boolean containsString(String[] values, String value) {
        if (value == null) {
            return false;
        }
        for (String candidate : values) {
            if (candidate.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getCacheDirectory(Context context) {
        return context.getCacheDir().getPath();
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity.get();
    }

    /**
     * Falls back to 0 when the package is not found, unlike getVersionName, which throws.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static boolean isNullOrCleared(WeakReference<?> reference) {
        return reference == null || reference.get() == null;
    }

    /** True when the object holds the key with a value other than JSON null. */
    public static boolean hasNonNullValue(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull();
    }

    /**
     * The whole string must match Patterns.WEB_URL; null and empty both give false.
     */
    public static boolean isWebUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** Fetches the image in the background and shows it in the view. */
    public static void loadCachedImageInto(final ImageView view, String url) {
        // Anything that is not a web URL leaves the view untouched, with no callback and no log.
        if (!isWebUrl(url)) {
            return;
        }
        HttpClient.get(new HttpRequest.HttpRequestBuilder(url).build(), new ResponseCallback<InputStream>() {
            @Override
            public Class<InputStream> getResponseClass() {
                return InputStream.class;
            }

            @Override
            public void onSuccess(InputStream body) {
                // Decoding runs on the callback's thread. A stream that is not an image gives a
                // null bitmap, which clears the view.
                final Bitmap bitmap = BitmapFactory.decodeStream(body);
                closeQuietly(body);
                // The bitmap is set through the main looper, because views may only be changed on
                // the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logDebug("##MnetUtils##", "image not loaded: " + error);
            }
        });
    }

    public static String maskLastIpOctet(String ipAddress) {
        if (ipAddress == null) {
            return null;
        }
        int dot = ipAddress.lastIndexOf('.');
        return dot < 0 ? ipAddress : ipAddress.substring(0, dot) + ".0";
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; -1 when it cannot be read. */
    public static int parseDurationMillis(String duration) {
        // "00:01:30.5" gives 0*3600 + 1*60 + 30.5 = 90.5 s, which rounds to 90500 ms. Fractions
        // are allowed only in the seconds field.
        try {
            String[] parts = duration.trim().split(":");
            // Two-part values such as "01:30" are rejected with -1 rather than read as minutes and
            // seconds.
            if (parts.length != 3) {
                return -1;
            }
            double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2]);
            return (int) Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T requireNonNullWithMessage(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * Insertion order is kept, and a repeated key keeps its first position but its last value.
     * "a=1&b&a=3" gives {a=3, b=""}. Only the first '=' splits, so "x=a=b" maps x to "a=b".
     * Decoding also turns '+' into a space.
     */
    public static Map<String, String> splitQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                result.put(key, value);
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return result;
    }

    /** A request needs an ad unit id; what is wrong goes to the publisher's log. */
    public static boolean validateAdRequest(AdRequest request) {
        if (request == null || TextUtils.isEmpty(request.adUnitId)) {
            MNetLogger.error("Ad unit id is missing in the ad request");
            return false;
        }
        return true;
    }

    /** The rect in density-independent pixels, as MRAID measures. */
    public static android.graphics.Rect scaleRectToDips(Context context, android.graphics.Rect rect) {
        // At density 2.0, the rect (0,0,721,400) becomes (0,0,361,200), because 360.5 rounds up.
        float density = context.getResources().getDisplayMetrics().density;
        return new android.graphics.Rect(Math.round(rect.left / density), Math.round(rect.top / density),
                Math.round(rect.right / density), Math.round(rect.bottom / density));
    }

    /** "width,height" of the rect, the arguments of the script's size setters. */
    public static String rectSizeString(android.graphics.Rect rect) {
        return rect.width() + "," + rect.height();
    }

    /** "x,y,width,height" of the rect, the arguments of the script's position setters. */
    public static String rectString(android.graphics.Rect rect) {
        // The rect (10,20,110,70) gives "10,20,100,50".
        return rect.left + "," + rect.top + "," + rectSizeString(rect);
    }

    /** Tags the view with the ad's tag. */
    public static void setTag(android.view.View view, String tag) {
        if (view != null) {
            view.setTag(tag);
        }
    }

    public static String wrapInHtml(String code) {
        // Only a lowercase "<html" counts as an already complete page, and null passes through
        // unchanged.
        if (code == null || code.contains("<html")) {
            return code;
        }
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "</head><body style=\"margin:0;padding:0\">" + code + "</body></html>";
    }
}
