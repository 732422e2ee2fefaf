/*
 * Runs the SDK's mediation adapters the way the Google Mobile Ads and MoPub custom-event
 * interfaces call them, against a local ad server with banner, interstitial, rewarded and video
 * units. Each mediation listener appends its callbacks to the shared events buffer. Banner
 * listeners also store the view they receive in delivered, so tests can check it is the SDK's own
 * view. finishAndTap and finishInterstitialPage act as the browser engine: they finish the ad's
 * page and tap its link. setUp waits for the server's hb_config before any test starts, creates a
 * host activity to pass as context, and empties WebViewCache so only the current test's views are
 * found.
 */
package net.almenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import adserver.AdServerStandIn;
import ads.cache.shared.store.AdCache;
import briroro.AdLoadListener;
import briroro.AdRequest;
import briroro.AdSize2;
import briroro.BannerAdInfo;
import briroro.ConfigStore;
import briroro.EventBus;
import briroro.MNetView;
import briroro.WebViewCache;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.mopub.common.DataKeys;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import net.almenex.android.base.R;
import net.almenex.android.base.pub.adapters.CustomAdapter;
import net.almenex.android.base.pub.adapters.CustomMopubAdapter;
import net.almenex.android.base.pub.adapters.MediaDfpFactory;
import net.almenex.android.base.pub.adapters.MediaMopubFactory;
import net.almenex.android.base.pub.adapters.RewardedCustomAdapter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK as a custom event inside Google's and MoPub's mediation, driven as they would drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediationTest {

    AdServerStandIn server;
    Application app;
    Activity host;
    final StringBuilder events = new StringBuilder();
    /**
     * A one-element array lets the listener fields below, which are anonymous classes, store the
     * delivered view.
     */
    final View[] delivered = {null};

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn().addUnit("banner-1", "html").addUnit("inter-1", "html").addUnit("rewarded-1", "html").addUnit("video-1", "video");
        app = SdkHost.init(server.start());
        SdkHost.await(() -> ConfigStore.getInstance().get("hb_config") != null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Views left from SDK start-up are dropped, so finishInterstitialPage only finishes pages
        // of ads loaded in this test.
        WebViewCache.getInstance().views.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    final CustomEventBannerListener googleBanner = new CustomEventBannerListener() {
        @Override public void onAdLoaded(View view) { delivered[0] = view; events.append("loaded;"); }
        // Google failures are recorded with their integer code, for example "failed " plus
        // ERROR_CODE_INTERNAL_ERROR plus ";".
        @Override public void onAdFailedToLoad(int errorCode) { events.append("failed ").append(errorCode).append(';'); }
        @Override public void onAdClicked() { events.append("clicked;"); }
        @Override public void onAdClosed() { events.append("closed;"); }
    };

    final CustomEventInterstitialListener googleInterstitial = new CustomEventInterstitialListener() {
        @Override public void onAdLoaded() { events.append("loaded;"); }
        @Override public void onAdFailedToLoad(int errorCode) { events.append("failed ").append(errorCode).append(';'); }
        @Override public void onAdOpened() { events.append("opened;"); }
        @Override public void onAdClicked() { events.append("clicked;"); }
        @Override public void onAdClosed() { events.append("closed;"); }
    };

    final CustomEventBanner.CustomEventBannerListener mopubBanner = new CustomEventBanner.CustomEventBannerListener() {
        @Override public void onBannerLoaded(View view) { delivered[0] = view; events.append("loaded;"); }
        // The MoPub error enum is appended by name, giving strings such as "failed
        // INTERNAL_ERROR;".
        @Override public void onBannerFailed(MoPubErrorCode errorCode) { events.append("failed ").append(errorCode).append(';'); }
        @Override public void onBannerClicked() { events.append("clicked;"); }
    };

    final CustomEventInterstitial.CustomEventInterstitialListener mopubInterstitial = new CustomEventInterstitial.CustomEventInterstitialListener() {
        @Override public void onInterstitialLoaded() { events.append("loaded;"); }
        @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { events.append("failed ").append(errorCode).append(';'); }
        @Override public void onInterstitialShown() { events.append("shown;"); }
        @Override public void onInterstitialClicked() { events.append("clicked;"); }
        @Override public void onInterstitialDismissed() { events.append("dismissed;"); }
    };

    /** The banner view the adapter made last: the outer view of the newest activity-event subscriber. */
    static MNetView newestBanner() {
        // The last subscriber to event_activity_created is taken as the newest banner. This
        // assumes the list exists and is not empty.
        java.util.List<?> subscribers = EventBus.getInstance().listeners.get("event_activity_created");
        try {
            // this$0 is the compiler-generated field through which an inner-class instance refers
            // to its enclosing MNetView. Reflection reads it to get the banner itself.
            java.lang.reflect.Field outer = MNetView.ActivityEventListener.class.getDeclaredField("this$0");
            outer.setAccessible(true);
            return (MNetView) outer.get(subscribers.get(subscribers.size() - 1));
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so the test fails instead of needing
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    /** What the browser engine does for the banner: the page finishes, then its link is tapped. */
    void finishAndTap(MNetView view, String unit) throws Exception {
        // The renderer is set asynchronously, so the test waits for it before finishing the banner
        // page.
        assertTrue(SdkHost.await(() -> view.renderer != null));
        SdkHost.finishBannerPage(view.renderer);
        assertTrue(SdkHost.await(() -> events.indexOf("loaded;") >= 0));
        WebView web = (WebView) view.getChildAt(0);
        // The click URL goes straight to the WebViewClient's shouldOverrideUrlLoading, which is
        // the call a tapped link produces.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "click?unit=" + unit);
    }

    /** What the browser engine does for the newest interstitial: its page finishes. */
    void finishInterstitialPage() {
        assertTrue(SdkHost.await(() -> !WebViewCache.getInstance().views.isEmpty()));
        for (Object view : WebViewCache.getInstance().views.values().toArray()) {
            // Each cached view is finished only after HTML has been loaded into it, checked
            // through loadDataWithBaseURL.
            SdkHost.await(() -> shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null);
            SdkHost.finishPage((WebView) view);
        }
    }

    @Test
    public void googleBannerDeliversTheServersAdAndItsClick() throws Exception {
        MediationAdRequest request = new MediationAdRequest() {
            @Override public int getGender() { return 2; }
            // GregorianCalendar months count from zero, so (1990, 4, 1) is 1 May 1990.
            @Override public Date getBirthday() { return new GregorianCalendar(1990, 4, 1).getTime(); }
            @Override public Set<String> getKeywords() { return null; }
            @Override public Location getLocation() { return null; }
        };
        MediaDfpFactory.newBannerInstance().loadCustomAd(host, googleBanner, "banner-1", new AdSize(320, 50), request, null);
        finishAndTap(newestBanner(), "banner-1");
        assertEquals("loaded;clicked;", events.toString());
        assertSame(newestBanner(), delivered[0]);
        // the mediation request's targeting goes into the bid request
        com.google.gson.JsonObject user = server.bidRequests.get(0).getAsJsonObject("mnet_user");
        // The expected line is "dfp_user F 1990": gender 2 is sent as "F" and the birthday as a
        // year of birth. yob is joined as a JsonElement without getAsString, so it must be a JSON
        // number, or it would print with quotes.
        assertEquals("dfp_user F 1990", user.get("id").getAsString() + " " + user.get("gender").getAsString() + " " + user.get("yob"));
    }

    @Test
    public void googleBannerWithoutFillFailsWithTheInternalError() {
        // An unknown unit gets no fill, and the banner adapter reports that as the internal-error
        // code.
        MediaDfpFactory.newBannerInstance().loadCustomAd(host, googleBanner, "no-such-unit", new AdSize(320, 50), null, null);
        assertTrue(SdkHost.await(() -> events.length() > 0));
        assertEquals("failed " + com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR + ";", events.toString());
    }

    @Test
    public void googleInterstitialLoadsOpensAndCloses() {
        CustomAdapter adapter = MediaDfpFactory.newInterstitialInstance();
        adapter.requestInterstitialAd(host, googleInterstitial, "inter-1", 0, null, null);
        finishInterstitialPage();
        assertTrue(SdkHost.await(() -> events.toString().equals("loaded;")));
        adapter.showInterstitial();
        Activity activity = SdkHost.startNextActivity(app);
        // The wait is not asserted. The exact assertion that follows checks that "opened;" came
        // directly after "loaded;".
        SdkHost.await(() -> events.toString().endsWith("opened;"));
        assertEquals("loaded;opened;", events.toString());
        activity.onBackPressed();
        assertTrue(SdkHost.await(() -> events.toString().equals("loaded;opened;closed;")));
    }

    @Test
    public void googleRewardedVideoRewardsTheConfiguredItem() {
        // This empty adapter serves only as an identity. onRewarded checks that the SDK passes
        // back this same object.
        MediationRewardedVideoAdAdapter mediationAdapter = new MediationRewardedVideoAdAdapter() { };
        MediationRewardedVideoAdListener listener = new MediationRewardedVideoAdListener() {
            @Override public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) { events.append("initialized;"); }
            @Override public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int code) { events.append("init failed ").append(code).append(';'); }
            @Override public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) { events.append("loaded;"); }
            @Override public void onAdOpened(MediationRewardedVideoAdAdapter adapter) { events.append("opened;"); }
            @Override public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) { events.append("started;"); }
            @Override public void onAdClicked(MediationRewardedVideoAdAdapter adapter) { events.append("clicked;"); }
            @Override public void onAdClosed(MediationRewardedVideoAdAdapter adapter) { events.append("closed;"); }
            @Override public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem item) {
                assertSame(mediationAdapter, adapter);
                events.append("rewarded ").append(item.getAmount()).append(' ').append(item.getType()).append(';');
            }
            @Override public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int code) { events.append("failed ").append(code).append(';'); }
        };
        RewardedCustomAdapter adapter = MediaDfpFactory.newRewardedInstance();
        // The first parameter string has no id and the second has no amt. Each initialisation
        // fails with ERROR_CODE_INVALID_REQUEST.
        adapter.initialize(host, null, "type:coins,amt:5", listener, null, null, mediationAdapter);
        // without an amount it fails the same way
        adapter.initialize(host, null, "id:rewarded-1,type:coins", listener, null, null, mediationAdapter);
        String initFailed = "init failed " + com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST + ";";
        assertTrue(SdkHost.await(() -> events.toString().equals(initFailed + initFailed)));
        events.setLength(0);
        RewardedCustomAdapter unknown = MediaDfpFactory.newRewardedInstance();
        // An unknown unit still initialises. The failure comes on loadAd, with the internal-error
        // code.
        unknown.initialize(host, null, "id:no-such-unit,type:coins,amt:1", listener, null, null, mediationAdapter);
        unknown.loadAd(null, null, null);
        assertTrue(SdkHost.await(() -> events.toString().equals("initialized;failed " + com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR + ";")));
        events.setLength(0);
        // The reward is built from this string: amount 10 from amt and type "coins" from type,
        // giving "rewarded 10 coins;" below.
        adapter.initialize(host, null, "id:rewarded-1,type:coins,ctype:COIN,amt:10", listener, null, null, mediationAdapter);
        assertTrue(adapter.isInitialized());
        adapter.loadAd(null, null, null);
        SdkHost.await(() -> events.toString().equals("initialized;loaded;"));
        assertEquals("initialized;loaded;", events.toString());
        SdkHost.mediaEngine();
        adapter.showVideo();
        Activity player = SdkHost.startNextActivity(app);
        SdkHost.createSurfaces(player.getWindow().getDecorView());
        assertTrue(SdkHost.play(() -> events.toString().endsWith("closed;"), 15000));
        // The full expected order is initialised, loaded, opened, started, rewarded, then closed,
        // with exactly one of each.
        assertEquals("initialized;loaded;opened;started;rewarded 10 coins;closed;", events.toString());
    }

    /**
     * Arguments are read as key, value pairs: ("adUnitID", "inter-1") gives {adUnitID=inter-1}. An
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    Map<String, String> serverExtras(String... keysAndValues) {
        Map<String, String> extras = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extras;
    }

    @Test
    public void mopubBannerLoadsFromTheServerExtrasAndReportsItsClick() throws Exception {
        // The MoPub banner takes its unit and its size from the server extras, with width and
        // height given as strings.
        MediaMopubFactory.newBannerInstance().loadCustomAd(host, new HashMap<>(),
                serverExtras("adUnitID", "banner-1", "adWidth", "320", "adHeight", "50"), mopubBanner);
        finishAndTap(newestBanner(), "banner-1");
        assertEquals("loaded;clicked;", events.toString());
        assertSame(newestBanner(), delivered[0]);
    }

    @Test
    public void mopubInterstitialLoadsShowsAndIsDismissed() {
        CustomMopubAdapter adapter = MediaMopubFactory.newInterstitialInstance();
        adapter.loadInterstitial(host, 0, mopubInterstitial, new HashMap<>(), serverExtras("adUnitID", "inter-1"));
        // Without adWidth and adHeight, the interstitial fails with INTERNAL_ERROR before
        // loadInterstitial returns, so no wait is needed.
        assertEquals("failed INTERNAL_ERROR;", events.toString());
        events.setLength(0);
        adapter.loadInterstitial(host, 0, mopubInterstitial, new HashMap<>(),
                serverExtras("adUnitID", "inter-1", "adWidth", "320", "adHeight", "480"));
        finishInterstitialPage();
        assertTrue(SdkHost.await(() -> events.toString().equals("loaded;")));
        adapter.show();
        Activity activity = SdkHost.startNextActivity(app);
        SdkHost.await(() -> events.toString().endsWith("shown;"));
        assertEquals("loaded;shown;", events.toString());
        assertTrue(SdkHost.tapLink(activity.findViewById(R.id.__mn_interstitial_mnetview)));
        // A tap on the interstitial reports the click and then dismisses it, so one tap ends the
        // ad.
        assertTrue(SdkHost.await(() -> events.toString().equals("loaded;shown;clicked;dismissed;")));
    }

    @Test
    public void mopubVideoInterstitialClickedAndClosedIsDismissedOnce() {
        SdkHost.mediaEngine();
        CustomMopubAdapter adapter = MediaMopubFactory.newInterstitialInstance();
        adapter.loadInterstitial(host, 0, mopubInterstitial, new HashMap<>(),
                serverExtras("adUnitID", "video-1", "adWidth", "320", "adHeight", "480"));
        assertTrue(SdkHost.await(() -> events.toString().equals("loaded;")));
        adapter.show();
        Activity activity = SdkHost.startNextActivity(app);
        View video = activity.findViewById(R.id.__mnet_id_video_view);
        SdkHost.createSurfaces(video);
        SdkHost.play(() -> events.toString().endsWith("shown;"), 2000);
        // the video stays on screen after a click; it ends when closed
        ((android.view.ViewGroup) video).getChildAt(0).performClick();
        video.findViewById(R.id.__mnet_id_close).performClick();
        // Playing on for a while lets any second dismissal arrive. The exact assertion then proves
        // "dismissed;" appears once.
        SdkHost.play(() -> false, 1000);
        assertEquals("loaded;shown;clicked;dismissed;", events.toString());
    }

    /** A banner the bidder prepared ahead of the mediation call, cached under key. */
    BannerAdInfo cachedBanner(String key) {
        BannerAdInfo info = new BannerAdInfo();
        // adView and view both refer to the same MNetView. The MoPub test later expects view to be
        // what the adapter delivers.
        info.adView = new MNetView(host);
        info.view = info.adView;
        info.adView.setAdUnitId("banner-1");
        boolean[] fetched = {false};
        // The bid is fetched ahead of time, and the test waits for it. It is the only bid request
        // the header-bidding test expects.
        info.adView.prefetch(new AdRequest.Builder().setAdUnitId("banner-1").setAdSizes(AdSize2.BANNER).build(), new AdLoadListener() {
            @Override public void onAdLoaded() { fetched[0] = true; }
            @Override public void onAdFailed() { }
        });
        assertTrue(SdkHost.await(() -> fetched[0]));
        // The entry is stored under key, so an adapter given that key as adview_cache_key can find
        // it.
        AdCache.getInstance().putBanner(key, info);
        return info;
    }

    @Test
    public void headerBiddingDeliversTheCachedBanner() throws Exception {
        BannerAdInfo info = cachedBanner("key-1");
        Bundle extras = new Bundle();
        extras.putString("adview_cache_key", "key-1");
        // The server parameter is "bidder_id=1" instead of a unit id. The adapter delivers the
        // cached adView, and no further bid request is made, so the count stays at one.
        MediaDfpFactory.newBannerInstance().loadCustomAd(host, googleBanner, "bidder_id=1", new AdSize(320, 50), null, extras);
        finishAndTap(info.adView, "banner-1");
        assertEquals("loaded;clicked;", events.toString());
        assertSame(info.adView, delivered[0]);
        assertEquals(1, server.bidRequests.size());

        events.setLength(0);
        extras.putString("adview_cache_key", "key-2");
        // key-2 was never cached, so the interstitial adapter fails with the internal-error code.
        MediaDfpFactory.newInterstitialInstance().requestInterstitialAd(host, googleInterstitial, "bidder_id=1", 0, null, extras);
        assertTrue(SdkHost.await(() -> events.length() > 0));
        assertEquals("failed " + com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR + ";", events.toString());
    }

    @Test
    public void mopubHeaderBiddingNeedsTheAdSizeAndABidderThenDeliversTheCachedBanner() throws Exception {
        BannerAdInfo info = cachedBanner("key-3");
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adview_cache_key", "key-3");
        // Without width and height in the local extras, the MoPub banner fails with
        // ADAPTER_CONFIGURATION_ERROR before returning.
        MediaMopubFactory.newBannerInstance().loadCustomAd(host, localExtras, serverExtras("bidder_id", "1"), mopubBanner);
        assertEquals("failed ADAPTER_CONFIGURATION_ERROR;", events.toString());
        events.setLength(0);
        // The size goes into the local extras as integers under MoPub's DataKeys constants, not as
        // server-extra strings.
        localExtras.put(DataKeys.AD_WIDTH, 320);
        localExtras.put(DataKeys.AD_HEIGHT, 50);
        MediaMopubFactory.newBannerInstance().loadCustomAd(host, localExtras, serverExtras(), mopubBanner);
        // With the size set but no bidder_id, the failure becomes UNSPECIFIED.
        assertEquals("failed UNSPECIFIED;", events.toString());
        events.setLength(0);
        // With both the size and a bidder, the cached banner is delivered.
        MediaMopubFactory.newBannerInstance().loadCustomAd(host, localExtras, serverExtras("bidder_id", "1"), mopubBanner);
        finishAndTap(info.adView, "banner-1");
        assertEquals("loaded;clicked;", events.toString());
        assertSame(info.view, delivered[0]);
    }
}
