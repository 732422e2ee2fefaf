/*
 * Keeps one shared CacheManager whose list of cached file paths is read once, on the first
 * getInstance call. Later calls ignore the context they are given.
 */
package briroro;

import android.content.Context;

import java.util.List;

public final class CacheManager {
    public static CacheManager instance;
    public List<String> cachedFiles;

    public CacheManager(Context context) {
        cachedFiles = CacheUtils.getCachedFiles(context);
    }

    public static CacheManager getInstance(Context context) {
        if (null == instance) {
            instance = new CacheManager(context);
        }
        return instance;
    }
}
