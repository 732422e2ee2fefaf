/*
 * Builds MoPub custom-event adapters for banner and interstitial ads, each as an anonymous
 * CustomMopubAdapter whose one real load method does the work while the other methods are empty.
 * The banner load either reuses a banner already held in AdCache under the "adview_cache_key"
 * entry of adData, or builds a new MNetView from the size and ad unit in serverExtras and
 * prefetches it. The interstitial load likewise takes a cached interstitial out of AdCache or
 * creates one. It keeps the result in a field, so show() only displays something after
 * loadInterstitial has stored an ad.
 */
package net.almenex.android.base.pub.adapters;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.view.ViewGroup;

import ads.cache.shared.store.AdCache;

import java.util.Map;

import briroro.AdError2;
import briroro.AdRequest;
import briroro.AdSize2;
import briroro.BannerAdInfo;
import briroro.DebugLog;
import briroro.DisplayUtils;
import briroro.InterstitialAd2;
import briroro.MopubBannerAdapter;
import briroro.MNetView;
import briroro.MopubBannerAdListener;
import briroro.MopubBannerClickListener;
import briroro.MopubInterstitialAdapter;
import briroro.TargetingKeywordParser;
import briroro.Registry;

/**
 * Factory class for creating CustomMopubAdapter objects based on the type(banner/interstitial) 
 * of ad type used.
 */
public class MediaMopubFactory {
	
	/**
	 * Creates <code>CustomMopubAdapter</code> with implementation for Mopub
	 * Banner ad.
	 * 
	 * @return CustomMopubAdapter
	 */
	public static CustomMopubAdapter newBannerInstance() {
		return new CustomMopubAdapter() {
			
			// One helper per adapter, handed to every listener created in loadCustomAd so their
			// callbacks share it.
			public MopubBannerAdapter banner = new MopubBannerAdapter();

			/**
			 * Function internally used to implement support for displaying Banner Ads
			 * 
			 * @param context
			 * @param adData
			 * @param serverExtras
			 * @param customEventListener
			 */
			@Override
			public final void loadCustomAd(final Context context,
					final Map<String, Object> adData,
					final Map<String, String> serverExtras, final Object customEventListener) {
				DebugLog.logDebug("##MediaMoPubBanner##", "internal ad display");
				MopubBannerAdapter.trackBannerUser(adData);
				// A cache key selects the reuse path; without one a fresh banner is requested from
				// serverExtras.
				if (adData.containsKey("adview_cache_key")) {
					// The size check runs before the cache lookup, so a missing size fails without
					// touching the cache.
					if (!MopubBannerAdapter.hasAdSize(adData)) {
						MopubBannerAdapter.notifyBannerFailed(customEventListener, "ADAPTER_CONFIGURATION_ERROR");
						return;
					}
					String cacheKey = (String) adData.get("adview_cache_key");
					BannerAdInfo readyBanner = AdCache.getInstance().getBanner(cacheKey);
					// Nothing is cached under the key, so the failure is reported and no view is
					// loaded.
					if (readyBanner == null) {
						MopubBannerAdapter.notifyBannerFailed(customEventListener, "UNSPECIFIED");
						return;
					}
					MopubBannerAdapter.MopubBannerListener listener =
							new MopubBannerAdapter.MopubBannerListener(banner, customEventListener, readyBanner);
					MNetView adView = readyBanner.adView;
					// Drops listeners left from an earlier use of the cached view so only this
					// event's listener is called.
					adView.clearListeners();
					adView.addAdListener(listener);
					adView.setContextLink(TargetingKeywordParser.extractContentUrl(adData));
					// A bidder id is required on the reuse path; without it the failure goes
					// through the listener instead of loading.
					if (serverExtras.containsKey("bidder_id")) {
						adView.setSelectedBidder(serverExtras.get("bidder_id"));
						adView.load();
						// deliver the result the cached banner already holds, then mark it as delivered (4)
						if (readyBanner.state != 4) {
							if (readyBanner.state == 2) {
								listener.onAdLoaded();
							} else if (readyBanner.state == 3) {
								listener.onError(AdError2.INTERNAL_ERROR.toString(), 5);
							}
							readyBanner.state = 4;
						}
						return;
					}
					listener.onError(AdError2.INTERNAL_ERROR.toString(), 5);
					DebugLog.logError("##MediaMoPubBanner##", "Bidder id not present in custom event", null);
					return;
				}
				MNetView adView = new MNetView(context);
				String adUnitId = serverExtras.get("adUnitID");
				// Integer.parseInt throws NumberFormatException if either size is missing or not
				// numeric.
				int width = Integer.parseInt(serverExtras.get("adWidth"));
				int height = Integer.parseInt(serverExtras.get("adHeight"));
				adView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				adView.setAdUnitId(adUnitId);
				// The layout params take width and height as given, while the minimum size is
				// first passed through dpToPx.
				adView.setMinimumWidth(DisplayUtils.dpToPx(context, width));
				adView.setMinimumHeight(DisplayUtils.dpToPx(context, height));
				adView.setContextLink(TargetingKeywordParser.extractContentUrl(adData));
				adView.addAdListener(new MopubBannerClickListener(banner, customEventListener));
				AdRequest.Builder builder = new AdRequest.Builder().setAdType(1);
				// The request carries the Registry targeting content and exactly one ad size, the
				// one parsed above.
				builder.targeting = Registry.getContent();
				AdRequest.Builder sizedBuilder = builder.setAdUnitId(adUnitId)
						.setAdSizes(new AdSize2[]{new AdSize2(width, height)});
				// The location is cast only when present; any other non-null type would raise
				// ClassCastException.
				Object location = adData.get("mopub_location");
				adView.prefetch(sizedBuilder.setLocation(location == null ? null : (Location) location).build(),
						new MopubBannerAdListener(banner, customEventListener, adView));
			}
			
			@Override
			public final void show() {
				// not used for banner ads
			}

			@Override
			public final void loadInterstitial(Context context, int adType,
					Object customEventListener, Map<String, Object> adData,
					Map<String, String> serverExtras) {
				// not used for banner ads
			}
		};
	}
	
	/**
	 * Creates <code>CustomMopubAdapter</code> with implementation for Mopub
	 * Interstitial ad.
	 * 
	 * @return CustomMopubAdapter
	 */
	public static CustomMopubAdapter newInterstitialInstance() {
		return new CustomMopubAdapter() {

			// Holds the loaded interstitial between loadInterstitial and show.
			public MopubInterstitialAdapter interstitial = new MopubInterstitialAdapter();

			@Override
			public final void loadCustomAd(final Context context,
					final Map<String, Object> adData,
					final Map<String, String> serverExtras, final Object customEventListener) {
				// not used for interstitial ads
			}

			/**
			 * Function internally used to implement support for displaying Interstitial Ads
			 * 
			 * @param context
			 * @param adType
			 * @param customEventListener
			 * @param adData
			 * @param serverExtras
			 */
			@Override
			public final void loadInterstitial(final Context context, final int adType,
					final Object customEventListener, final Map<String, Object> adData,
					final Map<String, String> serverExtras) {
				MopubInterstitialAdapter.trackInterstitialUser(adData);
				String cacheKey = (String) adData.get("adview_cache_key");
				interstitial.interstitial = AdCache.getInstance().getInterstitial(cacheKey);
				// The entry is removed right after it is read, so a cached interstitial serves at
				// most one load.
				AdCache.getInstance().removeInterstitial(cacheKey);
				if (interstitial.interstitial != null) {
					MopubInterstitialAdapter.MopubInterstitialListener listener =
							new MopubInterstitialAdapter.MopubInterstitialListener(customEventListener,
									new Handler(context.getMainLooper()));
					interstitial.interstitial.clearListeners();
					interstitial.interstitial.addListener(listener);
					interstitial.interstitial.adUrl = TargetingKeywordParser.extractContentUrl(adData);
					// As with banners, a cached interstitial loads only when a bidder id is
					// present.
					if (serverExtras.containsKey("bidder_id")) {
						interstitial.interstitial.selectBidder(serverExtras.get("bidder_id"));
						interstitial.interstitial.load();
						return;
					}
					listener.onError(AdError2.INTERNAL_ERROR.toString(), 5);
					DebugLog.logError("##MediaMoPubInterstial", "Bidder id not present in custom event", null);
					return;
				}
				// A new interstitial is built only when the required keys are present, and the
				// given adType becomes its ad format.
				if (MopubInterstitialAdapter.hasRequiredKeys(serverExtras)) {
					String adUnitId = serverExtras.get("adUnitID");
					Handler handler = new Handler(context.getMainLooper());
					interstitial.interstitial = new InterstitialAd2(context, adUnitId);
					interstitial.interstitial.adFormat = adType;
					interstitial.interstitial.adUrl = TargetingKeywordParser.extractContentUrl(adData);
					interstitial.interstitial.addListener(
							new MopubInterstitialAdapter.MopubInterstitialListener(customEventListener, handler));
					interstitial.interstitial.load();
					return;
				}
				// Reached when there is neither a cached ad nor the required keys.
				MopubInterstitialAdapter.notifyInterstitialFailed(customEventListener, "INTERNAL_ERROR");
				DebugLog.logError("##MediaMoPubInterstial", "Internal error occurred.", null);
			}

			@Override
			public final void show() {
				// Calling show before a load has stored an interstitial does nothing.
				if(interstitial.interstitial!=null) {
					interstitial.interstitial.show();
				}
				
			}
		};
	}

}
