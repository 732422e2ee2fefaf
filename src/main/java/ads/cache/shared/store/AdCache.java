/*
 * Holds banners and interstitials prepared ahead of a mediation call, each in its own HashMap
 * under the same kind of string key. One lazily created instance is shared, and its put, get and
 * remove methods synchronize on that instance so the maps are changed under one lock.
 */
package ads.cache.shared.store;

import java.util.HashMap;
import java.util.Map;

import briroro.BannerAdInfo;
import briroro.InterstitialAd2;

/**
 * The ads prepared ahead of a mediation call, by their "adview_cache_key".
 */
public final class AdCache {

    public static AdCache instance;

    public final Map<String, BannerAdInfo> banners = new HashMap<>();
    public final Map<String, InterstitialAd2> interstitials = new HashMap<>();

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    /**
     * A second put under the same key replaces the earlier banner.
     */
    public synchronized void putBanner(String key, BannerAdInfo banner) {
        banners.put(key, banner);
    }

    public synchronized BannerAdInfo getBanner(String key) {
        return banners.get(key);
    }

    public synchronized void putInterstitial(String key, InterstitialAd2 interstitial) {
        interstitials.put(key, interstitial);
    }

    /**
     * Returns null when nothing is held under the key; reading does not remove the entry, so
     * removeInterstitial must drop it.
     */
    public synchronized InterstitialAd2 getInterstitial(String key) {
        return interstitials.get(key);
    }

    public synchronized void removeInterstitial(String key) {
        interstitials.remove(key);
    }
}
