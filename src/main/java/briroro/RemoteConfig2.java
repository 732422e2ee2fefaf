package briroro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent string store (uid, visit_id, keys, per-token AdX details).
 */
public final class RemoteConfig2 {

    public static RemoteConfig2 instance;

    public final SharedPreferences preferences;

    public RemoteConfig2(Context context) {
        preferences = context.getSharedPreferences("mnet_store", Context.MODE_PRIVATE);
    }

    public static synchronized RemoteConfig2 getInstance() {
        if (instance == null) {
            instance = new RemoteConfig2(ContextHolder.getInstance().getContext());
        }
        return instance;
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
