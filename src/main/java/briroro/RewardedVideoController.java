/*
 * Loads a rewarded video ad on background threads. The ad code is resolved and parsed as VAST, and
 * then either the media file is cached before load is reported, or the video is shown at once as a
 * banner. Starting playback and teardown are left to VideoAdController. Unlike the parent's
 * preload path, loaded is reported only after the video file is in the cache.
 */
package briroro;

import android.content.Context;

import java.util.ArrayList;

public final class RewardedVideoController extends VideoAdController {
    public RewardedVideoController(Context context) {
        super(context);
    }

    @Override
    public final void start() {
        super.start();
    }

    @Override
    public final void load(final boolean preload, final Ad2 banner) {
        // Resolving runs in one background task, and its success callback submits parsing as
        // another, so parsing never runs on the thread that called load.
        BackgroundExecutor.submit(new SafeRunnable() {
            @Override
            public void execute() {
                DebugLog.logDebug("###RewardedVideoAdController", "called internal process");
                banner.resolveAdCode(new Ad2.AdCallback() {
                    @Override
                    public void onFailure() {
                        fireOnError(new AdException(AdError2.AD_LOAD_ERROR.toString()));
                    }

                    @Override
                    public void onSuccess(final String adCode) {
                        BackgroundExecutor.submit(new SafeRunnable() {
                            @Override
                            public void execute() {
                                VastParser vp = new VastParser();
                                try {
                                    // The result goes into the inherited vastConfig field, which
                                    // start() and showBanner read later. A parse that throws
                                    // leaves the previous value untouched, while a null result
                                    // overwrites it.
                                    vastConfig = vp.parseVastXml(adCode, new ArrayList<TrackerUrl>());
                                    // A null configuration (no ad with a media file) ends the load
                                    // in an error.
                                    if (null == vastConfig) {
                                        DebugLog.logEvent("###RewardedVideoAdController", "vast video configuration null");
                                        fireOnError(new AdException("No media file found to play!"));
                                        return;
                                    }
                                } catch (Exception e) {
                                    fireOnError(new AdException(e.getMessage(), e.getCause()));
                                    return;
                                }
                                if (null != vastConfig.mediaFile) {
                                    // Runs before either branch, so both the preload path and the
                                    // banner path begin after releasePlayer has been called for
                                    // this URL.
                                    MediaPlayerCache.getInstance().releasePlayer(vastConfig.mediaFile.url);
                                }
                                if (preload) {
                                    MediaFile mediaFile = vastConfig.mediaFile;
                                    if (null != mediaFile) {
                                        // onAdLoaded waits for cacheVideo, which reports it once
                                        // the file already exists locally or its download
                                        // completes.
                                        cacheVideo(mediaFile.url);
                                    } else {
                                        fireOnError(new AdException("No media file found to play!"));
                                    }
                                } else {
                                    showBanner(banner);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public final void destroy() {
        super.destroy();
    }
}
