package briroro;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import com.google.gson.JsonObject;

import adserver.AdServerStandIn;
import net.almenex.android.SdkHost;
import net.almenex.android.base.pub.activity.MNetActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Banner ads (MNetView) from the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerTest {

    /**
     * Records requests, bid requests and pixels; its units and refresh intervals can be changed
     * between loads.
     */
    AdServerStandIn server;
    Application app;
    Activity host;
    /**
     * Listener callbacks in order, each ended by ';', so a whole sequence is checked with one
     * string comparison.
     */
    final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn().addUnit("banner-1", "adurl").addUnit("refresh-1", "html")
                .addUnit("responsive-1", "responsive").addUnit("ybnca-1", "ybnca").addUnit("native-1", "native");
        server.refreshSeconds.put("refresh-1", 30);
        app = SdkHost.init(server.start());
        // No test loads an ad until the SDK has stored "hb_config" in ConfigStore.
        SdkHost.await(() -> ConfigStore.getInstance().get("hb_config") != null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp starts a new server.
        server.stop();
    }

    /**
     * width and height are pixels of the host's layout; unit may be null, as
     * requestWithoutAdUnitIsInvalid uses.
     */
    MNetView banner(String unit, int width, int height) {
        MNetView view = new MNetView(host);
        host.setContentView(view, new ViewGroup.LayoutParams(width, height));
        view.setAdUnitId(unit);
        view.setSizes(AdSize2.BANNER);
        view.addAdListener(new AdListener2() {
            @Override public void onAdLoaded() { events.append("loaded;"); }
            @Override public void onAdClicked() { events.append("clicked;"); }
            @Override public void onAdClosed() { events.append("closed;"); }
            // Errors log as "error <code> <message>;", e.g. "error 3 " followed by the NO_FILL
            // text.
            @Override public void onError(String message, int code) { events.append("error ").append(code).append(' ').append(message).append(';'); }
        });
        return view;
    }

    /**
     * Reads the private bannerWebView of BannerAdController by reflection; null while the view has
     * no renderer.
     */
    static WebView webView(MNetView view) {
        try {
            Field field = BannerAdController.class.getDeclaredField("bannerWebView");
            field.setAccessible(true);
            return view.renderer == null ? null : (WebView) field.get(view.renderer);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** Loads the banner until its web view is given the creative, and returns that web view. */
    static WebView render(MNetView view) {
        view.load();
        // Done only when the web view exists and has been given data with a base URL; await's
        // result is asserted so that a timeout fails here.
        assertTrue(SdkHost.await(() -> webView(view) != null && shadowOf(webView(view)).getLastLoadDataWithBaseURL() != null));
        return webView(view);
    }

    WebView show(MNetView view) {
        WebView web = render(view);
        // After finishPage, the wait needs at least one logged callback, loaded or an error.
        SdkHost.finishPage(web);
        assertTrue(SdkHost.await(() -> events.length() > 0));
        return web;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void loadShowsTheFetchedCreativeAndFiresPixelsOnceTheWholeBannerShows() throws Exception {
        MNetView view = banner("banner-1", 320, 50);
        WebView web = show(view);
        assertEquals("loaded;", events.toString());
        assertSame(view, web.getParent());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad banner-1 320x50"));
        // The creative is requested at the banner's size in dp, 320x50, not in pixels.
        assertTrue(server.requests.contains("GET /creative?unit=banner-1&w=320&h=50"));
        // at xhdpi the 320x50 dp banner needs 640x100 pixels: a 320x50 pixel slot does not show it whole
        shadowOf(Looper.getMainLooper()).idle();
        // Real time passes as well, and no pixel may arrive in it while the banner is only partly
        // shown.
        Thread.sleep(300);
        assertTrue(server.pixels.isEmpty());
        // A 640x100 pixel slot shows the whole xhdpi banner, so exactly one pixel must follow.
        view.setLayoutParams(new FrameLayout.LayoutParams(640, 100));
        assertTrue(SdkHost.await(() -> server.pixels.size() == 1));
    }

    /**
     * Registers a viewer activity for the intent so the package manager resolves it and the view
     * can start it.
     */
    static void resolvable(Application app, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void linksGoToTheInAppBrowserAndOtherSchemesToTheirApps() {
        MNetView view = banner("banner-1", MATCH_PARENT, WRAP_CONTENT);
        WebView web = show(view);
        String link = server.url() + "click?unit=banner-1";
        // A link on the server opens MNetActivity with activity_type 2 and the link in "url", and
        // counts as a click.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(MNetActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(2, browser.getIntExtra("activity_type", 0));
        assertEquals(link, browser.getStringExtra("url"));
        assertEquals("loaded;clicked;", events.toString());
        // Each other scheme must start ACTION_VIEW for the same URI; geo: is registered with a
        // package set on the intent, the rest without one.
        for (String url : new String[]{"tel:123", "sms:123", "market://details?id=app", "geo:1,2"}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            resolvable(app, url.startsWith("geo") ? intent.setPackage("com.google.android.apps.maps") : intent);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
    }

    @Test
    public void autorefreshLoadsAgainAfterTheInterval() {
        show(banner("refresh-1", MATCH_PARENT, WRAP_CONTENT));
        // 29 seconds is one short of the 30-second refresh, so still only the first bid request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, server.bidRequests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 30th second starts the second load.
        assertTrue(SdkHost.await(() -> server.bidRequests.size() == 2));
    }

    @Test
    public void aDetachedPrefetchedBannerIsCachedAndReloadsWithoutARequest() {
        MNetView view = banner("ybnca-1", MATCH_PARENT, WRAP_CONTENT);
        // Prefetch fetches the ad before the view loads it; its own listener logs "prefetched;" or
        // "prefetch failed;".
        view.prefetch(new AdRequest.Builder().setAdUnitId("ybnca-1").setAdSizes(AdSize2.BANNER).build(), new AdLoadListener() {
            @Override public void onAdLoaded() { events.append("prefetched;"); }
            @Override public void onAdFailed() { events.append("prefetch failed;"); }
        });
        assertTrue(SdkHost.await(() -> events.length() > 0));
        WebView web = render(view);
        // what the creative's script does once it has loaded
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mnet://ybnca/adloaded");
        // The creative's signal fires the view's loaded callback after the prefetch one.
        assertEquals("prefetched;loaded;", events.toString());
        ((ViewGroup) view.getParent()).removeView(view);
        // 200 ms of main-looper time after detaching lets the view be put in WebViewCache under
        // its unit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(view, WebViewCache.getInstance().get("ybnca-1"));
        // This load is served from the cache: loaded fires again and the server gets no second bid
        // request.
        view.load();
        assertEquals("prefetched;loaded;loaded;", events.toString());
        assertEquals(1, server.bidRequests.size());
    }

    @Test
    public void responsiveBannerFillsTheWidth() {
        MNetView view = banner("responsive-1", MATCH_PARENT, WRAP_CONTENT);
        WebView web = show(view);
        // The responsive unit selects ResponsiveBannerAdController, whose web view spans the width
        // at 50 dp high.
        assertTrue(view.renderer instanceof ResponsiveBannerAdController);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
        assertEquals(DisplayUtils.dpToPx(host, 50), web.getLayoutParams().height);
    }

    @Test
    public void aMediumRectangleIsRequestedAndServedInItsSize() {
        MNetView view = banner("refresh-1", MATCH_PARENT, WRAP_CONTENT);
        // MEDIUM_RECTANGLE replaces the BANNER size set in banner() before the first load.
        view.setSizes(AdSize2.MEDIUM_RECTANGLE);
        WebView web = render(view);
        JsonObject request = server.bidRequests.get(0);
        JsonObject imp = request.getAsJsonArray("imp").get(0).getAsJsonObject();
        // 300x250 is asked for both as banner and as video format, and the request declares both
        // capabilities.
        assertEquals("[{\"w\":300,\"h\":250}]", imp.getAsJsonObject("banner").get("format").toString());
        assertEquals(imp.getAsJsonObject("banner").get("format"), imp.getAsJsonObject("video").get("format"));
        assertEquals("{\"banner\":true,\"video\":true}", request.get("capabilities").toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad refresh-1 300x250"));
    }

    @Test
    public void aUnitNoLongerServedEndsInNoFillWithoutTheOldAdAndTheNextLoadStillGoesOut() {
        MNetView view = banner("banner-1", MATCH_PARENT, WRAP_CONTENT);
        show(view);
        AdController shown = view.renderer;
        // With the unit gone the next load comes back empty.
        server.units.remove("banner-1");
        view.load();
        assertTrue(SdkHost.await(() -> events.indexOf("error") > 0));
        // Code 3 with the NO_FILL message follows the first loaded.
        assertEquals("loaded;error 3 " + AdError2.NO_FILL + ";", events.toString());
        // view.renderer is still the controller from the first show.
        assertSame(shown, view.renderer);
        view.load();
        // Three bid requests: the first show, the failed load and this one, so a no fill does not
        // block later loads.
        assertTrue(SdkHost.await(() -> server.bidRequests.size() == 3));
    }

    @Test
    public void aFormatWithoutControllerEndsInAnErrorAndTheNextLoadStillGoesOut() {
        MNetView view = banner("native-1", MATCH_PARENT, WRAP_CONTENT);
        // native-1 serves a native creative, for which no banner controller exists.
        view.load();
        assertTrue(SdkHost.await(() -> events.length() > 0));
        // Code 5 with the AD_LOAD_ERROR message, with no loaded before it.
        assertEquals("error 5 " + AdError2.AD_LOAD_ERROR + ";", events.toString());
        view.load();
        // Two bid requests: the failed load and this one.
        assertTrue(SdkHost.await(() -> server.bidRequests.size() == 2));
    }

    @Test
    public void requestWithoutAdUnitIsInvalid() {
        // Checked without waiting: a null unit is logged as code 5 within load itself, and no bid
        // request reaches the server.
        banner(null, MATCH_PARENT, WRAP_CONTENT).load();
        assertEquals("error 5 Invalid request. Check log for details.;", events.toString());
        assertTrue(server.bidRequests.isEmpty());
    }
}
