/*
 * Tests video ads end to end against a local AdServerStandIn whose units serve the kinds video,
 * wrapper, nomedia and badvast. setUp initialises the SDK against that server and installs
 * SdkHost.mediaEngine. Under it, every media source is a ten-second video that starts rendering at
 * 100 ms, so playback is driven by advancing the main looper with SdkHost.play. Robolectric has no
 * display, so the tests start the activity the SDK asks for with SdkHost.startNextActivity and
 * call SdkHost.createSurfaces on its views before playing. Listener callbacks append tokens to
 * events, and the tracking pixels the server received are read back for each unit through tracked.
 */
package net.almenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServerStandIn;
import briroro.AdSize2;
import briroro.CacheManager;
import briroro.CacheUtils;
import briroro.ConfigStore;
import briroro.MNetView;
import briroro.VastData;
import briroro.VastParser;
import net.almenex.android.base.R;
import net.almenex.android.base.pub.VideoAdListener;
import net.almenex.android.base.pub.error.MNetError;
import net.almenex.android.base.pub.interstitial.InterstitialAd;
import net.almenex.android.base.pub.interstitial.InterstitialListener;
import net.almenex.android.base.pub.rewarded.MNetReward;
import net.almenex.android.base.pub.rewarded.RewardedVideo;
import net.almenex.android.base.pub.rewarded.RewardedVideoListener;
import net.almenex.android.base.pub.rewarded.RewardedVideos;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** VAST video interstitials and rewarded video in MNetActivity (type 0), their tracking and errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoTest {

    /**
     * Fresh for each test, with its units registered in setUp.
     */
    AdServerStandIn server;
    /**
     * The application returned by SdkHost.init; every ad is built on it, and startNextActivity
     * reads the activities started from it.
     */
    Application app;
    /**
     * Callback tokens in arrival order; the exact-string asserts rely on each listener appending
     * once per callback.
     */
    final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        // video-1 and rewarded-1 share the video kind, and wrapped-1 and rewarded-2 share the
        // wrapper kind, so interstitial and rewarded ads are tested on the same kinds of document.
        server = new AdServerStandIn().addUnit("video-1", "video").addUnit("wrapped-1", "wrapper")
                .addUnit("rewarded-1", "video").addUnit("rewarded-2", "wrapper").addUnit("nomedia-1", "nomedia").addUnit("bad-1", "badvast").start();
        app = SdkHost.init(server);
        // Installed after init, so every media source the SDK opens in the test gets the
        // ten-second info; playbackErrorOfRewardedVideo installs a failing version over it.
        SdkHost.mediaEngine();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void parsesAnInlineDocument() throws Exception {
        // Fetches the unit's VAST XML over plain HTTP and parses it directly, bypassing the SDK's
        // ad request.
        VastData vast = new VastParser().parseVastXml(get("vast?unit=video-1"), new ArrayList<>());
        assertEquals(server.url() + "media/video-1.mp4", vast.mediaFile.url);
        assertEquals(Collections.singletonList(server.url() + "click?unit=video-1"), vast.clickThroughUrls);
        // the click trackers stay beside the landing page
        assertEquals(Collections.singletonList(track("click", "video-1")), vast.clickTrackers);
        assertEquals(track("impression", "video-1"), vast.impressions.get(0).url);
        assertEquals(track("resume", "video-1"), vast.resumeTrackers.get(0).url);
        assertEquals(Arrays.asList(track("firstQuartile", "video-1")), vast.getFirstQuartileUrls());
        assertEquals(5000, vast.skipOffsetMillis);
    }

    @Test
    public void followsAWrapperToItsInlineAd() throws Exception {
        VastParser parser = new VastParser();
        VastData vast = parser.parseVastXml(get("vast?unit=wrapped-1&wrapper=1"), new ArrayList<>());
        // wrapper=1 asks the server for the wrapper form; one followed ad tag gives redirectCount
        // 1, and the media file and complete tracker come from the document it points to.
        assertEquals(1, parser.redirectCount);
        assertEquals(server.url() + "media/wrapped-1.mp4", vast.mediaFile.url);
        assertEquals(track("complete", "wrapped-1"), vast.completeTrackers.get(0).url);
        // a wrapper's linear ad adds its trackers and keeps the inline ad's skip offset
        vast = new VastParser().parseVastXml("<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI>" + server.url()
                + "vast?unit=wrapped-1</VASTAdTagURI><Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\"><![CDATA["
                + track("wrapper_start", "wrapped-1") + "]]></Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>", new ArrayList<>());
        // Two start trackers: the wrapper's own wrapper_start plus the start tracker of the
        // document it points to.
        assertEquals(2, vast.startTrackers.size());
        assertEquals(5000, vast.skipOffsetMillis);
    }

    @Test
    public void videoInterstitialPlaysFullScreenWithItsTracking() throws Exception {
        InterstitialAd ad = interstitial("wrapped-1");
        ad.load();
        SdkHost.await(() -> events.length() > 0);
        // Load alone must produce exactly one loaded token before show is called.
        assertEquals("loaded;", events.toString());
        ad.show();
        // show only asks for an activity; startNextActivity waits for that intent and builds
        // MNetActivity from it.
        Activity activity = SdkHost.startNextActivity(app);
        assertEquals(0, activity.getIntent().getIntExtra("activity_type", -1));
        // Robolectric gives the video's SurfaceView no surface of its own, so its holder callbacks
        // are told of one before the looper is advanced.
        SdkHost.createSurfaces(activity.findViewById(R.id.__mnet_id_video_view));
        // 12000 ms covers the 10000 ms video plus its 100 ms start, passed in 250 ms steps; play
        // stops early once completed appears.
        SdkHost.play(() -> events.toString().contains("completed"), 12000);
        // Any closed; token is removed before comparing, so the check holds whether or not a close
        // was reported within the time played.
        assertEquals("loaded;shown;started;completed;", events.toString().replace("closed;", ""));
        // Waits for six events, because the pixel requests can still be arriving after the
        // completed callback.
        SdkHost.await(() -> tracked("wrapped-1").size() >= 6);
        // each event goes out once as playback passes it; the requests run in parallel, so they may arrive in any order
        List<String> tracked = tracked("wrapped-1");
        Collections.sort(tracked);
        assertEquals(Arrays.asList("complete", "firstQuartile", "impression", "midpoint", "start", "thirdQuartile"), tracked);
    }

    @Test
    public void clickAndCloseAreTracked() throws Exception {
        InterstitialAd ad = interstitial("video-1");
        ad.load();
        SdkHost.await(() -> events.length() > 0);
        ad.show();
        Activity activity = SdkHost.startNextActivity(app);
        SdkHost.createSurfaces(activity.findViewById(R.id.__mnet_id_video_view));
        // Playing only until started makes the click and close below land mid-video.
        SdkHost.play(() -> events.toString().contains("started"), 2000);
        ((ViewGroup) activity.findViewById(R.id.__mnet_id_video_view)).getChildAt(0).performClick();
        activity.findViewById(R.id.__mnet_id_video_view).findViewById(R.id.__mnet_id_close).performClick();
        // Waits for both the listener tokens and the closeLinear and click pixels, since those
        // pixel requests arrive separately from the callbacks.
        SdkHost.await(() -> events.toString().contains("closed") && tracked("video-1").containsAll(Arrays.asList("closeLinear", "click")));
        // The events string doubles as the failure message, so a mismatch shows what did arrive.
        assertTrue(events.toString(), events.toString().contains("clicked;") && events.toString().contains("closed;"));
        assertTrue(tracked("video-1").toString(), tracked("video-1").containsAll(Arrays.asList("closeLinear", "click")));
        // the landing page opens in the in-app browser
        android.content.Intent landing = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        // The landing activity is expected with activity_type 2, and its url extra is the
        // document's click-through URL.
        assertEquals(2, landing.getIntExtra("activity_type", -1));
        assertEquals(server.url() + "click?unit=video-1", landing.getStringExtra("url"));
    }

    @Test
    public void videoBannerTracksItsEndOnceAfterPausesAndResumes() throws Exception {
        // The banner is built only after hb_config has arrived in ConfigStore.
        SdkHost.await(() -> ConfigStore.getInstance().get("hb_config") != null);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        MNetView view = new MNetView(host.get());
        // A plain Activity hosts the MNetView at 320 x 50.
        host.get().setContentView(view, new ViewGroup.LayoutParams(320, 50));
        view.setAdUnitId("video-1");
        view.setSizes(AdSize2.BANNER);
        view.load();
        // A view with the close id in the banner's tree shows that the player is in place before
        // its surfaces are created.
        SdkHost.await(() -> view.findViewById(R.id.__mnet_id_close) != null);
        SdkHost.createSurfaces(view);
        // Plays until the start pixel, so the background cycles below happen mid-video.
        SdkHost.play(() -> tracked("video-1").contains("start"), 2000);
        // Robolectric's player schedules its events again on each start, so two cycles test that
        // complete is still reported only once.
        for (int i = 0; i < 2; i++) {
            // the host goes to the background and comes back: its surfaces are created again
            host.pause().stop().restart().start().resume();
            SdkHost.createSurfaces(view);
        }
        SdkHost.play(() -> tracked("video-1").contains("complete"), 12000);
        // play only advances the looper, so the complete pixel's arrival at the server is awaited
        // separately.
        SdkHost.await(() -> tracked("video-1").contains("complete"));
        // Allows half a second for any second complete request to arrive before counting.
        Thread.sleep(500);
        assertEquals(1, Collections.frequency(tracked("video-1"), "complete"));
    }

    @Test
    public void rewardedVideoIsCachedPlayedAndRewarded() throws Exception {
        // a cache past its limit keeps only the video just downloaded
        SdkHost.await(() -> ConfigStore.getInstance().get("hb_config") != null && ConfigStore.getInstance()
                .get("hb_config").get("mnet_context_link_base_url").getAsString().equals(server.url()));
        // Changed only after the stored hb_config is this server's, as the await above checks, so
        // that config is already in place when the limit is set to 5000.
        ConfigStore.getInstance().get("hb_config").addProperty("mnet_cache_max_size", 5000);
        File old = new File(CacheUtils.getCacheDir(app), "old");
        // A 2000-byte file placed in the SDK's cache directory as an earlier download.
        Files.write(old.toPath(), new byte[2000]);
        CacheManager.instance = new CacheManager(app); // the SDK has listed the old file as cached
        RewardedVideo rewarded = rewarded("rewarded-1");
        rewarded.load();
        SdkHost.await(() -> events.length() > 0);
        assertEquals("loaded;", events.toString());
        // The downloaded video sits at CacheUtils' path for its URL and is not empty.
        assertTrue(new File(CacheUtils.getCacheFilePath(app, server.url() + "media/rewarded-1.mp4")).length() > 0);
        // The old file must be gone both from disk and from the cache manager's list.
        assertFalse(old.exists() || CacheManager.getInstance(app).cachedFiles.contains(old.getPath()));
        rewarded.show();
        Activity activity = SdkHost.startNextActivity(app);
        SdkHost.createSurfaces(activity.getWindow().getDecorView());
        SdkHost.play(() -> events.toString().contains("completed"), 12000);
        // The reward set in rewarded() is reported back as amount, currency and name, in that
        // order.
        assertEquals("loaded;shown;started;completed 10 COIN coins;", events.toString());
    }

    @Test
    public void documentWithoutMediaFileOrUnparseableEndsInError() throws Exception {
        // the SDK holds an ad only weakly while it loads: the test holds both, as a publisher would
        RewardedVideo nomedia = rewarded("nomedia-1");
        nomedia.load();
        // The second load starts only after the first has reported, which fixes the order of the
        // two tokens.
        SdkHost.await(() -> events.length() > 0);
        InterstitialAd broken = interstitial("bad-1");
        broken.load();
        // More than one token after splitting on ';' means both ads have reported.
        SdkHost.await(() -> events.toString().split(";").length > 1);
        // The fences keep both objects reachable up to this point; without them, the locals could
        // count as unreachable after their last use.
        java.lang.ref.Reference.reachabilityFence(nomedia);
        java.lang.ref.Reference.reachabilityFence(broken);
        // The first token carries a message because rewarded()'s onError appends getMessage, while
        // interstitial()'s appends a bare 'error;'.
        assertEquals("error No media file found to play!;error;", events.toString());
        // Shows that the bad-1 document was fetched from the server.
        assertTrue(server.requests.contains("GET /vast?unit=bad-1"));
    }

    @Test
    public void playbackErrorOfRewardedVideo() throws Exception {
        // Replaces setUp's engine: each player now also gets an error at 3000 ms, after rendering
        // started at 100 ms.
        SdkHost.mediaEngine(3000);
        RewardedVideo rewarded = rewarded("rewarded-2");
        rewarded.load();
        SdkHost.await(() -> events.length() > 0);
        rewarded.show();
        Activity activity = SdkHost.startNextActivity(app);
        SdkHost.createSurfaces(activity.getWindow().getDecorView());
        // 5000 ms of play passes the 3000 ms error with room to spare.
        SdkHost.play(() -> events.toString().contains("playback error"), 5000);
        assertEquals("loaded;shown;started;playback error;", events.toString());
        // The test expects the activity to be finishing after the playback error.
        assertTrue(activity.isFinishing());
        // the wrapper's error tracker hears of it with its code
        SdkHost.await(() -> tracked("rewarded-2").contains("wrapper_error"));
        // The server's pixel list doubles as the failure message; the expected text includes
        // code=405 followed by '&'.
        assertTrue(server.pixels.toString(), server.pixels.toString().contains("/track?event=wrapper_error&unit=rewarded-2&code=405&"));
    }

    /**
     * Records both InterstitialListener and VideoAdListener callbacks in the shared events; errors
     * are recorded without their code or message.
     */
    InterstitialAd interstitial(String unit) {
        InterstitialAd ad = new InterstitialAd(app, unit);
        ad.addListener(new InterstitialListener() {
            @Override public void onAdLoaded() { events.append("loaded;"); }
            @Override public void onAdClicked() { events.append("clicked;"); }
            @Override public void onAdClosed() { events.append("closed;"); }
            @Override public void onError(MNetError error) { events.append("error;"); }
            @Override public void onInterstitialShown() { events.append("shown;"); }
        });
        ad.addVideoAdListener(new VideoAdListener() {
            @Override public void onVideoStarted() { events.append("started;"); }
            @Override public void onVideoCompleted() { events.append("completed;"); }
        });
        return ad;
    }

    /**
     * The reward set here (10 COIN coins) is what onRewardedVideoCompleted is expected to report.
     */
    RewardedVideo rewarded(String unit) {
        RewardedVideo rewarded = RewardedVideos.getInstance(app, unit);
        rewarded.setReward(new MNetReward.MNetRewardBuilder().withName("coins").withCurrency("COIN").withAmount(10).build());
        rewarded.addRewardedVideoListener(new RewardedVideoListener() {
            @Override public void onRewardedVideoLoaded() { events.append("loaded;"); }
            @Override public void onRewardedVideoShown() { events.append("shown;"); }
            @Override public void onRewardedVideoStarted() { events.append("started;"); }
            @Override public void onRewardedVideoClicked() { events.append("clicked;"); }
            @Override public void onRewardedVideoCompleted(MNetReward reward) {
                events.append("completed " + reward.getAmount() + " " + reward.getCurrency() + " " + reward.getName() + ";");
            }
            @Override public void onRewardedVideoPlaybackError(String message, int code) { events.append("playback error;"); }
            @Override public void onError(MNetError error) { events.append("error " + error.getMessage() + ";"); }
        });
        return rewarded;
    }

    String get(String path) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The exact tracker URL that the parser assertions compare against.
     */
    String track(String event, String unit) {
        return server.url() + "track?event=" + event + "&unit=" + unit;
    }

    /** The VAST events the stand-in was told of for a unit, in order. */
    List<String> tracked(String unit) {
        List<String> names = new ArrayList<>();
        // Iterates over an array copy of pixels rather than over the collection itself.
        for (String pixel : server.pixels.toArray(new String[0])) {
            // The unit must appear as '&unit=<unit>&', so the trailing '&' stops video-1 from also
            // matching a longer unit name; pixels containing 'mute' are skipped.
            if (pixel.startsWith("/track?") && pixel.contains("&unit=" + unit + "&") && !pixel.contains("mute")) {
                // Takes the text between '/track?event=' and the first '&':
                // '/track?event=start&unit=video-1&x' gives 'start'.
                names.add(pixel.substring("/track?event=".length(), pixel.indexOf('&')));
            }
        }
        return names;
    }
}
