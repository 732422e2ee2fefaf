/*
 * Process-wide set of named boolean flags, created on the first getInstance call and held in a
 * static field.
 */
package briroro;

import java.util.HashMap;
import java.util.Map;

public final class FlagStore {

    public Map<String, Boolean> flags;

    public static FlagStore instance;

    public FlagStore() {
        flags = new HashMap<>();
    }

    public static FlagStore getInstance() {
        if (instance == null) {
            instance = new FlagStore();
        }

        return instance;
    }

    public final void setFlag(final String key, final Boolean value) {
        flags.put(key, value);
    }

    /**
     * True once the key has been set, whatever its value, so a flag set to false still counts.
     */
    public final boolean hasFlag(final String key) {
        return flags.containsKey(key);
    }
}
