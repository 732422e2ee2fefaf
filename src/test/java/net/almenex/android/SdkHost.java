package net.almenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import adserver.AdServerStandIn;
import briroro.SdkConfig;
import net.almenex.android.base.pub.MNet;
import net.almenex.android.base.pub.activity.MNetActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the SDK under Robolectric: settings, the main looper, web pages, activities. */
public final class SdkHost {

    /** Points the host app's ad-server setting at the stand-in and initialises the SDK. */
    public static Application init(AdServerStandIn server) {
        return init(server.url());
    }

    static Application init(String serverUrl) {
        MNet.sInstance = null;
        MNet.mIsInit.set(false);
        SdkConfig.initialized = false;
        Application app = RuntimeEnvironment.getApplication();
        if (app.getApplicationInfo().metaData == null) {
            app.getApplicationInfo().metaData = new Bundle();
        }
        app.getApplicationInfo().metaData.putString(SdkConfig.AD_SERVER_URL_KEY, serverUrl);
        MNet.init(app, "pub-example", true);
        return app;
    }

    /** Runs the main looper until done holds (background HTTP answers arrive through it). */
    public static boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** What the browser engine does when a page has loaded: tells the web view's client. */
    public static void finishPage(WebView view) {
        String url = shadowOf(view).getLastLoadDataWithBaseURL().baseUrl;
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /** What the browser engine does when the page's first link is tapped: asks the web view's client. */
    static boolean tapLink(WebView view) {
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"")
                .matcher(shadowOf(view).getLastLoadDataWithBaseURL().data);
        return link.find() && shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
    }

    /** The device's media engine: every media source is a ten-second video that starts rendering at once. */
    static void mediaEngine() {
        mediaEngine(0);
    }

    /** As mediaEngine(), failing errorAt ms in when errorAt > 0. A device tells each player of each event
     *  once (Robolectric's player schedules its events again on each start). */
    static void mediaEngine(int errorAt) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            java.util.Set<String> told = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
            info.scheduleEventAtOffset(100, (player, shadow) -> {
                if (told.add("rendering " + System.identityHashCode(player))) {
                    shadow.invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
            if (errorAt > 0) {
                info.scheduleEventAtOffset(errorAt, (player, shadow) -> {
                    if (told.add("error " + System.identityHashCode(player))) {
                        shadow.invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
                                android.media.MediaPlayer.MEDIA_ERROR_MALFORMED);
                    }
                });
            }
            return info;
        });
    }

    /** What the display does for each SurfaceView on screen: tells its holder's callbacks the surface exists. */
    static void createSurfaces(View view) {
        if (view instanceof android.view.SurfaceView) {
            android.view.SurfaceHolder holder = ((android.view.SurfaceView) view).getHolder();
            for (android.view.SurfaceHolder.Callback callback : shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets the given time pass on the main looper, in steps, until done holds. */
    static boolean play(BooleanSupplier done, long millis) {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
        return done.getAsBoolean();
    }

    /** Finishes the page of a banner controller's web view (the view is the controller's own). */
    static void finishBannerPage(Object controller) throws Exception {
        java.lang.reflect.Field field = briroro.BannerAdController.class.getDeclaredField("bannerWebView");
        field.setAccessible(true);
        WebView view = (WebView) field.get(controller);
        await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        finishPage(view);
    }

    /** Starts the activity the SDK asked for, as the system would. */
    static Activity startNextActivity(Application app) {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(MNetActivity.class, intent).setup().get();
    }

    static void screenshot(View view, String name) throws Exception {
        screenshot(view, name, 480, 800);
    }

    /** A screenshot of the given size: 800 x 480 for a screen held in landscape. */
    static void screenshot(View view, String name, int width, int height) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        video.hdvideoplayer.hdmxplayer.Host.save(view, name);
    }
}
