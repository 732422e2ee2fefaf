/*
 * Builds the three adapter kinds (banner, interstitial, rewarded) that a mediation SDK calls into,
 * each returned as a new anonymous object holding its own helper instance. Banner and interstitial
 * requests take one of two paths: if the custom-event extras carry "adview_cache_key", an ad
 * already prepared and stored in AdCache is fetched, rewired to the mediation listener, optionally
 * pinned to one bidder named in the server parameter, and loaded; otherwise a fresh view or
 * interstitial is built with the server parameter as its ad unit id. The rewarded adapter's loadAd
 * and showVideo do nothing until initialize has created the video. Lifecycle callbacks mostly
 * forward to static helper methods.
 */
package net.almenex.android.base.pub.adapters;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import ads.cache.shared.store.AdCache;

import java.util.Map;

import briroro.AdError2;
import briroro.AdRequest;
import briroro.AdSize2;
import briroro.AdTargetingHelper;
import briroro.AdTracker;
import briroro.BannerAdInfo;
import briroro.DebugLog;
import briroro.DfpBannerHelper;
import briroro.DfpInterstitialHelper;
import briroro.DfpRewardedAdapter;
import briroro.DisplayUtils;
import briroro.InterstitialAd2;
import briroro.MNetView;
import briroro.MnetUtils;
import briroro.ReflectionHelper;
import briroro.Registry;
import briroro.RewardedVideoCore;

/**
 * Holds no state of its own; each factory call returns a new adapter, so the helper fields below
 * belong to that one adapter object.
 */
public class MediaDfpFactory {

    public static CustomAdapter newBannerInstance() {
        return new CustomAdapter() {
            // Stores the cached BannerAdInfo on the header-bidding path and is handed to the
            // listeners and callbacks built below.
            public DfpBannerHelper banner = new DfpBannerHelper();

            @Override
            public void loadCustomAd(Context context, Object listener, String serverParameter, Object adSize, Object request, Bundle customEventExtra) {
                // Any exception in this method is logged and reported to the listener as an
                // internal error.
                try {
                    DebugLog.logDebug("##MediaDfpBanner##", "displaying banner - bundle " + MnetUtils.bundleToString(customEventExtra));
                    DfpBannerHelper.sendUserInfo(request);
                    AdSize2 bidderAdSize = null;
                    Location location = null;
                    // The size object is read through reflection, so any object with getWidth and
                    // getHeight methods works; a null result fails on unboxing and ends in the
                    // catch block as an internal error.
                    int width = (Integer) ReflectionHelper.invokeMethod(adSize, "getWidth", null);
                    int height = (Integer) ReflectionHelper.invokeMethod(adSize, "getHeight", null);
                    DebugLog.logDebug("##MediaDfpBanner##", "AdSize: " + width + " " + height);

                    // Header bidding: the ad view was prepared and cached before the DFP call
                    if (customEventExtra != null && customEventExtra.containsKey("adview_cache_key")) {
                        String cacheKey = (String) customEventExtra.get("adview_cache_key");
                        AdTracker.trackEvent((String) customEventExtra.get("ad_cycle_id"), "dfp_response");
                        // A key with no cached banner reports an internal error at once, before
                        // any view is touched.
                        BannerAdInfo adInfo = AdCache.getInstance().getBanner(cacheKey);
                        if (adInfo == null) {
                            DfpBannerHelper.reportError(listener, "ERROR_CODE_INTERNAL_ERROR");
                            return;
                        }
                        banner.bannerInfo = adInfo;
                        DfpBannerHelper.DfpBannerListener adListener = new DfpBannerHelper.DfpBannerListener(banner, listener, adInfo);
                        MNetView cachedView = adInfo.adView;
                        // Old listeners are cleared before adListener is added, so callbacks left
                        // from earlier use of this cached view do not fire for this request.
                        cachedView.clearListeners();
                        // When "adx" is absent or false, the server parameter must name the
                        // bidder. When it is true, no bidder is selected, bidderAdSize stays null
                        // and the requested slot size is used. A present key with a null value
                        // fails on unboxing and is caught below.
                        if (!customEventExtra.containsKey("adx") || !(Boolean) customEventExtra.get("adx")) {
                            Map<String, String> params = MnetUtils.splitQuery(serverParameter);
                            // Without "bidder_id" the failure goes through adListener.onError and
                            // the view is never loaded.
                            if (!params.containsKey("bidder_id")) {
                                adListener.onError(AdError2.INTERNAL_ERROR.toString(), 5);
                                DebugLog.logError("##MediaDfpBanner##", "Bidder id not present in custom event", null);
                                return;
                            }
                            String bidderId = params.get("bidder_id");
                            cachedView.setSelectedBidder(bidderId);
                            // findAdSize may return null, which also leads to the requested-size
                            // branch below.
                            bidderAdSize = cachedView.findAdSize(bidderId);
                        }
                        // Sizes are in dp and converted to pixels. Example: a 320x50 slot whose
                        // selected bidder has a 300x250 size gets minimums of dpToPx(300) by
                        // dpToPx(250); with no bidder size it gets dpToPx(320) by dpToPx(50).
                        if (bidderAdSize == null) {
                            cachedView.setMinimumWidth(DisplayUtils.dpToPx(context, width));
                            cachedView.setMinimumHeight(DisplayUtils.dpToPx(context, height));
                        } else {
                            cachedView.setMinimumWidth(DisplayUtils.dpToPx(context, bidderAdSize.width));
                            cachedView.setMinimumHeight(DisplayUtils.dpToPx(context, bidderAdSize.height));
                        }
                        // The content URL is applied only when non-null here, whereas the
                        // fresh-view path below sets it unconditionally.
                        String contextLink = AdTargetingHelper.getContentUrl(request, customEventExtra);
                        if (contextLink != null) {
                            cachedView.setContextLink(contextLink);
                        }
                        cachedView.addAdListener(adListener);
                        cachedView.load();
                        return;
                    }

                    // Path without a cache key: a new view fills its parent and uses the server
                    // parameter as its ad unit id.
                    MNetView adView = new MNetView(context);
                    adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    adView.setAdUnitId(serverParameter);
                    adView.setContextLink(AdTargetingHelper.getContentUrl(request, customEventExtra));
                    adView.setMinimumWidth(DisplayUtils.dpToPx(context, width));
                    adView.setMinimumHeight(DisplayUtils.dpToPx(context, height));
                    adView.addAdListener(new DfpBannerHelper.BannerViewListener(banner, listener, adView));
                    AdRequest.Builder builder = new AdRequest.Builder().setAdType(1);
                    // The targeting field is assigned directly on the builder before the ad unit
                    // and size are set.
                    builder.targeting = Registry.getContent();
                    AdRequest.Builder sizedBuilder = builder.setAdUnitId(serverParameter)
                            .setAdSizes(new AdSize2[]{new AdSize2(width, height)});
                    // Location stays null unless a request exists and its getLocation returns a
                    // value; null is passed to setLocation either way.
                    if (request != null) {
                        Object requestLocation = ReflectionHelper.invokeMethod(request, "getLocation", null);
                        if (requestLocation != null) {
                            location = (Location) requestLocation;
                        }
                    }
                    // The single requested size is prefetched with the mediation flag set, and
                    // BannerLoadCallback receives the outcome.
                    adView.prefetch(sizedBuilder.setLocation(location).setMediation(true).build(),
                            new DfpBannerHelper.BannerLoadCallback(banner, adView, listener));
                } catch (Exception e) {
                    // Every exception thrown in the try block ends here with one internal-error
                    // report to the listener.
                    DebugLog.logError("##MediaDfpBanner##", e.getMessage(), e.getCause());
                    DfpBannerHelper.reportError(listener, "ERROR_CODE_INTERNAL_ERROR");
                }
            }

            // A banner adapter ignores interstitial calls; both bodies are empty.
            @Override
            public void requestInterstitialAd(
                    Context context, Object mediationInterstitialListener, String serverParameter,
                    int adFormat, Object mediationAdRequest, Bundle customEventExtra) {
            }

            @Override
            public void showInterstitial() {

            }

            @Override
            public void onDestroy() {
                // These banner lifecycle calls go to static helper methods rather than to this
                // adapter's view.
                DfpBannerHelper.onDestroy();
            }

            @Override
            public void onResume() {
                DfpBannerHelper.onResume();
            }

            @Override
            public void onPause() {
                DfpBannerHelper.onPause();
            }
        };
    }

    public static CustomAdapter newInterstitialInstance() {
        return new CustomAdapter() {
            public DfpInterstitialHelper interstitial = new DfpInterstitialHelper();

            // An interstitial adapter ignores banner load calls.
            @Override
            public void loadCustomAd(Context context, Object listener, String serverParameter, Object adSize, Object request, Bundle customEventExtra) {

            }

            @Override
            public void requestInterstitialAd(
                    Context context, Object mediationInterstitialListener, String serverParameter,
                    int adFormat, Object mediationAdRequest, Bundle customEventExtra) {
                DebugLog.logDebug("##MediaDfpInterstitial",
                        new StringBuilder("displaying banner - bundle ").append(customEventExtra)
                                .append(customEventExtra != null ? MnetUtils.bundleToString(customEventExtra) : " no bundle").toString());
                // User info from the request is forwarded before either path runs.
                DfpInterstitialHelper.sendUserInfo(mediationAdRequest);

                // Header bidding: the interstitial was prepared and cached before the DFP call
                if (customEventExtra != null && customEventExtra.containsKey("adview_cache_key")) {
                    DebugLog.logDebug("##MediaDfpInterstitial", " hb adapter " + MnetUtils.bundleToString(customEventExtra));
                    String cacheKey = (String) customEventExtra.get("adview_cache_key");
                    AdTracker.trackEvent((String) customEventExtra.get("ad_cycle_id"), "dfp_response");
                    interstitial.interstitial = AdCache.getInstance().getInterstitial(cacheKey);
                    // The entry is removed right after lookup, before the null check, so a key is
                    // consumed even when nothing was found and a cached interstitial cannot be
                    // fetched twice.
                    AdCache.getInstance().removeInterstitial(cacheKey);
                    if (interstitial.interstitial == null) {
                        DebugLog.logDebug("##MediaDfpInterstitial", "cached interstitial not found key - " + cacheKey);
                        // The error code is a static field read through reflection, and the
                        // notifier is posted to the main looper so the listener is called on the
                        // main thread.
                        Object errorCode = ReflectionHelper.getStaticField(DfpInterstitialHelper.adRequestClass, "ERROR_CODE_INTERNAL_ERROR");
                        new Handler(Looper.getMainLooper()).post(
                                new DfpInterstitialHelper.ErrorNotifier(interstitial, mediationInterstitialListener, errorCode));
                        return;
                    }
                    // The listener gets a handler on the context's main looper for its callbacks.
                    DfpInterstitialHelper.DfpInterstitialListener adListener =
                            new DfpInterstitialHelper.DfpInterstitialListener(mediationInterstitialListener, new Handler(context.getMainLooper()));
                    interstitial.interstitial.clearListeners();
                    interstitial.interstitial.addListener(adListener);
                    interstitial.interstitial.adUrl = AdTargetingHelper.getContentUrl(mediationAdRequest, customEventExtra);
                    // Same bidder rule as the banner path: without "adx" true, a missing
                    // "bidder_id" ends the request through adListener.onError before load.
                    if (!customEventExtra.containsKey("adx") || !(Boolean) customEventExtra.get("adx")) {
                        Map<String, String> params = MnetUtils.splitQuery(serverParameter);
                        if (!params.containsKey("bidder_id")) {
                            adListener.onError(AdError2.INTERNAL_ERROR.toString(), 5);
                            DebugLog.logError("##MediaDfpInterstitial", "Bidder id not present in custom event", null);
                            return;
                        }
                        DebugLog.logDebug("##MediaDfpInterstitial", "selecting bidder " + params.get("bidder_id"));
                        interstitial.interstitial.selectBidder(params.get("bidder_id"));
                    }
                    DebugLog.logDebug("##MediaDfpInterstitial", "cached interstitial exists? key " + cacheKey
                            + "  : " + AdCache.getInstance().getInterstitial(cacheKey));
                    interstitial.interstitial.load();
                    return;
                }

                DebugLog.logDebug("##MediaDfpInterstitial", "mediation interstitial called");
                Handler handler = new Handler(context.getMainLooper());
                // Path without a cache key: a new interstitial uses the server parameter as its ad
                // unit id and keeps the given ad format and content URL.
                interstitial.interstitial = new InterstitialAd2(context, serverParameter);
                interstitial.interstitial.adFormat = adFormat;
                interstitial.interstitial.adUrl = AdTargetingHelper.getContentUrl(mediationAdRequest, customEventExtra);
                interstitial.interstitial.addListener(new DfpInterstitialHelper.DfpInterstitialListener(mediationInterstitialListener, handler));
                interstitial.interstitial.load();
            }

            @Override
            public void showInterstitial() {
                DebugLog.logDebug("##MediaDfpInterstitial", "showing interstitial ad");
                // Calling show before any request has stored an interstitial does nothing.
                if (interstitial.interstitial != null) {
                    interstitial.interstitial.show();
                }
            }

            @Override
            public void onDestroy() {
                // Unlike pause and resume, destroy acts on this adapter's own interstitial.
                if (interstitial.interstitial != null) {
                    interstitial.interstitial.destroy();
                }
            }

            @Override
            public void onResume() {
                DfpInterstitialHelper.onResume();
            }

            @Override
            public void onPause() {
                DfpInterstitialHelper.onPause();
            }
        };
    }

    public static RewardedCustomAdapter newRewardedInstance() {
        return new RewardedCustomAdapter() {

            public DfpRewardedAdapter video = new DfpRewardedAdapter();

            @Override
            public void initialize(Context context, Object request, String serverParameter, Object listener, Bundle extras, Bundle customEventExtras, Object adapter) {
                DebugLog.logDebug("##MediaDfpRewardedVideo", "initialize rewarded video");
                // The user is tracked from the request before server extras are checked, so it
                // happens even when initialization later fails.
                DfpRewardedAdapter.trackRewardedUser(request);
                Map<String, String> params;
                int amount;
                try {
                    // Unparseable server extras, or a missing or non-numeric amount, end
                    // initialization with an invalid-request failure.
                    params = DfpRewardedAdapter.parseParams(serverParameter);
                    // A missing "amt" makes Integer.valueOf throw, as does a non-numeric one such
                    // as "abc"; either way the catch reports an invalid request.
                    amount = Integer.valueOf(params.get("amt"));
                } catch (Exception e) {
                    DebugLog.logError("##MediaDfpRewardedVideo", "error while parsing server extras", null);
                    video.notifyInitFailed(listener, "ERROR_CODE_INVALID_REQUEST", adapter);
                    return;
                }
                String adUnitId = params.get("id");
                String rewardType = params.get("type");
                String currency = params.get("ctype");
                DebugLog.logDebug("##MediaDfpRewardedVideo", "adUnitId: " + adUnitId + " reward: " + rewardType + " amount " + amount);
                // "id" and "type" are required; "ctype" is optional and defaults to "USD" below.
                if (TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(rewardType)) {
                    video.notifyInitFailed(listener, "ERROR_CODE_INVALID_REQUEST", adapter);
                    return;
                }
                video.rewardedVideo = RewardedVideoCore.create(context, adUnitId);
                video.rewardedVideo.setReward(rewardType, TextUtils.isEmpty(currency) ? "USD" : currency, amount);
                video.rewardedVideo.prepare();
                video.rewardedVideo.addListener(new DfpRewardedAdapter.DfpRewardedListener(listener, adapter));
                try {
                    // Success is reported by calling onInitializationSucceeded reflectively with
                    // rewardedAdapterClass as its parameter type. If that call throws, the flag
                    // stays false although the video has already been created.
                    ReflectionHelper.invokeMethod(listener, "onInitializationSucceeded",
                            new Class[]{DfpRewardedAdapter.rewardedAdapterClass}, adapter);
                } catch (Exception e) {
                    DebugLog.logError("##MediaDfpRewardedVideo", "error: " + e.getMessage(), e);
                    video.initialized.set(false);
                    return;
                }
                // The flag becomes true only after the listener has been told of success.
                video.initialized.set(true);
            }

            @Override
            public boolean isInitialized() {
                return video.initialized.get();
            }

            @Override
            public void loadAd(Object request, Bundle extras, Bundle customEventExtras) {
                // The field is read once into a local; it stays null until initialize gets past
                // parameter checks, so loading before that is a no-op.
                RewardedVideoCore rewardedVideo = video.rewardedVideo;
                if (rewardedVideo == null) {
                    return;
                }
                rewardedVideo.load();
            }

            @Override
            public void showVideo() {
                RewardedVideoCore rewardedVideo = video.rewardedVideo;
                if (rewardedVideo == null) {
                    return;
                }
                // The controller is shown directly, with no check here that a load has finished.
                rewardedVideo.adController.show();
            }

            @Override
            public void onDestroy() {
                // All three rewarded lifecycle calls forward to static helper methods.
                DfpRewardedAdapter.onDestroy();
            }

            @Override
            public void onPause() {
                DfpRewardedAdapter.onPause();
            }

            @Override
            public void onResume() {
                DfpRewardedAdapter.onResume();
            }

        };
    }
}
