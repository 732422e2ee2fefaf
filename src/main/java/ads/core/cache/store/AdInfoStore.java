package ads.core.cache.store;

import java.util.HashSet;
import java.util.Set;

/**
 * The ad infos held for ads not yet delivered; release lets go of one once its ad is delivered.
 */
public final class AdInfoStore {

    public static AdInfoStore instance;

    public final Set<Object> held = new HashSet<>();

    public static synchronized AdInfoStore getInstance() {
        if (instance == null) {
            instance = new AdInfoStore();
        }
        return instance;
    }

    public synchronized void hold(Object adInfo) {
        held.add(adInfo);
    }

    public synchronized void release(Object adInfo) {
        held.remove(adInfo);
    }
}
