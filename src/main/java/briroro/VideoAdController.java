/*
 * Drives a video ad from bid markup to display. load resolves the ad code off the main thread, and
 * startVastLoad parses it as VAST into vastConfig. The result is then either reported as loaded
 * for a later full-screen start(), or shown at once as an in-place banner view. Player and
 * activity events come back through EventBus and are matched to this controller by controllerId.
 * The loadReported flag stops network loss and impressions from reporting load after it has been
 * reported. destroy drops the EventBus subscriptions made in the constructor.
 */
package briroro;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdController extends BaseAdController {

    /*Class members*/
    public VastData vastConfig;
    /**
     * Reaches this controller through a WeakHolder and does nothing when withReference reports the
     * holder as cleared.
     */
    public EventReceiver eventReceiver = new EventReceiver(this);
    /**
     * It is an inner class, so it updates this controller's networkAvailable and loadReported
     * directly.
     */
    public NetworkStateListener networkReceiver = new NetworkStateListener();
    /** Whether load has been reported (loaded or failed), so it is reported once. */
    public final java.util.concurrent.atomic.AtomicBoolean loadReported = new java.util.concurrent.atomic.AtomicBoolean(false);
    /** The connection as the last "network_changed" event told it. */
    public final java.util.concurrent.atomic.AtomicBoolean networkAvailable = new java.util.concurrent.atomic.AtomicBoolean(true);

    /*Ctor*/
    public VideoAdController(Context context) {
        super(context);
        // All seven ad events share eventReceiver, which filters by controllerId. destroy
        // unsubscribes the same names, so the two lists must stay in step.
        EventBus.getInstance().subscribe("event_ad_closed", eventReceiver);
        EventBus.getInstance().subscribe("event_ad_error", eventReceiver);
        EventBus.getInstance().subscribe("event_ad_clicked", eventReceiver);
        EventBus.getInstance().subscribe("event_ad_started", eventReceiver);
        EventBus.getInstance().subscribe("event_ad_completed", eventReceiver);
        EventBus.getInstance().subscribe("event_ad_impression", eventReceiver);
        EventBus.getInstance().subscribe("event_ad_shown", eventReceiver);

        // network_changed goes to a separate listener because its payload is a Boolean, not an
        // AdItem.
        EventBus.getInstance().subscribe("network_changed", networkReceiver);
    }

    /*Event receiver*/
    public static final class EventReceiver implements EventListener {
        /*Outer reference*/
        public WeakHolder<VideoAdController> outerRef;

        /*Ctor*/
        public EventReceiver(VideoAdController ref) {
            outerRef = new WeakHolder<>(ref);
        }

        @Override
        public final void onEvent(final Object object) {
            // Every subscribed ad event must post an AdItem. Its title carries the target
            // controller id, and its description carries the event name.
            final AdItem adItem = (AdItem) object;
            outerRef.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(final Object reference) {
                    VideoAdController controller = (VideoAdController) reference;
                    // Every controller subscribes to the same event names, so an event addressed
                    // to another controllerId is ignored here.
                    if (!controller.controllerId.equals(adItem.title)) {
                        return;
                    }

                    // A switch on a String compares with equals; a null description would throw a
                    // NullPointerException.
                    switch (adItem.description) {
                        case "event_ad_closed":
                            controller.fireOnAdClosed();
                            break;
                        case "event_ad_error":
                            controller.fireOnError(adItem.source);
                            return;
                        case "event_ad_clicked":
                            controller.fireOnAdClicked();
                            return;
                        case "event_ad_started":
                            controller.fireOnVideoStarted();
                            return;
                        case "event_ad_completed":
                            controller.fireOnVideoCompleted();
                            return;
                        case "event_ad_shown":
                            controller.fireOnAdShown();
                            // Being shown both notifies the listener and fires logging beacons,
                            // the same pair that BannerListener queues for a banner.
                            controller.fireLoggingBeacons();
                            return;
                        case "event_ad_impression":
                            DebugLog.logDebug("##VideoAdController##", "onImpression!!");
                            // An impression also reports the video as started, so listeners can
                            // get onVideoStarted from both this case and event_ad_started.
                            controller.fireLoggingBeacons();
                            controller.fireOnVideoStarted();
                            // onAdLoaded fires at most once; after a network error, a preload or a
                            // finished download has set loadReported, an impression no longer
                            // reports loaded.
                            if (!controller.loadReported.get()) {
                                controller.fireOnAdLoaded();
                                controller.loadReported.set(true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Records each connectivity change. Losing the network before load has been reported fails the
     * load a single time, with error code 2.
     */
    public final class NetworkStateListener implements EventListener {
        @Override
        public final void onEvent(final Object object) {
            Boolean connected = (Boolean) object;
            DebugLog.logDebug("##VideoAdController##", "is network present " + connected);
            networkAvailable.set(connected);
            // Example: load is pending and connected is false, so onError fires and loadReported
            // becomes true. A later false, or a later impression, then reports nothing more about
            // load.
            if (!connected && !loadReported.get()) {
                fireOnError(new AdException(AdError2.NETWORK_ERROR.toString(), 2));
                loadReported.set(true);
            }
        }
    }

    /**
     * Shows a loaded ad full screen. vastConfig and the macro are handed over through ObjectStore
     * rather than the Intent, so load must have set vastConfig first.
     */
    @Override
    public void start() {
        // Uses the last known network state, so no activity is launched while disconnected. The
        // error carries code 2, as in NetworkStateListener.
        if (!networkAvailable.get()) {
            fireOnError(new AdException(AdError2.NETWORK_ERROR.toString(), 2));
            return;
        }
        // Stored under fixed keys in the shared ObjectStore, so the latest start() call decides
        // what is held there.
        ObjectStore.getInstance().put("video_configuration", vastConfig);
        ObjectStore.getInstance().put("video_macro", createVideoMacro());
        Intent intent = new Intent(context, SdkConfig.getSdkInfo().getMNetActivity());
        intent.putExtra("interstitial_ad", true);
        intent.putExtra("skippable", getWinningBid().skippable);
        intent.putExtra("activity_type", 0);
        // This is the same id that EventReceiver compares with AdItem.title.
        intent.putExtra("controller_id", controllerId);
        // Needed because context may not be an Activity; starting an activity from a non-Activity
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Method for creating an instance of video template data.
     *
     * @return {@link VideoMacro} instance
     */
    private VideoMacro createVideoMacro() {
        VideoMacro t = new VideoMacro();
        // Each call reads the current winning bid, so start() and showBanner each build a fresh
        // macro from it.
        t.adSize = getWinningBid().size;
        t.winPrice = String.valueOf(getWinningBid().bid);
        t.bidderId = getWinningBid().bidderId;

        // Tracking URLs are copied only when extras holds video_logs_template. That value must be
        // an Object array of Strings, or the casts throw a ClassCastException. Without it,
        // trackingUrls keeps the VideoMacro default.
        if (getWinningBid().extras != null && getWinningBid().extras.containsKey("video_logs_template")) {
            Object[] arr = (Object[]) getWinningBid().extras.get("video_logs_template");
            List<String> strs = new ArrayList<>();
            for (Object o : arr) {
                strs.add((String) o);
            }
            t.trackingUrls = strs;
        }
        return t;
    }

    /**
     * Asynchronously cache videos.
     *
     * @param url video url
     */
    public final void cacheVideo(final String url) {
        // Reports load through the callback, either at once when the cache file for url already
        // exists, or after HttpClient's download through DownloadCallback.
        VideoCache videoCache = new VideoCache(context);

        /*Define callback*/
        VideoCache.DownloadListener callback = new VideoCache.DownloadListener() {
            @Override
            public void onComplete() {
                // Set before onAdLoaded fires, so a network drop or an impression arriving now
                // cannot report load a second time.
                loadReported.set(true);
                fireOnAdLoaded();
            }

            @Override
            public void onFailure(final Throwable t) {
                // A failed download leaves loadReported false, so a later network loss can still
                // report an error.
                fireOnError(new AdException(t.getMessage()));
            }
        };

        /*Use cached video if its already available*/
        String cacheFile = CacheUtils.getCacheFilePath(videoCache.context, url);
        // The path comes from CacheUtils.getCacheFilePath with the same url, the same path
        // VideoPlayer2 looks for in CacheManager's list. A hit skips the download entirely.
        if (new File(cacheFile).exists()) {
            callback.onComplete();
            return;
        }

        /*Begin download*/
        HttpRequest request = new HttpRequest.HttpRequestBuilder(url).build();
        HttpClient.get(request, new DownloadCallback(videoCache, url, callback));
    }

    /**
     * Method for displaying banner size video.
     *
     * @param ad {@link Ad2} for this controller
     */
    public final void showBanner(final Ad2 ad) {
        // Reached from startVastLoad and from RewardedVideoController after parsing. This size
        // check repeats the one in startVastLoad because the rewarded path arrives here without
        // it.
        if (!isSizeValid()) {
            reportSizeError();
            return;
        }

        // The view must be built on the main thread, so its construction is posted to the main
        // Looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SafeRunnable() {
            @Override
            public void execute() {
                // Builds the view only while MnetUtils.isNullOrCleared reports a listener still
                // present.
                if (!MnetUtils.isNullOrCleared(listener)) {
                    final MNetVideoView videoView = new MNetVideoView(context);
                    videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The dimensions come from the Ad2 request, not from the wrap-content layout
                    // params.
                    videoView.adHeight = ad.height;
                    videoView.adWidth = ad.width;
                    videoView.setMode(MNetVideoView.DisplayMode.BANNER);
                    videoView.setVastVideoConfiguration(vastConfig);
                    videoView.setVideoMacro(createVideoMacro());
                    // Events from the view reach this controller through BannerListener rather
                    // than EventBus.
                    videoView.setListener(new BannerListener(VideoAdController.this));
                    videoView.registerActivityEvents();
                    videoView.setTag("video_ad_controller");
                    videoView.setShouldSkip(ad.skippable);
                    setContentView(videoView);
                }
            }
        });
    }

    /**
     * Internal listener for handling {@link MNetVideoView}
     * event callback.
     */
    public final class BannerListener implements MNetVideoView.VideoViewListener {

        /*Outer reference*/
        public WeakHolder<VideoAdController> outerRef;

        /*Ctor*/
        public BannerListener(VideoAdController controller) {
            // As in EventReceiver, each callback goes through withReference and does nothing once
            // the holder is cleared.
            outerRef = new WeakHolder<>(controller);
        }

        @Override
        public final void onClick() {
            outerRef.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object reference) {
                    ((VideoAdController) reference).fireOnAdClicked();
                }
            });
        }

        @Override
        public final void onError(final int errorCode, final Throwable exception) {
            // The view's errorCode is not passed on; only the exception's message and cause reach
            // the listener.
            outerRef.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object reference) {
                    ((VideoAdController) reference).fireOnError(new AdException(exception.getMessage(), exception.getCause()));
                }
            });
        }

        /**
         * Close, collapse and expand are not reported to the listener.
         */
        @Override
        public final void onClose() {
        }

        @Override
        public final void onCollapse() {
        }

        @Override
        public final void onExpand() {
        }

        @Override
        public final void onComplete() {
            outerRef.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object reference) {
                    ((VideoAdController) reference).fireOnVideoCompleted();
                }
            });
        }

        @Override
        public final void onStart() {
            outerRef.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object reference) {
                    ((VideoAdController) reference).fireOnVideoStarted();
                }
            });
        }

        @Override
        public final void onLoaded() {
            outerRef.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(final Object reference) {
                    final VideoAdController controller = (VideoAdController) reference;
                    // When the ad was not preloaded (ready is false), onAdShown and the beacons
                    // are queued with addRunnable instead of firing now. onVisibilityChanged runs
                    // that queue once the visibility thresholds are met.
                    if (!controller.ready) {
                        controller.addRunnable(new RunnableTask(new SafeRunnable() {
                            @Override
                            public void execute() {
                                // Looks the controller up again when the task runs, because the
                                // queue can run long after onLoaded.
                                outerRef.withReference(new ActionCallback() {
                                    @Override
                                    public void onCleared() {
                                    }

                                    @Override
                                    public void onAvailable(Object shownReference) {
                                        VideoAdController shownController = (VideoAdController) shownReference;
                                        shownController.fireOnAdShown();
                                        shownController.fireLoggingBeacons();
                                    }
                                });
                            }
                        }));
                    }
                    /*Fire on ad loaded event*/
                    controller.fireOnAdLoaded();
                }
            });
        }
    }

    /**
     * Example: with minVisibleTime 1000 and minVisiblePercent 50, an attached, visible event with
     * visibleTime 1200 and visiblePercent 60 runs the queue, while one with 900 and 60 does not.
     */
    public final void onVisibilityChanged(VisibilityEvent event) {
        /*Flush queued pixels once the ad meets the winning bid's visibility thresholds*/
        if (event.attached && event.visible && event.visibleTime >= getWinningBid().minVisibleTime
                && event.visiblePercent >= getWinningBid().minVisiblePercent) {
            DebugLog.logDebug("##VideoAdController##", "firing logging pixels from queue");
            // runRunnables is inherited. It runs whatever addRunnable queued, such as the shown
            // task from BannerListener.onLoaded.
            runRunnables();
        }
    }

    @Override
    public void load(final boolean preload, final Ad2 ad) {
        // ready records whether this is a preload. BannerListener.onLoaded reads it to decide
        // whether to queue the shown event or skip it.
        ready = preload;
        BackgroundExecutor.submit(new SafeRunnable() {
            @Override
            public void execute() {
                DebugLog.logDebug("##VideoAdController##", "current thread name " + Thread.currentThread().getName());
                // The bidder_response timer starts here and stops in onSuccess, so it measures how
                // long resolveAdCode takes to succeed.
                AdTracker.startTimer(controllerId, "bidder_response");
                ad.resolveAdCode(new Ad2.AdCallback() {
                    @Override
                    public void onFailure() {
                        fireOnError(new AdException(AdError2.AD_LOAD_ERROR.toString()));
                    }

                    @Override
                    public void onSuccess(final String adMarkup) {
                        AdTracker.stopTimer(controllerId, "bidder_response");
                        startVastLoad(preload, ad, adMarkup);
                    }
                });
            }
        });
    }

    /**
     * Method to parse downloaded xml and retrieve video file.
     *
     * @param preload  decides to preload or play on full screen
     * @param ad       {@link Ad2} for this controller
     * @param xmlMedia xml data
     */
    private void startVastLoad(final boolean preload, final Ad2 ad, final String xmlMedia) {
        /*If size not valid report error*/
        if (!isSizeValid()) {
            // Checking the size before parsing means an invalid size fails without any parse work.
            reportSizeError();
            return;
        }

        // Parsing is submitted as its own background task, independent of the thread that calls
        // the resolveAdCode callback.
        BackgroundExecutor.submit(new SafeRunnable() {
            @Override
            public void execute() {
                /*Process ad xml markup*/
                VastParser vp = new VastParser();
                try {
                    vastConfig = vp.parseVastXml(xmlMedia, new ArrayList<TrackerUrl>());
                    // A null configuration (no ad with a media file) ends the load in an error.
                    if (null == vastConfig) {
                        DebugLog.logEvent("##VideoAdController##", "vast video configuration null");
                        fireOnError(new AdException("No media file found to play!"));
                        return;
                    }
                } catch (Exception e) {
                    fireOnError(new AdException(e.getMessage(), e.getCause()));
                    return;
                }

                /*Before anything, release any lingering media player*/
                if (null != vastConfig.mediaFile) {
                    MediaPlayerCache.getInstance().releasePlayer(vastConfig.mediaFile.url);
                }
                if (preload) {
                    MediaFile mediaFile = vastConfig.mediaFile;
                    if (null != mediaFile) {
                        // Set before fireOnAdLoaded, as in cacheVideo, so an impression or a
                        // network drop cannot report load again.
                        loadReported.set(true);
                        fireOnAdLoaded();
                    } else {
                        fireOnError(new AdException("No media file found to play!"));
                    }
                } else {
                    // Without preload, the banner is shown at once and onAdLoaded comes later from
                    // BannerListener.onLoaded.
                    showBanner(ad);
                }
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unsubscribes the same eight name and listener pairs that the constructor registered.
        EventBus.getInstance().unsubscribe("event_ad_closed", eventReceiver);
        EventBus.getInstance().unsubscribe("event_ad_error", eventReceiver);
        EventBus.getInstance().unsubscribe("event_ad_clicked", eventReceiver);
        EventBus.getInstance().unsubscribe("event_ad_started", eventReceiver);
        EventBus.getInstance().unsubscribe("event_ad_completed", eventReceiver);
        EventBus.getInstance().unsubscribe("event_ad_impression", eventReceiver);
        EventBus.getInstance().unsubscribe("event_ad_shown", eventReceiver);
        EventBus.getInstance().unsubscribe("network_changed", networkReceiver);
    }

    @Override
    public final void fireLoggingBeacons() {
        DebugLog.logDebug("##VideoAdController##", "fire logging pixels for video");
        // Video beacons add an impression log after the base beacons, so each call fires both.
        // EventReceiver calls this for both shown and impression events.
        super.fireLoggingBeacons();
        super.logImpression();
    }
}
