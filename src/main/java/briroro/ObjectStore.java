/*
 * Process-wide map from key to object, used to hand objects over by key; it is created on the
 * first getInstance call.
 */
package briroro;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class ObjectStore {

    public Map<String, Object> objects;

    public static ObjectStore instance;

    public ObjectStore() {
        objects = new HashMap<>();
    }

    public static ObjectStore getInstance() {
        if (instance == null) {
            instance = new ObjectStore();
        }

        return instance;
    }

    /**
     * One-shot read: returns the object and removes it, so a second take of the same key gives
     * null.
     */
    @Nullable
    public final Object take(final String key) {
        Object ret = objects.get(key);

        objects.remove(key);

        return ret;
    }

    public final void put(final String key, final Object object) {
        objects.put(key, object);
    }
}
