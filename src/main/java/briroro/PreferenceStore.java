/*
 * A lazily created singleton that stores strings by key in the private SharedPreferences file
 * "mnet_store". getInstance needs ContextHolder to hold a context already.
 */
package briroro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent string store (uid, visit_id, keys, per-token AdX details).
 */
public final class PreferenceStore {

    public static PreferenceStore instance;

    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("mnet_store", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(ContextHolder.getInstance().getContext());
        }
        return instance;
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        // apply updates memory at once, so a following get sees the value, but the disk write
        // finishes later.
        preferences.edit().putString(key, value).apply();
    }
}
