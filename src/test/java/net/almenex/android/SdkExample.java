/*
 * Runs the SDK end to end as a single long Robolectric test against AdServerStandIn, printing
 * every callback and taking a screenshot of each screen. It goes in a fixed order: HTML
 * interstitial twice (closed with back, then its link opened in the in-app browser), a refreshing
 * banner, a responsive banner, an unknown unit, the MRAID interstitial, a VAST video interstitial,
 * a rewarded video and an MRAID banner, and at the end prints what the server recorded. All
 * listeners write through print() into the one-element array last, and each wait tests only its
 * latest line. Robolectric loads no pages, so each ad's page is finished by hand before its load
 * callback can arrive.
 */
package net.almenex.android;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.time.Duration;

import adserver.AdServerStandIn;
import briroro.AdListener2;
import briroro.AdSize2;
import briroro.MNetView;
import briroro.MraidAdController;
import briroro.WebViewCache;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.almenex.android.base.R;
import net.almenex.android.base.pub.VideoAdListener;
import net.almenex.android.base.pub.error.MNetError;
import net.almenex.android.base.pub.interstitial.InterstitialAd;
import net.almenex.android.base.pub.interstitial.InterstitialListener;
import net.almenex.android.base.pub.rewarded.MNetReward;
import net.almenex.android.base.pub.rewarded.RewardedVideo;
import net.almenex.android.base.pub.rewarded.RewardedVideoListener;
import net.almenex.android.base.pub.rewarded.RewardedVideos;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ad SDK's example (mvn -q test -Dtest=SdkExample): starts the ad-server stand-in, points the
 * SDK at it, calls MNet.init and loads and shows an interstitial, a banner, an MRAID interstitial
 * and a rewarded video, printing every callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // The second argument picks the kind of creative the server returns for the unit: html,
        // responsive, mraid or wrapper.
        AdServerStandIn server = new AdServerStandIn().addUnit("interstitial-1", "html").addUnit("banner-1", "html")
                .addUnit("banner-2", "responsive").addUnit("rewarded-1", "html").addUnit("mraid-1", "mraid")
                .addUnit("video-1", "wrapper").start();
        // Gives banner-1 a 30-second refresh, which the step after the link tap relies on.
        server.refreshSeconds.put("banner-1", 30);
        System.out.println("ad server stand-in at " + server.url());
        Application app = SdkHost.init(server);
        SdkHost.await(() -> briroro.ConfigStore.getInstance().get("hb_config") != null);
        System.out.println("MNet.isInit() = " + net.almenex.android.base.pub.MNet.isInit());

        // A one-element array, so the listeners and the lambdas can change it while the variable
        // itself stays final.
        final String[] last = {""};
        InterstitialAd interstitial = interstitial(app, "interstitial-1", "interstitial", last);
        interstitial.load();
        // Each wait also accepts an error, so a failed load goes on instead of waiting for a view
        // that never comes.
        SdkHost.await(() -> !WebViewCache.getInstance().views.isEmpty() || last[0].contains("onError"));
        finishPages();
        SdkHost.await(() -> last[0].contains("onAdLoaded") || last[0].contains("onError"));
        interstitial.show();
        Activity activity = SdkHost.startNextActivity(app);
        SdkHost.await(() -> last[0].contains("Shown"));
        // With no started activity the steps inside are skipped, and the wait for Closed then has
        // to be satisfied some other way.
        if (activity != null) {
            System.out.println("interstitial web view loads: " + shadowOf((WebView) activity.findViewById(
                    R.id.__mn_interstitial_mnetview)).getLastLoadDataWithBaseURL().data);
            SdkHost.screenshot(activity.getWindow().getDecorView(), "sdk_interstitial");
            activity.onBackPressed();
        }
        SdkHost.await(() -> last[0].contains("Closed"));

        // Loaded and shown once more, its link tapped: the in-app browser (MNetActivity type 2) opens.
        interstitial.load();
        SdkHost.await(() -> !WebViewCache.getInstance().views.isEmpty() || last[0].contains("onError"));
        finishPages();
        SdkHost.await(() -> last[0].contains("onAdLoaded") || last[0].contains("onError"));
        interstitial.show();
        activity = SdkHost.startNextActivity(app);
        SdkHost.await(() -> last[0].contains("Shown"));
        if (activity != null) {
            // Taps the creative's link; the in-app browser it starts is brought up next and closed
            // with its own close button.
            SdkHost.tapLink(activity.findViewById(R.id.__mn_interstitial_mnetview));
            Activity browser = SdkHost.startNextActivity(app);
            System.out.println("in-app browser: " + browser.getIntent().getStringExtra("url"));
            SdkHost.screenshot(browser.getWindow().getDecorView(), "sdk_browser");
            browser.findViewById(R.id.__mnet_id_close).performClick();
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MNetView banner = new MNetView(host);
        // Gravity.BOTTOM puts the slot at the bottom of the screen; the MNetView's height wraps
        // its ad.
        host.setContentView(banner, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
        // the publisher's colour for the slot (Robolectric draws no web page)
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setAdUnitId("banner-1");
        banner.setSizes(AdSize2.BANNER);
        AdListener2 listener = new AdListener2() {
            @Override public void onAdLoaded() { print(last, "banner onAdLoaded"); }
            @Override public void onAdClicked() { print(last, "banner onAdClicked"); }
            @Override public void onAdClosed() { print(last, "banner onAdClosed"); }
            @Override public void onError(String message, int code) { print(last, "banner onError " + code + " " + message); }
        };
        banner.addAdListener(listener);
        banner.load();
        // With a load error there is no renderer, and the page step is skipped.
        SdkHost.await(() -> banner.renderer != null || last[0].contains("banner onError"));
        if (banner.renderer != null) {
            SdkHost.finishBannerPage(banner.renderer);
        }
        // Any banner callback ends the wait, whether a load or an error.
        SdkHost.await(() -> last[0].startsWith("banner"));
        SdkHost.screenshot(host.getWindow().getDecorView(), "sdk_banner");
        // The banner's web view is its first child.
        WebView web = (WebView) banner.getChildAt(0);
        System.out.println("banner web view was given: " + shadowOf(web).getLastLoadDataWithBaseURL().data);
        // a tap on the ad's link
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "click?unit=banner-1");
        Intent browser = shadowOf(app).getNextStartedActivity();
        System.out.println("link opened in " + browser.getComponent().getShortClassName() + " activity_type "
                + browser.getIntExtra("activity_type", 0) + " " + browser.getStringExtra("url"));
        // The renderer is kept so that the refresh 30 s later can be detected by identity, since
        // refresh replaces it.
        Object shown = banner.renderer;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        System.out.println("30 s later, autorefresh:");
        SdkHost.await(() -> banner.renderer != shown);
        SdkHost.finishBannerPage(banner.renderer);
        SdkHost.await(() -> last[0].startsWith("banner"));

        MNetView responsive = new MNetView(host);
        host.addContentView(responsive, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP));
        responsive.setBackgroundColor(Color.LTGRAY);
        responsive.setAdUnitId("banner-2");
        responsive.setSizes(AdSize2.BANNER);
        responsive.addAdListener(listener);
        // Cleared so that the earlier banner's callback cannot satisfy the wait for this one,
        // which shares the same listener.
        last[0] = "";
        responsive.load();
        SdkHost.await(() -> responsive.renderer != null);
        SdkHost.finishBannerPage(responsive.renderer);
        SdkHost.await(() -> last[0].startsWith("banner"));
        System.out.println("responsive banner: " + responsive.renderer.getClass().getSimpleName()
                + ", web view width " + responsive.getChildAt(0).getLayoutParams().width + " (match parent)");
        SdkHost.screenshot(host.getWindow().getDecorView(), "sdk_banner_responsive");
        MNetView unknown = new MNetView(host);
        // A unit the server does not know ends in onError; the view is never added to a screen.
        unknown.setAdUnitId("no-such-unit");
        unknown.setSizes(AdSize2.BANNER);
        unknown.addAdListener(listener);
        unknown.load();
        SdkHost.await(() -> last[0].contains("onError"));

        // Cleared so that the wait below only sees the MRAID interstitial's view.
        WebViewCache.getInstance().views.clear();
        InterstitialAd mraid = interstitial(app, "mraid-1", "mraid", last);
        mraid.load();
        SdkHost.await(() -> !WebViewCache.getInstance().views.isEmpty() || last[0].contains("mraid onError"));
        finishPages();
        SdkHost.await(() -> last[0].startsWith("mraid"));
        mraid.show();
        Activity mraidActivity = SdkHost.startNextActivity(app);
        SdkHost.await(() -> last[0].contains("Shown"));
        if (mraidActivity != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // its close button shows after 3 s
            SdkHost.screenshot(mraidActivity.getWindow().getDecorView(), "sdk_mraid");
            mraidActivity.onBackPressed();
        }

        // A video interstitial: its VAST wrapper is followed to the inline ad, which plays full screen
        // in MNetActivity (type 0) and reports its tracking events to the stand-in.
        InterstitialAd video = interstitial(app, "video-1", "video", last);
        video.addVideoAdListener(new VideoAdListener() {
            @Override public void onVideoStarted() { print(last, "video onVideoStarted"); }
            @Override public void onVideoCompleted() { print(last, "video onVideoCompleted"); }
        });
        // The media setup is redone before each video ad loads.
        SdkHost.mediaEngine();
        video.load();
        SdkHost.await(() -> last[0].startsWith("video"));
        video.show();
        Activity videoPlayer = SdkHost.startNextActivity(app);
        if (videoPlayer != null) {
            // The player gets its surfaces first. play(condition, ms) then runs playback until the
            // condition holds or the time runs out.
            SdkHost.createSurfaces(videoPlayer.getWindow().getDecorView());
            SdkHost.play(() -> last[0].contains("Started"), 2000);
            // A fixed 1.5 s of playback that never ends early, so the screenshot shows the video
            // mid-way.
            SdkHost.play(() -> false, 1500);
            SdkHost.screenshot(videoPlayer.getWindow().getDecorView(), "sdk_video", 800, 480);
        }
        // "rror" matches both onError and onRewardedVideoPlaybackError.
        SdkHost.play(() -> last[0].contains("Completed") || last[0].contains("rror"), 15000);

        RewardedVideo rewarded = RewardedVideos.getInstance(app, "rewarded-1");
        // The reward set here (10 COIN, named coins) is what onRewardedVideoCompleted reports
        // back.
        rewarded.setReward(new MNetReward.MNetRewardBuilder().withName("coins").withCurrency("COIN").withAmount(10).build());
        rewarded.addRewardedVideoListener(new RewardedVideoListener() {
            @Override public void onRewardedVideoLoaded() { print(last, "rewarded onRewardedVideoLoaded"); }
            @Override public void onRewardedVideoShown() { print(last, "rewarded onRewardedVideoShown"); }
            @Override public void onRewardedVideoStarted() { print(last, "rewarded onRewardedVideoStarted"); }
            @Override public void onRewardedVideoClicked() { print(last, "rewarded onRewardedVideoClicked"); }
            @Override public void onRewardedVideoCompleted(MNetReward reward) {
                print(last, "rewarded onRewardedVideoCompleted " + reward.getAmount() + " " + reward.getCurrency() + " (" + reward.getName() + ")");
            }
            @Override public void onRewardedVideoPlaybackError(String message, int code) { print(last, "rewarded onRewardedVideoPlaybackError " + message); }
            @Override public void onError(MNetError error) { print(last, "rewarded onError " + error); }
        });
        rewarded.load();
        SdkHost.await(() -> last[0].startsWith("rewarded"));
        SdkHost.mediaEngine();
        rewarded.show();
        Activity player = SdkHost.startNextActivity(app);
        if (player != null) {
            SdkHost.createSurfaces(player.getWindow().getDecorView());
            SdkHost.play(() -> last[0].contains("Started"), 2000);
            SdkHost.play(() -> false, 1500);
            SdkHost.screenshot(player.getWindow().getDecorView(), "sdk_rewarded", 800, 480);
        }
        SdkHost.play(() -> last[0].contains("Completed") || last[0].contains("rror"), 15000);
        // Waits for the completion tracking pixel of rewarded-1 to reach the server.
        SdkHost.await(() -> server.pixels.toString().contains("event=complete&unit=rewarded-1"));
        SdkHost.await(() -> server.logs.size() > 0);
        // Waits until the server's log has the banner's load or failure analytics event.
        SdkHost.await(() -> logged(server).contains("mnetview_ad_loaded") || logged(server).contains("mnetview_ad_failed"));
        System.out.println("stand-in saw: " + server.requests);
        // An MRAID banner in a 320x50 slot, expanded by its creative's first link; its Open link opens the in-app
        // browser. (Closes end with a reveal animation, which Robolectric's native graphics never finish: MraidTest.)
        server.addUnit("mraid-2", "mraid");
        Activity mraidHost = Robolectric.buildActivity(Activity.class).setup().get();
        MNetView mraidBanner = new MNetView(mraidHost);
        // A fixed 320x50 slot, centred.
        mraidHost.setContentView(mraidBanner, new FrameLayout.LayoutParams(320, 50, Gravity.CENTER));
        mraidBanner.setBackgroundColor(Color.LTGRAY);
        mraidBanner.setAdUnitId("mraid-2");
        mraidBanner.setSizes(AdSize2.BANNER);
        mraidBanner.addAdListener(listener);
        // Cleared so that only this banner's callback ends the wait below.
        last[0] = "";
        mraidBanner.load();
        SdkHost.await(() -> mraidBanner.renderer != null);
        MraidAdController mraidAd = (MraidAdController) mraidBanner.renderer;
        WebView mraidWeb = mraidAd.inlineAd.getWebView();
        SdkHost.await(() -> shadowOf(mraidWeb).getLastLoadDataWithBaseURL() != null);
        SdkHost.finishPage(mraidWeb);
        SdkHost.await(() -> last[0].startsWith("banner"));
        System.out.println("MRAID banner " + mraidAd.state + ", its web view was given: " + shadowOf(mraidWeb).getLastLoadDataWithBaseURL().data);
        SdkHost.screenshot(mraidHost.getWindow().getDecorView(), "sdk_mraid_default");
        // The creative's first link is its expand link.
        SdkHost.tapLink(mraidWeb);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("MRAID banner after its Expand link: " + mraidAd.state + ", in " + mraidWeb.getParent().getClass().getSimpleName());
        SdkHost.screenshot(mraidHost.getWindow().getDecorView(), "sdk_mraid_expanded");
        // Here the address's ? and = are already percent-encoded, so the url parameter carries the
        // whole address.
        shadowOf(mraidWeb).getWebViewClient().shouldOverrideUrlLoading(mraidWeb, "mraid://open?url=" + server.url() + "click%3Funit%3Dmraid-2");
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.out.println("its Open link: activity_type " + opened.getIntExtra("activity_type", 0) + " " + opened.getStringExtra("url"));

        System.out.println("pixels: " + server.pixels);
        System.out.println("log events: " + server.logs.size());
        System.out.println("logged, in order: " + logged(server));
        System.out.println("first log entry: " + (server.logs.isEmpty() ? "" : server.logs.get(0)));
        server.stop();
    }

    /** The stand-in's log entries in order: an analytics event's type, else the entry's type and tag. */
    static List<String> logged(AdServerStandIn server) {
        List<String> names = new ArrayList<>();
        for (JsonObject entry : server.logs.toArray(new JsonObject[0])) {
            // An entry without an lg object yields null here, and the next line then throws
            // NullPointerException.
            JsonObject lg = entry.getAsJsonObject("lg");
            names.add(lg.has("event_type") ? lg.get("event_type").getAsString()
                    : entry.get("tp").getAsString() + " " + lg.get("tag").getAsString());
        }
        return names;
    }

    /** An interstitial of the given unit whose callbacks are printed under the given name. */
    static InterstitialAd interstitial(Application app, String unit, final String name, final String[] last) {
        // The listener writes its lines under the given name, so each ad's callbacks can be told
        // apart in last.
        InterstitialAd ad = new InterstitialAd(app, unit);
        ad.addListener(new InterstitialListener() {
            @Override public void onAdLoaded() { print(last, name + " onAdLoaded"); }
            @Override public void onAdClicked() { print(last, name + " onAdClicked"); }
            @Override public void onAdClosed() { print(last, name + " onAdClosed"); }
            @Override public void onError(MNetError error) { print(last, name + " onError " + error); }
            @Override public void onInterstitialShown() { print(last, name + " onInterstitialShown"); }
        });
        return ad;
    }

    /** Finishes the page of every cached ad web view (Robolectric loads no page by itself). */
    static void finishPages() {
        // Iterates a copy of the cache's values, and casts each one to WebView.
        for (Object view : WebViewCache.getInstance().views.values().toArray()) {
            SdkHost.finishPage((WebView) view);
        }
    }

    /**
     * Overwrites last instead of adding to it, so only the most recent callback counts for the
     * waits.
     */
    static void print(String[] last, String line) {
        last[0] = line;
        System.out.println(line);
    }
}
