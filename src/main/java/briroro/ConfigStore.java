package briroro;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The JSON config documents the SDK loaded, by key ("hb_config" is the app config).
 */
public final class ConfigStore {

    public static ConfigStore instance;

    public final Map<String, JsonObject> configs = new HashMap<>();

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public synchronized JsonObject get(String key) {
        return configs.get(key);
    }

    public synchronized void put(String key, JsonObject config) {
        configs.put(key, config);
    }
}
