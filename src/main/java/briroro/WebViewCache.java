package briroro;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a loaded ad view to the ad activity (or a banner view to its next user), by key.
 */
public final class WebViewCache {

    public static WebViewCache instance;

    public final Map<String, View> views = new HashMap<>();

    public static synchronized WebViewCache getInstance() {
        if (instance == null) {
            instance = new WebViewCache();
        }
        return instance;
    }

    public synchronized void put(String key, View view) {
        views.put(key, view);
    }

    public synchronized View get(String key) {
        return views.get(key);
    }

    /** Removes the entry only while it still holds this view. */
    public synchronized void remove(String key, View view) {
        if (key != null && views.get(key) == view) {
            views.remove(key);
        }
    }
}
