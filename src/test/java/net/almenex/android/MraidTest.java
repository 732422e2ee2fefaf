package net.almenex.android;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import adserver.AdServerStandIn;
import briroro.AdListener2;
import briroro.AdSize2;
import briroro.MraidClosableLayout;
import briroro.InterceptorRegistry;
import briroro.MNetView;
import briroro.MraidAdController;
import briroro.MraidScript;
import briroro.MraidState;
import briroro.WebViewCache;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** MRAID ads from the stand-in: render, expand and close, resize, open, the interstitial, errors; MNetActivity of an unknown type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MraidTest.ScriptCalls.class)
public class MraidTest {

    /** ShadowWebView keeps only the last URL: this one keeps every script call the SDK sends. */
    @Implements(WebView.class)
    public static class ScriptCalls extends ShadowWebView {
        /**
         * One static list for every WebView in the run, in loadUrl order. Tests read its order
         * through last() and get(size - 2), and setUp empties it because it outlives each test.
         */
        static final List<String> calls = new ArrayList<>();

        /**
         * Records the URL, then calls super so ShadowWebView still tracks the last URL as usual.
         */
        @Implementation
        protected void loadUrl(String url) {
            calls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Restarted in every setUp; the tests build their expected addresses from its url().
     */
    AdServerStandIn server;
    Application app;
    Activity host;
    /**
     * Each listener callback appends one word and a space, so a whole sequence can be compared at
     * once, e.g. "loaded clicked ".
     */
    final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        ScriptCalls.calls.clear();
        server = new AdServerStandIn().addUnit("mraid-1", "mraid").addUnit("mraid-2", "mraid").start();
        app = SdkHost.init(server);
        // Ads are loaded only after the SDK has stored its hb_config entry, so every test starts
        // from a configured SDK.
        SdkHost.await(() -> briroro.ConfigStore.getInstance().get("hb_config") != null);
    }

    @After
    public void tearDown() {
        // The cache is a singleton, so its views would otherwise reach the next test and satisfy
        // its waits too early.
        WebViewCache.getInstance().views.clear();
        server.stop();
    }

    /** An MRAID banner in a host screen, loaded and its page finished. */
    MraidAdController banner() throws Exception {
        // setup() takes the activity through to resumed, so the MNetView added next is attached to
        // a window.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        MNetView view = new MNetView(host);
        host.setContentView(view, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        view.setAdUnitId("mraid-2");
        view.setSizes(AdSize2.BANNER);
        view.addAdListener(new AdListener2() {
            @Override public void onAdLoaded() { events.append("loaded "); }
            @Override public void onAdClicked() { events.append("clicked "); }
            @Override public void onAdClosed() { events.append("closed "); }
            @Override public void onError(String message, int code) { events.append("error " + message); }
        });
        view.load();
        // The renderer is set asynchronously; the cast just below holds because mraid-2 is served
        // as an "mraid" unit.
        SdkHost.await(() -> view.renderer != null);
        MraidAdController controller = (MraidAdController) view.renderer;
        WebView web = controller.inlineAd.getWebView();
        // Waits until the HTML has been handed to the WebView. finishPage then stands in for the
        // page load Robolectric never performs, and the last wait holds until the first listener
        // callback arrives.
        SdkHost.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        SdkHost.finishPage(web);
        SdkHost.await(() -> events.length() > 0);
        return controller;
    }

    /** What the browser does when the creative's link for the command is tapped. */
    static void tap(WebView web, String command) {
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(mraid://" + command + "[^\"]*)\"")
                .matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // true means the SDK took the URL over instead of letting the WebView navigate to it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        // Runs the main looper for one second so that the work the command posted (state changes,
        // view moves) has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The most recent script call; with an empty list get(-1) throws IndexOutOfBoundsException.
     */
    static String last() {
        return ScriptCalls.calls.get(ScriptCalls.calls.size() - 1);
    }

    @Test
    public void rendersWithTheScriptAndTellsItItsPlacement() throws Exception {
        MraidAdController controller = banner();
        WebView web = controller.inlineAd.getWebView();
        assertEquals("loaded ", events.toString());
        assertEquals(MraidState.DEFAULT, controller.state);
        // The page loads mraid.js by a relative src. A request for it against the server's base
        // URL is answered by the SDK's interceptor, and the \A delimiter makes Scanner read the
        // whole stream as one token.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<script src=\"mraid.js\">"));
        WebResourceResponse script = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, server.url() + "mraid.js");
        try (Scanner in = new Scanner(script.getData(), "UTF-8")) {
            assertEquals(MraidScript.mraidScript, in.useDelimiter("\\A").next());
        }
        String calls = String.join("\n", ScriptCalls.calls);
        assertTrue(calls.contains("javascript:mraid.fireStateChangeEvent(\"default\")"));
        assertTrue(calls.contains("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINE_VIDEO, true);"));
        // 320,470 is Robolectric's default screen size. The four calls must come in this order,
        // one right after the other, while their other numbers may vary.
        assertTrue(calls, calls.matches("(?s).*mraid\\.setScreenSize\\(320,470\\);mraid\\.setMaxSize\\(\\d+,\\d+\\);"
                + "mraid\\.setCurrentPosition\\(\\d+,\\d+,\\d+,\\d+\\);mraid\\.setDefaultPosition\\(\\d+,\\d+,\\d+,\\d+\\).*"));
        // The supports are sent before the ready event, so the creative already knows its features
        // when ready fires.
        assertTrue(calls.indexOf("mraid.setSupports") < calls.indexOf("javascript:mraid.fireReadyEvent();"));
        // the script is served by an interceptor in the shared list, which the controller takes out when destroyed
        controller.destroy();
        assertFalse(InterceptorRegistry.instance.interceptors.contains(controller.mraidInterceptor));
        // a page that starts after the destroy finds no view and is let be
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).getWebViewClient().onPageStarted(web, server.url(), null);
    }

    @Test
    public void expandsIntoTheScreenAndClosesBackIntoTheBanner() throws Exception {
        MraidAdController controller = banner();
        WebView web = controller.inlineAd.getWebView();
        // Kept so that after the close the test can check that the web view went back to this same
        // parent.
        ViewGroup banner = (ViewGroup) web.getParent();
        tap(web, "expand");
        assertEquals(MraidState.EXPANDED, controller.state);
        // When expanded, the web view sits in controller.adView, which hangs directly off the
        // activity's content frame.
        assertSame(controller.adView, web.getParent());
        assertSame(host.findViewById(android.R.id.content), controller.adView.getParent());
        assertTrue(ScriptCalls.calls.contains("javascript:mraid.fireStateChangeEvent(\"expanded\")"));
        // The close drawable shows only after 3 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(controller.adView.closeDrawable.isVisible());

        tap(web, "close");
        assertEquals(MraidState.DEFAULT, controller.state);
        assertSame(banner, web.getParent());
        assertNull(controller.adView.getParent());
        // size - 2: the default state change is not the very last call the close sends.
        assertEquals("javascript:mraid.fireStateChangeEvent(\"default\")", ScriptCalls.calls.get(ScriptCalls.calls.size() - 2));
    }

    @Test
    public void resizesToTheCreativesSize() throws Exception {
        MraidAdController controller = banner();
        WebView web = controller.inlineAd.getWebView();
        tap(web, "resize");
        assertEquals(MraidState.RESIZED, controller.state);
        assertSame(controller.adView, web.getParent());
        // 300 by 100 is the size the creative's resize link asks for.
        assertEquals(300, controller.adView.getLayoutParams().width);
        assertEquals(100, controller.adView.getLayoutParams().height);
        assertTrue(ScriptCalls.calls.contains("javascript:mraid.fireStateChangeEvent(\"resized\")"));

        // expanded from there, it fills the screen, and refuses a further resize
        tap(web, "expand");
        assertEquals(MraidState.EXPANDED, controller.state);
        assertEquals(MATCH_PARENT, controller.adView.getLayoutParams().width);
        assertEquals(MATCH_PARENT, controller.adView.getLayoutParams().height);
        // A resize while expanded leaves the state as it is and answers with fireErrorEvent,
        // message first and action second.
        tap(web, "resize");
        assertEquals(MraidState.EXPANDED, controller.state);
        assertEquals("javascript:mraid.fireErrorEvent(\"Not allowed to resize from an already expanded ad\", \"resize\")", last());
    }

    @Test
    public void aTwoPartExpandFromAResizeClosesBackIntoTheBanner() throws Exception {
        MraidAdController controller = banner();
        WebView web = controller.inlineAd.getWebView();
        ViewGroup banner = (ViewGroup) web.getParent();
        tap(web, "resize");
        // An expand with a url is two-part: the URL loads into a second web view, expandedAd.
        // URLEncoder encodes the whole address, so its ? and = travel inside the single url
        // parameter.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://expand?url="
                + URLEncoder.encode(server.url() + "click?unit=mraid-2", "UTF-8"));
        assertEquals(MraidState.EXPANDED, controller.state);
        assertSame(controller.adView, controller.expandedAd.view.getParent());
        WebView expanded = controller.expandedAd.getWebView();
        // The close comes from the expanded web view, not the inline one, and still takes the
        // controller back to DEFAULT.
        shadowOf(expanded).getWebViewClient().shouldOverrideUrlLoading(expanded, "mraid://close");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MraidState.DEFAULT, controller.state);
        assertSame(banner, web.getParent());
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void opensTheLinkInTheInAppBrowser() throws Exception {
        MraidAdController controller = banner();
        tap(controller.inlineAd.getWebView(), "open");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // activity_type 2 selects the in-app browser in MNetActivity; the open also fires
        // onAdClicked.
        assertEquals(2, intent.getIntExtra("activity_type", 0));
        assertEquals(server.url() + "click?unit=mraid-2", intent.getStringExtra("url"));
        assertEquals("loaded clicked ", events.toString());
        // the script encodes the address once; its own escapes and plus signs stay as they are
        String link = server.url() + "click?unit=mraid-2&q=a%20b+c";
        WebView web = controller.inlineAd.getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://open?url=" + URLEncoder.encode(link, "UTF-8"));
        assertEquals(link, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void anActivityOfAnUnknownTypeFinishesAndIsDestroyed() {
        // 99 is a type MNetActivity does not handle. The activity finishes inside create(), and
        // the destroy that follows must still complete.
        Intent intent = new Intent(app, MNetActivity.class).putExtra("activity_type", 99);
        ActivityController<MNetActivity> screen = Robolectric.buildActivity(MNetActivity.class, intent).create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void errorsReachTheScriptAsQuotedMessageThenAction() throws Exception {
        MraidAdController controller = banner();
        WebView web = controller.inlineAd.getWebView();
        // A width of 400 is refused with "mraid ad size error" and the state stays DEFAULT.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://resize?width=400&height=100"
                + "&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=false");
        assertEquals("javascript:mraid.fireErrorEvent(\"mraid ad size error\", \"resize\")", last());
        assertEquals(MraidState.DEFAULT, controller.state);
        // %7B%22a decodes to {"a, a JSON string that is never closed. The parser's message quotes
        // that text, and its quote reaches the script with a backslash.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://createCalendarEvent?eventJSON=%7B%22a");
        // the message's own quote is escaped, so the script stays valid
        assertEquals("javascript:mraid.fireErrorEvent(\"Unterminated string at character 3 of {\\\"a\", \"createCalendarEvent\")", last());
    }

    /** The SDK holds a loading or shown ad only weakly: the test holds it, as a publisher would. */
    InterstitialAd held;

    /** The MRAID interstitial, loaded and shown in MNetActivity; its close button shows after 3 s. */
    Activity interstitial() {
        // Cleared so that the only cached view once the load is done is this ad's.
        WebViewCache.getInstance().views.clear();
        InterstitialAd ad = held = new InterstitialAd(app, "mraid-1");
        ad.addListener(new InterstitialListener() {
            @Override public void onAdLoaded() { events.append("loaded "); }
            @Override public void onAdClicked() { events.append("clicked "); }
            @Override public void onAdClosed() { events.append("closed "); }
            @Override public void onError(MNetError error) { events.append("error "); }
            @Override public void onInterstitialShown() { events.append("shown "); }
        });
        ad.load();
        SdkHost.await(() -> !WebViewCache.getInstance().views.isEmpty());
        // The first cache entry is the interstitial's web view; this holds only because the cache
        // was cleared above.
        WebView web = (WebView) WebViewCache.getInstance().views.values().iterator().next();
        SdkHost.finishPage(web);
        SdkHost.await(() -> events.length() > 0);
        // show() asks for MNetActivity, and SdkHost.startNextActivity brings that activity up from
        // the application's next started intent.
        ad.show();
        Activity activity = SdkHost.startNextActivity(app);
        SdkHost.await(() -> events.toString().contains("shown"));
        // The web view sits in an MraidClosableLayout, which is itself a direct child of the
        // activity's content frame.
        assertSame(activity.findViewById(android.R.id.content), web.getParent().getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((MraidClosableLayout) web.getParent()).closeDrawable.isVisible());
        return activity;
    }

    @Test
    public void interstitialClosesWithBack() throws Exception {
        Activity activity = interstitial();
        // Back alone closes the ad; the events show no click between shown and closed.
        activity.onBackPressed();
        SdkHost.await(() -> events.toString().contains("closed"));
        assertTrue(activity.isFinishing());
        assertEquals("loaded shown closed ", events.toString());
    }

    @Test
    public void interstitialClosesWithItsCloseButton() throws Exception {
        Activity activity = interstitial();
        android.view.View decor = activity.getWindow().getDecorView();
        // Without this layout pass the close button has no bounds, and the touch below would miss
        // it.
        SdkHost.screenshot(decor, "mraid_interstitial"); // lays the screen out and draws it, placing the button
        // A down and then an up at the same point, (460, 20), where the laid-out close button
        // lies; the pair makes a click.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 460, 20, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 460, 20, 0));
        SdkHost.await(() -> events.toString().contains("closed"));
        assertTrue(activity.isFinishing());
    }
}
