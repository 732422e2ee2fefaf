/*
 * Resolves the Google Mobile Ads publisher classes and a bidder package's adapter, listener and
 * preloader classes by reflection, then uses them to request banner and interstitial ads without a
 * compile-time dependency. A caller stores an ad in the preloader under a key (bufferAdView or
 * bufferInterstitial), then calls createPublisherAdView or createPublisherInterstitial with that
 * key. The key travels in a custom-event extras bundle for the adapter class. When the load
 * callback arrives, the ad counts as a win if the preloader still holds an entry under that key,
 * and as a loss otherwise. Callbacks reach the caller through the listener and
 * interstitialListener fields, which the proxies read only when a callback fires.
 */
package briroro;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AdxDfpHandler {
    /**
     * Filled once in the static initializer; isClassesLoaded returns false while any of these is
     * null, so callers can check it before using the create methods.
     */
    public static Class publisherAdViewClass;
    public static Class publisherInterstitialAdClass;
    public static Class publisherAdRequestClass;
    public static Class publisherAdRequestBuilderClass;
    public static Class adListenerClass;
    public static Class publisherAdListenerClass;
    public static Class mediaAdListenerClass;
    public static Class adSizeClass;
    public static Class mediaDfpBannerClass;
    public static Class mediaDfpInterstitialClass;
    public static Class adPreLoaderClass;

    static {
        // The first five are Google Mobile Ads types; the rest come from the bidder package and
        // are used for the listener bridge, the custom-event adapters and the preloader cache.
        publisherAdViewClass = ReflectionHelper.findClass("com.google.android.gms.ads.doubleclick.PublisherAdView");
        publisherInterstitialAdClass = ReflectionHelper.findClass("com.google.android.gms.ads.doubleclick.PublisherInterstitialAd");
        publisherAdRequestClass = ReflectionHelper.findClass("com.google.android.gms.ads.doubleclick.PublisherAdRequest");
        publisherAdRequestBuilderClass = ReflectionHelper.findClass("com.google.android.gms.ads.doubleclick.PublisherAdRequest$Builder");
        adListenerClass = ReflectionHelper.findClass("com.google.android.gms.ads.AdListener");

        // Built with a media listener proxy; its getGmsAdListener result is what the ad objects
        // actually receive as their listener.
        publisherAdListenerClass = ReflectionHelper.findClass("net.almenex.android.bidder.dfp.pub.PublisherAdListener");

        mediaAdListenerClass = ReflectionHelper.findClass("net.almenex.android.base.pub.AdListener");
        adSizeClass = ReflectionHelper.findClass("com.google.android.gms.ads.AdSize");

        mediaDfpBannerClass = ReflectionHelper.findClass("net.almenex.android.bidder.dfp.pub.adapter.MediaDfpBanner");
        mediaDfpInterstitialClass = ReflectionHelper.findClass("net.almenex.android.bidder.dfp.pub.adapter.MediaDfpInterstitial");
        adPreLoaderClass = ReflectionHelper.findClass("net.almenex.android.bidder.AdPreLoader");
    }

    /**
     * Read at callback time through getListener and getInterstitialListener, so each must be set
     * before the matching ad finishes loading.
     */
    public AdListener2 listener;
    public InterstitialAdListener2 interstitialListener;
    public Context context;
    /**
     * Holds the interstitial made by the latest createPublisherInterstitial call, because that
     * method returns null on every path and this field is the only handle to the loaded ad.
     */
    public Object cachedInterstitial;

    public AdxDfpHandler(Context context) {
        this.context = context;
    }

    /**
     * The key comes from the creative id through MnetUtils.appendUuidPath and is returned even
     * when storing fails, because failures are only logged; a key whose store failed later reads
     * as not cached, and the ad is then recorded as lost.
     */
    public static String bufferInterstitial(InterstitialAd2 interstitial, Ad2 ad) {
        String cacheKey = MnetUtils.appendUuidPath(ad.creativeId);
        try {
            // The preloader singleton is fetched again on every call rather than kept, so each
            // helper depends only on adPreLoaderClass having been resolved.
            Object preLoader = ReflectionHelper.invokeStaticMethod(adPreLoaderClass, "getInstance", new Object[]{});
            ReflectionHelper.invokeMethod(preLoader, "bufferInterstitial", new Class[]{String.class, InterstitialAd2.class}, cacheKey, interstitial);
        } catch (Exception e) {
            DebugLog.logEvent("##AdxHandler##", e.getMessage());
        }
        return cacheKey;
    }

    public static String bufferAdView(MNetView adView, Ad2 ad) {
        String cacheKey = MnetUtils.appendUuidPath(ad.creativeId);
        try {
            Object preLoader = ReflectionHelper.invokeStaticMethod(adPreLoaderClass, "getInstance", new Object[]{});
            ReflectionHelper.invokeMethod(preLoader, "bufferAdView", new Class[]{String.class, MNetView.class}, cacheKey, adView);
        } catch (Exception e) {
            DebugLog.logEvent("##AdxHandler##", e.getMessage());
        }
        return cacheKey;
    }

    /**
     * Gives true only when the preloader returns a non-null interstitial for the key; a reflection
     * failure is logged and turns into false, which the load callback then treats as a loss.
     */
    public static boolean isInterstitialCached(String cacheKey) {
        DebugLog.logDebug("##AdxHandler##", "interstitial cached? key " + cacheKey);
        try {
            Object preLoader = ReflectionHelper.invokeStaticMethod(adPreLoaderClass, "getInstance", new Object[]{});
            Object interst = ReflectionHelper.invokeMethod(preLoader, "getCachedInterstitial", new Class[]{String.class}, cacheKey);
            DebugLog.logDebug("##AdxHandler##", "interstitial is :" + interst);

            return interst != null;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logEvent("##AdxHandler##", e.getMessage());
            return false;
        }
    }

    /**
     * Same lookup as isInterstitialCached, but against the preloader's ad view store.
     */
    public static boolean isAdViewCached(String cacheKey) {
        try {
            Object preLoader = ReflectionHelper.invokeStaticMethod(adPreLoaderClass, "getInstance", new Object[]{});
            Object adView = ReflectionHelper.invokeMethod(preLoader, "getCachedAdView", new Class[]{String.class}, cacheKey);

            return adView != null;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logEvent("##AdxHandler##", e.getMessage());
            return false;
        }
    }

    /**
     * Drops the interstitial entry for the key; both outcomes of the interstitial load callback
     * call this, except a loss reported through onAdLoaded.
     */
    public static void removeInterstitial(String cacheKey) {
        try {
            Object preLoader = ReflectionHelper.invokeStaticMethod(adPreLoaderClass, "getInstance", new Object[]{});
            ReflectionHelper.invokeMethod(preLoader, "removeInterstitial", new Class[]{String.class}, cacheKey);
        } catch (Exception e) {
            DebugLog.logEvent("##AdxHandler##", e.getMessage());
        }
    }


    /**
     * Banner counterpart of removeInterstitial, called by the banner load callback after a win or
     * a failure.
     */
    public static void removeCachedView(String cacheKey) {
        try {
            Object preLoader = ReflectionHelper.invokeStaticMethod(adPreLoaderClass, "getInstance", new Object[]{});
            ReflectionHelper.invokeMethod(preLoader, "removeCachedView", new Class[]{String.class}, cacheKey);
        } catch (Exception e) {
            DebugLog.logEvent("##AdxHandler##", e.getMessage());
        }
    }

    /**
     * Sent as custom-event extras for the adapter class, so the adapter receives the preloader key
     * under "adview_cache_key" together with the "adx" flag set to true.
     */
    public static Bundle createCacheBundle(String cacheKey) {
        Bundle bundle = new Bundle();
        bundle.putString("adview_cache_key", cacheKey);
        bundle.putBoolean("adx", true);
        return bundle;
    }

    /**
     * Sends a GET for each URL with nothing awaited; a null list does nothing, and success or
     * failure of each request is dropped.
     */
    private void fireLogs(List<String> urlList) {
        if (urlList == null) {
            return;
        }

        for (String url : urlList) {
            // responses of the tracking calls are ignored
            HttpClient.get(new HttpRequest.HttpRequestBuilder(url).build(), new ResponseCallback<String>() {

                @Override
                public Class<String> getResponseClass() {
                    return String.class;
                }

                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(Throwable error) {
                }

            });
        }
    }

    /**
     * Static entry point that lets the anonymous listener code reach the private instance method.
     */
    public static void fireLogs(AdxDfpHandler handler, List list) {
        handler.fireLogs(list);
    }

    /**
     * Copies the bid's serverExtras into the request builder as custom targeting; for example
     * {"pos": 2} becomes addCustomTargeting("pos", "2"), and a String[] becomes a List value.
     */
    public static void applyCustomTargeting(Ad2 ad2, Object dfpRequestBuilder) {
        Map<String, Object> customExtra = ad2.serverExtras;
        if (customExtra != null)
            for (Map.Entry<String, Object> entry : customExtra.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();

                // Type checks compare exact classes, so a value of any other type, such as Long or
                // a List, adds no targeting.
                if (value.getClass() == Integer.class) {
                    ReflectionHelper.invokeMethod(dfpRequestBuilder, "addCustomTargeting", new Class[]{String.class, String.class}, key, String.valueOf(value));
                }
                if (value.getClass() == String[].class) {
                    List<String> values = new ArrayList<String>();
                    Collections.addAll(values, (String[]) value);
                    ReflectionHelper.invokeMethod(dfpRequestBuilder, "addCustomTargeting", new Class[]{String.class, List.class}, key, values);
                }
                if (value.getClass() == String.class) {
                    ReflectionHelper.invokeMethod(dfpRequestBuilder, "addCustomTargeting", new Class[]{String.class, String.class}, key, value);
                }
            }
    }

    /**
     * Builds and starts a banner request; the returned view still has to be added to a layout by
     * the caller, and null comes back if any reflective step throws.
     */
    public final View createPublisherAdView(final Ad2 adUnit, final String cacheId) {
        DebugLog.logDebug("##AdxHandler##", "createPublisherAdView");

        try {
            // The proxy implements the bidder's media listener interface; it handles only
            // onAdLoaded, onAdFailedToLoad and onAdClosed, and every other call returns null with
            // no effect.
            Object proxy = ReflectionHelper.getInstance().createProxy(mediaAdListenerClass, new InvocationHandler() {
                @Override
                public final Object invoke(Object proxy, Method method, Object[] args) {
                    DebugLog.logDebug("##AdxHandler##", "method call " + method.getName());
                    switch (method.getName()) {
                        case "onAdLoaded":
                            // Stops the timer started right after loadAd, under the same session
                            // id and "media_adx" tag.
                            AdTracker.stopTimer(adUnit.sessionId, "media_adx");
                            getListener(AdxDfpHandler.this).onAdLoaded();
                            DebugLog.logDebug("##AdxHandler##", " adx dfp loaded");
                            // Win or loss is decided by whether the preloader still holds an entry
                            // under cacheId at the moment the load completes.
                            if (hasCachedAdView(cacheId)) {
                                AdxDetail.updateStatus(adUnit.creativeId, AdxDetail.Status.WIN, adUnit.bid);

                                DebugLog.logDebug("##AdxHandler##", " adx won, calling logs");

                                // Win logs come from the bid's extras; a missing key gives null,
                                // which fireLogs ignores.
                                List<String> awLog = (List<String>) adUnit.extras.get("awlog");
                                List<String> prfLog = (List<String>) adUnit.extras.get("prflog");
                                fireLogs(AdxDfpHandler.this, awLog);
                                fireLogs(AdxDfpHandler.this, prfLog);

                            } else {
                                AdxDetail.updateStatus(adUnit.creativeId, AdxDetail.Status.LOST, adUnit.bid);
                                // On a loss the switch ends here, so removeCachedView is not
                                // reached and the entry under cacheId stays in the preloader.
                                break;
                            }
                            removeCachedView(cacheId);
                            break;
                        case "onAdFailedToLoad":
                            AdTracker.stopTimer(adUnit.sessionId, "media_adx");
                            AdxDetail.updateStatus(adUnit.creativeId, AdxDetail.Status.LOST, adUnit.bid);

                            // Failures are always reported as INTERNAL_ERROR with code 5, whatever
                            // error the ad library gave.
                            getListener(AdxDfpHandler.this).onError(AdError2.INTERNAL_ERROR.toString(), 5);
                            removeCachedView(cacheId);
                            break;
                        case "onAdClosed":
                            getListener(AdxDfpHandler.this).onAdClosed();
                            break;
                    }
                    return null;
                }
            });
            // A null parameter-type array selects the builder's no-argument constructor.
            Object requestBuilder = ReflectionHelper.newInstance(publisherAdRequestBuilderClass, null);

            Bundle mediaBundle = createCacheBundle(cacheId);
            // The extras are keyed by the banner adapter class, so only that custom event receives
            // the cache key.
            ReflectionHelper.invokeMethod(requestBuilder, "addCustomEventExtrasBundle", new Class[]{Class.class, Bundle.class}, mediaDfpBannerClass, mediaBundle);
            applyCustomTargeting(adUnit, requestBuilder);
            // build is called after targeting is applied, so the request carries the serverExtras
            // targeting.
            Object publisherAdRequest = ReflectionHelper.invokeMethod(requestBuilder, "build", null);

            // Read back from the built request only to log what targeting was sent.
            Bundle customTargeting = (Bundle) ReflectionHelper.invokeMethod(publisherAdRequest, "getCustomTargeting", null);
            DebugLog.logDebug("##AdxHandler##", "customtargeting " + MnetUtils.bundleToString(customTargeting));

            Object publisherInnerAdListener = ReflectionHelper.newInstance(publisherAdListenerClass, new Class[]{mediaAdListenerClass}, proxy);
            Object gmsAdListener = ReflectionHelper.invokeMethod(publisherInnerAdListener, "getGmsAdListener", null);
            // The ad unit id comes from the bid's extras; a missing entry passes null to
            // setAdUnitId.
            String adUnitId = (String) adUnit.extras.get("adxAdUnitId");
            DebugLog.logDebug("##AdxHandler##", " adxadunitid " + adUnitId);
            View publisherAdView = (View) ReflectionHelper.newInstance(publisherAdViewClass, new Class[]{Context.class}, context);

            ReflectionHelper.invokeMethod(publisherAdView, "setAdUnitId", new Class[]{String.class}, adUnitId);
            ReflectionHelper.invokeMethod(publisherAdView, "setAdListener", new Class[]{adListenerClass}, gmsAdListener);

            AdSize2 size = adUnit.getSize();

            // A single size is made from the bid's width and height, for example 320x50 becomes
            // one AdSize(320, 50); Array.newInstance gives the array the runtime type AdSize[],
            // which the varargs setAdSizes needs.
            Object gmsAdSizeObject = ReflectionHelper.newInstance(adSizeClass, new Class[]{int.class, int.class}, size.width, size.height);
            Object[] gmsAdSizeArray = (Object[]) Array.newInstance(adSizeClass, 1);
            Array.set(gmsAdSizeArray, 0, gmsAdSizeObject);

            ReflectionHelper.invokeInstanceMethod(publisherAdView, "setAdSizes", new Class[]{adSizeClass}, gmsAdSizeArray);

            // The request is loaded only after the ad unit id, listener and sizes are set on the
            // view.
            ReflectionHelper.invokeMethod(publisherAdView, "loadAd", new Class[]{publisherAdRequestClass}, publisherAdRequest);

            // The timer starts after loadAd, so the recorded interval covers the load up to the
            // first success or failure callback.
            AdTracker.startTimer(adUnit.sessionId, "media_adx");
            // Request logs ("prlog") fire on every request, while "awlog" and "prflog" fire only
            // on a win.
            List<String> prlogList = (ArrayList<String>) adUnit.extras.get("prlog");
            fireLogs(prlogList);

            return publisherAdView;
        } catch (Exception e) {
            DebugLog.logEvent("##AdxHandler##", e.getMessage());
            return null;
        }
    }

    /**
     * Interstitial counterpart of createPublisherAdView; the ad object goes into
     * cachedInterstitial and the method returns null whether or not loading starts.
     */
    public final View createPublisherInterstitial(final Ad2 adUnit, final String cacheId) {
        DebugLog.logDebug("##AdxHandler##", "createPublisherAdView");

        try {
            // Beyond the banner cases, onError is handled like onAdFailedToLoad and onAdShown goes
            // to onInterstitialShown.
            Object proxy = ReflectionHelper.getInstance().createProxy(mediaAdListenerClass, new InvocationHandler() {
                @Override
                public final Object invoke(Object proxy, Method method, Object[] args) {
                    DebugLog.logDebug("##AdxHandler##", "method call " + method.getName());
                    switch (method.getName()) {
                        case "onAdLoaded":
                            AdTracker.stopTimer(adUnit.sessionId, "media_adx");
                            getInterstitialListener(AdxDfpHandler.this).onAdLoaded();
                            DebugLog.logDebug("##AdxHandler##", " adx dfp loaded");
                            if (hasCachedInterstitial(cacheId)) {
                                AdxDetail.updateStatus(adUnit.creativeId, AdxDetail.Status.WIN, adUnit.bid);

                                DebugLog.logDebug("##AdxHandler##", " adx won, calling logs");

                                List<String> awLog = (List<String>) adUnit.extras.get("awlog");
                                List<String> prfLog = (List<String>) adUnit.extras.get("prflog");
                                fireLogs(AdxDfpHandler.this, awLog);
                                fireLogs(AdxDfpHandler.this, prfLog);

                            } else {
                                AdxDetail.updateStatus(adUnit.creativeId, AdxDetail.Status.LOST, adUnit.bid);
                                // As with banners, a loss ends the switch before
                                // removeInterstitial, leaving the preloader entry under cacheId in
                                // place.
                                break;
                            }
                            removeInterstitial(cacheId);
                            break;
                        case "onAdFailedToLoad":
                        case "onError":
                            AdTracker.stopTimer(adUnit.sessionId, "media_adx");
                            AdxDetail.updateStatus(adUnit.creativeId, AdxDetail.Status.LOST, adUnit.bid);

                            getInterstitialListener(AdxDfpHandler.this).onError(AdError2.INTERNAL_ERROR.toString(), 5);
                            removeInterstitial(cacheId);
                            break;
                        case "onAdClosed":
                            getInterstitialListener(AdxDfpHandler.this).onAdClosed();
                            break;
                        case "onAdShown":
                            getInterstitialListener(AdxDfpHandler.this).onInterstitialShown();
                            break;
                    }
                    return null;
                }
            });
            Object requestBuilder = ReflectionHelper.newInstance(publisherAdRequestBuilderClass, null);

            Bundle mediaBundle = createCacheBundle(cacheId);
            // The extras target the interstitial adapter class instead of the banner adapter
            // class.
            ReflectionHelper.invokeMethod(requestBuilder, "addCustomEventExtrasBundle", new Class[]{Class.class, Bundle.class}, mediaDfpInterstitialClass, mediaBundle);
            applyCustomTargeting(adUnit, requestBuilder);
            Object publisherAdRequest = ReflectionHelper.invokeMethod(requestBuilder, "build", null);

            Bundle customTargeting = (Bundle) ReflectionHelper.invokeMethod(publisherAdRequest, "getCustomTargeting", null);
            DebugLog.logDebug("##AdxHandler##", "customtargeting " + MnetUtils.bundleToString(customTargeting));

            Object publisherInnerAdListener = ReflectionHelper.newInstance(publisherAdListenerClass, new Class[]{mediaAdListenerClass}, proxy);
            Object gmsAdListener = ReflectionHelper.invokeMethod(publisherInnerAdListener, "getGmsAdListener", null);
            String adUnitId = (String) adUnit.extras.get("adxAdUnitId");
            DebugLog.logDebug("##AdxHandler##", " adxadunitid " + adUnitId);
            // Built with the handler's context; unlike the banner path, no ad size is set before
            // loadAd.
            cachedInterstitial = ReflectionHelper.newInstance(publisherInterstitialAdClass, new Class[]{Context.class}, context);

            ReflectionHelper.invokeMethod(cachedInterstitial, "setAdUnitId", new Class[]{String.class}, adUnitId);
            ReflectionHelper.invokeMethod(cachedInterstitial, "setAdListener", new Class[]{adListenerClass}, gmsAdListener);

            ReflectionHelper.invokeMethod(cachedInterstitial, "loadAd", new Class[]{publisherAdRequestClass}, publisherAdRequest);
            AdTracker.startTimer(adUnit.sessionId, "media_adx");
            List<String> prlogList = (ArrayList<String>) adUnit.extras.get("prlog");
            fireLogs(prlogList);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logEvent("##AdxHandler##", e.getMessage());

        }
        return null;
    }

    /**
     * Gated by the remote config flag "mnet_adex_on_thirdparty_enabled".
     */
    public static boolean isThirdPartyEnabled() {
        return RemoteConfig.getInstance().getBoolean("mnet_adex_on_thirdparty_enabled");
    }

    /**
     * Returns true only when every one of the eleven reflected classes resolved.
     */
    public static boolean isClassesLoaded() {
        Object[] classes = new Object[]{publisherAdViewClass,
                publisherInterstitialAdClass, publisherAdRequestClass, publisherAdRequestBuilderClass, adListenerClass,
                publisherAdListenerClass, mediaAdListenerClass, adSizeClass, mediaDfpBannerClass, mediaDfpInterstitialClass, adPreLoaderClass};
        for (Object obj : classes) {
            if (obj == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Thin wrappers used from inside the listener proxies.
     */
    public static boolean hasCachedAdView(String cacheKey) {
        return isAdViewCached(cacheKey);
    }

    public static boolean hasCachedInterstitial(String cacheKey) {
        return isInterstitialCached(cacheKey);
    }

    /**
     * Static accessors that let the anonymous handlers read the current listener at the moment a
     * callback arrives.
     */
    public static AdListener2 getListener(AdxDfpHandler adxDfpHandler) {
        return adxDfpHandler.listener;
    }

    public static InterstitialAdListener2 getInterstitialListener(AdxDfpHandler adxDfpHandler) {
        return adxDfpHandler.interstitialListener;
    }
}
