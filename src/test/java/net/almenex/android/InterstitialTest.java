/*
 * Drives one HTML interstitial unit through its whole life against a local ad server that is
 * started fresh for each test. The helpers build on each other: ad() creates an InterstitialAd
 * whose listener writes each callback into the shared events buffer. loaded(ad) requests the ad
 * and makes its cached WebView finish the page. shown(ad) shows the ad and creates the
 * MNetActivity it asks for. Tests then check the resulting callback order, the views in the
 * activity, and the pixels, bid requests and clicks the server records. The in-app browser test
 * builds its MNetActivity directly from an intent.
 */
package net.almenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.stream.Collectors;

import adserver.AdServerStandIn;
import briroro.BaseAdController;
import briroro.ConfigStore;
import briroro.WebViewCache;
import net.almenex.android.base.R;
import net.almenex.android.base.pub.activity.MNetActivity;
import net.almenex.android.base.pub.error.MNetError;
import net.almenex.android.base.pub.interstitial.InterstitialAd;
import net.almenex.android.base.pub.interstitial.InterstitialListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** HTML interstitials in MNetActivity (type 1), their close and click, the in-app browser (type 2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialTest {

    AdServerStandIn server;
    Application app;
    /**
     * Each callback appends its name and a semicolon, so a whole callback sequence can be compared
     * as one string, such as "loaded;shown;closed;".
     */
    final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        // inter-1 serves an HTML interstitial. native-1 is a native unit, which the error test
        // uses as a unit an interstitial cannot show.
        server = new AdServerStandIn().addUnit("inter-1", "html").addUnit("native-1", "native").start();
        app = SdkHost.init(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    InterstitialAd loaded() {
        return loaded(ad());
    }

    /**
     * Every ad made here reports to the one shared events buffer, so in a test that loads twice,
     * the second cycle's events follow the first's.
     */
    InterstitialAd ad() {
        InterstitialAd ad = new InterstitialAd(app, "inter-1");
        ad.addListener(new InterstitialListener() {
            @Override public void onAdLoaded() { events.append("loaded;"); }
            @Override public void onAdClicked() { events.append("clicked;"); }
            @Override public void onAdClosed() { events.append("closed;"); }
            @Override public void onError(MNetError error) { events.append("error;"); }
            @Override public void onInterstitialShown() { events.append("shown;"); }
        });
        return ad;
    }

    InterstitialAd loaded(InterstitialAd ad) {
        // The current buffer length and the current controller are saved first. This lets a reload
        // of the same ad wait for its own new controller and its own "loaded;" instead of matching
        // the previous cycle's.
        int before = events.length();
        Object previous = ad.mInterstitialObject.adController;
        ad.load();
        // A one-element array lets the lambda below store the view it finds, since a lambda can
        // only capture effectively final locals.
        WebView[] view = {null};
        // The && short-circuits, so the WebViewCache lookup by controllerId runs only once a new
        // controller exists. The lookup's result is also assigned into view[0].
        SdkHost.await(() -> ad.mInterstitialObject.adController != previous && (view[0] = (WebView) WebViewCache.getInstance()
                .get(((BaseAdController) ad.mInterstitialObject.adController).controllerId)) != null);
        // The page is finished only after the shadow records HTML loaded through
        // loadDataWithBaseURL into that view.
        SdkHost.await(() -> shadowOf(view[0]).getLastLoadDataWithBaseURL() != null);
        SdkHost.finishPage(view[0]);
        // The search starts at the saved length, so a "loaded;" left from an earlier cycle does
        // not count.
        assertTrue(SdkHost.await(() -> events.indexOf("loaded;", before) >= 0));
        return ad;
    }

    Activity shown(InterstitialAd ad) {
        // show() only asks for the activity; Robolectric does not launch it. The test creates the
        // activity itself and then waits for the shown callback.
        ad.show();
        Activity activity = SdkHost.startNextActivity(app);
        assertTrue(SdkHost.await(() -> events.toString().endsWith("shown;")));
        return activity;
    }

    @Test
    public void loadAndShowPutsTheAdInMNetActivityAndSendsThePixel() {
        Activity activity = shown(loaded());
        // activity_type 1 is the interstitial mode of MNetActivity; the browser tests expect 2.
        assertEquals(1, activity.getIntent().getIntExtra("activity_type", -1));
        WebView view = activity.findViewById(R.id.__mn_interstitial_mnetview);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Ad inter-1 320x480"));
        assertNotNull(activity.findViewById(R.id.__mn_close_button));
        // The pixel reaches the server asynchronously after the show, so the test polls for it.
        assertTrue(SdkHost.await(() -> !server.pixels.isEmpty()));
        assertTrue(server.pixels.get(0).startsWith("/pixel?unit=inter-1"));
    }

    @Test
    public void closeButtonClosesTheAd() {
        Activity activity = shown(loaded());
        activity.findViewById(R.id.__mn_close_button).performClick();
        assertTrue(SdkHost.await(() -> events.toString().endsWith("closed;")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondLoadShowsItsOwnBidAndBackClosesIt() {
        InterstitialAd ad = loaded();
        shown(ad).onBackPressed();
        // The cycle id is read after the first show. Loading again must give the ad a different
        // id.
        String firstCycle = ad.mInterstitialObject.adCycleId;
        loaded(ad);
        assertTrue(!firstCycle.equals(ad.mInterstitialObject.adCycleId));
        shown(ad).onBackPressed();
        // Each show sends one pixel, so two shows give two pixels, and the second carries the
        // second cycle's id.
        assertTrue(SdkHost.await(() -> server.pixels.size() == 2));
        assertTrue(server.pixels.get(1).endsWith("cycle=" + ad.mInterstitialObject.adCycleId));
        assertTrue(events.toString().endsWith("shown;closed;"));
    }

    @Test
    public void misuseWarns() {
        InterstitialAd ad = ad();
        // Call order matters. show() before any load warns "not ready". This load() starts a
        // request, so the load() inside loaded(ad) warns "ongoing" while that first request still
        // completes. The final show() warns "already shown".
        ad.show();
        ad.load();
        loaded(ad);
        shown(ad);
        ad.show();
        // Only WARN entries under the MNet tag are compared, trimmed, and in order, so exactly
        // these three warnings must appear.
        assertEquals(Arrays.asList("Ad not ready, load it first", "An ad request is ongoing", "Ad already shown"),
                ShadowLog.getLogsForTag("MNet").stream().filter(l -> l.type == Log.WARN).map(l -> l.msg.trim())
                        .collect(Collectors.toList()));
    }

    @Test
    public void loadsThatCannotBeServedEndInAnErrorAndTheNextLoadGoesOn() {
        InterstitialAd ad = ad();
        // With a null unit id, each load reports its error before it returns. That is why the
        // assertion below needs no wait.
        ad.setAdUnitId(null);
        ad.load();
        ad.load();
        assertEquals("error;error;", events.toString());
        ad.setAdUnitId("native-1");
        // native-1 does reach the server, and its error arrives asynchronously. The single
        // recorded bid request shows that the two null-id loads never sent one.
        ad.load();
        assertTrue(SdkHost.await(() -> events.toString().equals("error;error;error;")));
        assertEquals(1, server.bidRequests.size());
    }

    @Test
    public void clickOpensTheInAppBrowser() {
        Activity activity = shown(loaded());
        WebView view = activity.findViewById(R.id.__mn_interstitial_mnetview);
        // A tapped link reports a click, finishes the interstitial activity and starts an
        // MNetActivity of type 2 with the click URL.
        assertTrue(SdkHost.tapLink(view));
        assertTrue(SdkHost.await(() -> events.toString().endsWith("clicked;")));
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("activity_type", -1));
        // Robolectric does not start the queued intent, so the browser activity is built from it
        // here.
        Activity browser = Robolectric.buildActivity(MNetActivity.class, intent).setup().get();
        assertEquals(server.url() + "click?unit=inter-1", shadowOf((WebView) browser.findViewById(R.id.__mn_id_base_web_view)).getLastLoadedUrl());
        browser.findViewById(R.id.__mnet_id_close).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void clickWithInAppBrowsingOffOpensTheSystemBrowser() {
        // The test waits until the server's config is in ConfigStore with its link base URL
        // pointing at the server. Only then does it switch in-app browsing off in that stored
        // config.
        assertTrue(SdkHost.await(() -> ConfigStore.getInstance().get("hb_config") != null && server.url().equals(
                ConfigStore.getInstance().get("hb_config").get("mnet_context_link_base_url").getAsString())));
        ConfigStore.getInstance().get("hb_config").addProperty("mnet_inapp_browsing_enabled", false);
        assertTrue(SdkHost.tapLink(shown(loaded()).findViewById(R.id.__mn_interstitial_mnetview)));
        assertTrue(SdkHost.await(() -> events.toString().endsWith("clicked;")));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With in-app browsing off, the click becomes an ACTION_VIEW intent whose data is the same
        // click URL.
        assertEquals(server.url() + "click?unit=inter-1", intent.getDataString());
    }

    @Test
    public void browserRefreshStopsOrReloadsAndBackAndForwardFollowTheHistory() {
        String page = server.url() + "click?unit=inter-1";
        Activity browser = Robolectric.buildActivity(MNetActivity.class, new Intent(app, MNetActivity.class)
                .putExtra("activity_type", 2).putExtra("url", page)).setup().get();
        WebView view = browser.findViewById(R.id.__mn_id_base_web_view);
        View back = browser.findViewById(R.id.__mnet_id_back);
        View forward = browser.findViewById(R.id.__mnet_id_forward);
        View refresh = browser.findViewById(R.id.__mnet_id_refresh);
        // Refresh either stops or reloads, so two clicks on a freshly set-up browser give exactly
        // one reload.
        refresh.performClick();
        refresh.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        shadowOf(view).pushEntryToHistory(page);
        shadowOf(view).pushEntryToHistory(page + "&page=2");
        // Two history entries are pushed and the page-finished callback is fired, as the engine
        // would do. This makes the browser update its buttons: on the last entry, back is enabled
        // and forward is not. After back, the two swap.
        shadowOf(view).getWebViewClient().onPageFinished(view, page + "&page=2");
        assertTrue(back.isEnabled() && !forward.isEnabled());
        back.performClick();
        assertTrue(!back.isEnabled() && forward.isEnabled());
    }
}
