/*
 * Reads typed flags from the JSON object that ConfigStore holds under "hb_config". A missing
 * document or a key that fails the non-null check gives false, 0 or null. Nothing is cached: each
 * call looks the document up again, so values change as soon as a new config is stored.
 */
package briroro;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The server's "mnet_*" flags: the members of the app config document ("hb_config").
 */
public final class RemoteConfig {

    public static RemoteConfig instance;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public JsonElement value(String key) {
        JsonObject config = ConfigStore.getInstance().get("hb_config");
        if (config == null || !MnetUtils.hasNonNullValue(config, key)) {
            return null;
        }
        return config.get(key);
    }

    public boolean getBoolean(String key) {
        JsonElement value = value(key);
        return value != null && value.getAsBoolean();
    }

    public long getLong(String key) {
        JsonElement value = value(key);
        // A non-numeric string makes getAsLong throw NumberFormatException instead of returning 0.
        return value != null ? value.getAsLong() : 0L;
    }

    public String getString(String key) {
        JsonElement value = value(key);
        return value != null ? value.getAsString() : null;
    }
}
