/*
 * Tests that MNet.init, run through SdkHost.init against a local AdServerStandIn, sets up the SDK,
 * and that interstitial and rewarded loads go to that server and come back as listener callbacks.
 * Each test gets a fresh server in setUp, and SdkHost.init clears MNet's static instance, its init
 * flag and SdkConfig.initialized before initialising again, so one test's SDK state does not carry
 * into the next. Listener callbacks append short tokens to events. The tests wait with
 * SdkHost.await, which idles the main looper for up to 30 seconds until the condition holds, and
 * then compare the exact event string.
 */
package net.almenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServerStandIn;
import briroro.BackgroundExecutor;
import briroro.ControllerFactory;
import net.almenex.android.base.pub.MNet;
import net.almenex.android.base.pub.error.MNetError;
import net.almenex.android.base.pub.interstitial.InterstitialAd;
import net.almenex.android.base.pub.interstitial.InterstitialListener;
import net.almenex.android.base.pub.rewarded.MNetReward;
import net.almenex.android.base.pub.rewarded.RewardedVideo;
import net.almenex.android.base.pub.rewarded.RewardedVideoListener;
import net.almenex.android.base.pub.rewarded.RewardedVideos;
import briroro.SdkConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** MNet.init wires the SDK, and an ad request goes to the ad server and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTest {

    /**
     * Fresh for each test and registered only for unit inter-1, so tests that load any other unit
     * expect an error rather than a load.
     */
    AdServerStandIn server;
    /**
     * Callback log shared by every listener a test creates; each token ends in ';', so comparing
     * the whole string also checks order and count, e.g. two callbacks give 'error 3;rewarded
     * error 3;'.
     */
    final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn().addUnit("inter-1", "html").start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The SDK holds a loading ad only weakly: the test holds it, as a publisher would. */
    InterstitialAd held;

    /**
     * Stores the ad in held before returning it, so the ad stays reachable until the server has
     * answered.
     */
    InterstitialAd load(Application app, String unit) {
        InterstitialAd ad = new InterstitialAd(app, unit);
        ad.addListener(listener());
        ad.load();
        return held = ad;
    }

    /**
     * Each call builds a new listener object; only onAdLoaded and onError record anything, and
     * errors record their numeric code, e.g. 'error 2;'.
     */
    InterstitialListener listener() {
        return new InterstitialListener() {
            @Override public void onAdLoaded() { events.append("loaded;"); }
            @Override public void onAdClicked() { }
            @Override public void onAdClosed() { }
            @Override public void onError(MNetError error) { events.append("error ").append(error.getCode()).append(';'); }
            @Override public void onInterstitialShown() { }
        };
    }

    @Test
    public void initWiresControllersAndBackgroundExecutor() throws Exception {
        SdkHost.init(server);
        // A non-null controller shows that init made ControllerFactory able to build one.
        assertNotNull(ControllerFactory.getInstance().createAdController(1));
        // Nothing idles the main looper here, so the latch only counts down if BackgroundExecutor
        // runs the task on its own; the five-second limit keeps an idle executor from hanging the
        // test.
        CountDownLatch ran = new CountDownLatch(1);
        BackgroundExecutor.submit(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void interstitialLoadReachesTheServerAndLoads() {
        Application app = SdkHost.init(server);
        load(app, "inter-1");
        SdkHost.await(() -> !briroro.WebViewCache.getInstance().views.isEmpty());
        // Robolectric's WebView loads no pages itself, so each cached view is told its page
        // finished before the test waits for loaded; toArray copies the values first, so the loop
        // does not iterate the live map.
        for (Object view : briroro.WebViewCache.getInstance().views.values().toArray()) {
            SdkHost.finishPage((android.webkit.WebView) view);
        }
        assertTrue(SdkHost.await(() -> events.toString().contains("loaded;")));
        // The first recorded bid request's first imp must carry the unit id as its tagid.
        assertEquals("inter-1", server.bidRequests.get(0).getAsJsonArray("imp").get(0)
                .getAsJsonObject().get("tagid").getAsString());
    }

    @Test
    public void unknownUnitEndsInNoFill() {
        load(SdkHost.init(server), "unknown-unit");
        assertTrue(SdkHost.await(() -> events.length() > 0));
        // Exactly one token: the error with code 3, and no loaded token.
        assertEquals("error 3;", events.toString());
    }

    @Test
    public void listenersAddedAfterRemoveAllListenersHearTheLoad() {
        Application app = SdkHost.init(server);
        InterstitialAd ad = new InterstitialAd(app, "unknown-unit");
        ad.addListener(listener());
        // If removeAllListeners dropped nothing, the first listener would also hear the error and
        // add a second 'error 3;' token.
        ad.removeAllListeners();
        ad.addListener(listener());
        ad.load();
        // Waiting for the interstitial error first fixes its place ahead of the rewarded token
        // below.
        assertTrue(SdkHost.await(() -> events.length() > 0));
        RewardedVideo rewarded = RewardedVideos.getInstance(app, "unknown-unit");
        RewardedVideoListener listener = new RewardedVideoListener() {
            @Override public void onRewardedVideoLoaded() { }
            @Override public void onRewardedVideoShown() { }
            @Override public void onRewardedVideoStarted() { }
            @Override public void onRewardedVideoClicked() { }
            @Override public void onRewardedVideoCompleted(MNetReward reward) { }
            @Override public void onRewardedVideoPlaybackError(String message, int code) { }
            @Override public void onError(MNetError error) { events.append("rewarded error ").append(error.getCode()).append(';'); }
        };
        rewarded.addRewardedVideoListener(listener);
        rewarded.removeAllListeners();
        rewarded.addRewardedVideoListener(listener);
        rewarded.load();
        // An exact match, so a listener that removeAllListeners failed to drop would add a token
        // and fail the comparison.
        assertTrue(SdkHost.await(() -> events.toString().equals("error 3;rewarded error 3;")));
    }

    @Test
    public void loadBeforeInitIsRefused() {
        // The same three resets SdkHost.init does, but MNet.init is not called afterwards.
        MNet.sInstance = null;
        MNet.mIsInit.set(false);
        SdkConfig.initialized = false;
        load(RuntimeEnvironment.getApplication(), "inter-1");
        // Checked right after load, without waiting: no request reached the server, no listener
        // fired, and the SDK logged an error under the ##MNet## tag.
        assertTrue(server.bidRequests.isEmpty());
        assertEquals(0, events.length());
        assertTrue(ShadowLog.getLogsForTag("##MNet##").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.equals("Initialize SDK with MNet.Init()")));
    }

    @Test
    public void unreachableServerEndsInTheErrorPath() throws Exception {
        // The server is started and stopped only to get a URL where nothing listens any more.
        AdServerStandIn closed = new AdServerStandIn().start();
        String url = closed.url();
        closed.stop();
        // Uses the String overload of init, since the server object is already stopped.
        load(SdkHost.init(url), "inter-1");
        assertTrue(SdkHost.await(() -> events.length() > 0));
        // A failed connection is expected as code 2, unlike the code 3 expected for an unknown
        // unit.
        assertEquals("error 2;", events.toString());
    }
}
