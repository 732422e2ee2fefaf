/*
 * Keeps up to five serializable objects in a shared in-memory LRU cache, storing a serialized deep
 * copy of each so later changes to the caller's object do not reach the cached value. put and
 * putWithNewKey copy through deepCopy and wrap the copy with its class in a CacheEntry; get hands
 * an entry out once, removing it, and casts it to the requested class. Reads and writes of entries
 * lock on the static cache.
 */
package app.cache;

import android.support.v4.util.LruCache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

public class ObjectCache {
    public static final ObjectCache instance = new ObjectCache();
    public final static LruCache<String, CacheEntry<? extends Serializable>> cache;

    public final String tag = ObjectCache.class.getSimpleName();

    static {
        // LruCache's default size counts each entry as one, so a sixth distinct key evicts the
        // least recently used entry.
        cache = new LruCache<String, CacheEntry<? extends Serializable>>(5);
    }

    public static ObjectCache getInstance() {
        return instance;
    }

    @Nullable
    public <T> T get(@NonNull String key, @NonNull Class<T> clazz) {
        synchronized (cache) {
            T result = null;
            if (cache.get(key) != null) {
                // The entry is removed even when the class check below fails, so a key yields its
                // value at most once and a second get returns null.
                CacheEntry<? extends Serializable> entry = cache.remove(key);
                // Assignability means a supertype also matches, e.g. asking with
                // Serializable.class for an entry stored as String returns it.
                if (clazz.isAssignableFrom(entry.type)) {
                    result = clazz.cast(entry.value);
                }
            }
            return result;
        }
    }

    public <T extends Serializable> boolean put(@NonNull String key, @NonNull T object, @NonNull Class<T> clazz) {
        synchronized (cache) {
            try {
                cache.put(key, new CacheEntry<>(deepCopy(object, clazz), clazz));
                return true;
            } catch (Exception t) {
                return false;
            }
        }
    }

    @NonNull
    public final <T extends Serializable> T deepCopy(@NonNull T original, @NonNull Class<T> clazz) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        try {
            objectOutputStream.writeObject(original);
            objectOutputStream.flush();
        } catch (Throwable t) {
            try {
                objectOutputStream.close();
            } catch (Throwable ignored) {
            }
            throw t;
        }
        objectOutputStream.close();
        // Reading back the written bytes builds a new object graph that shares no references with
        // original.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
        final Object object = objectInputStream.readObject();
        return clazz.cast(object);

    }

    @Nullable
    public <T extends Serializable> String putWithNewKey(@NonNull T object, @NonNull Class<T> clazz) {
        final String key = UUID.randomUUID().toString();
        // Null tells the caller that nothing was stored under the generated key.
        return put(key, object, clazz) ? key : null;
    }

    public final static class CacheEntry<T> {
        public final T value;
        public final Class<T> type;

        public CacheEntry(@NonNull Object value, @NonNull Class<T> type) {
            this.value = (T) value;
            this.type = type;
        }
    }
}
