/*
 * Runs a full-screen video ad inside an activity. onCreate builds a black layout holding a video
 * view, reads display options from the launching intent, and takes the VAST configuration and
 * macros from a shared object store. It then sets orientation and display mode and starts
 * playback. The other lifecycle callbacks pause, resume and close the view. Events from the view
 * arrive through VideoEventListener, which publishes named ad events on the event bus and closes
 * the video on close, completion or error.
 */
package briroro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import net.almenex.android.base.R;

public final class VideoActivityController implements ActivityCallbacks
{
	/**
	 * Held weakly so the controller does not keep the activity reachable. onStop clears it, after
	 * which closeVideo and the listener's finish calls leave the activity alone.
	 */
	public WeakReference<Activity> activityRef;
	public MNetVideoView videoView;
    public VastData videoConfig;
    public String controllerId;
    public String mediaUrl;
    /**
     * These are only read when the intent carries the matching extra; otherwise they keep the
     * field defaults of false and 0.
     */
    public boolean interstitial;
    public int videoWidth;
    public int videoHeight;
    public boolean landscape;
    
    
    
    
	@Override
	public void onStop()
	{
		if (MnetUtils.isNullOrCleared(activityRef)) {
			return;
		}

		activityRef.clear();
	}

	/**
	 * Flips between landscape and portrait and keeps the view's display mode in step. Any
	 * requested orientation other than landscape, such as unspecified, switches to landscape.
	 */
	public static void toggleOrientation(VideoActivityController controller) {
		if(controller.activityRef.get().getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			controller.activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            controller.videoView.setMode(MNetVideoView.DisplayMode.INTERSTITIAL_PORTRAIT);
		} else {
			controller.activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            controller.videoView.setMode(MNetVideoView.DisplayMode.INTERSTITIAL_LANDSCAPE);
		}
	}


    @Override
    public void onCreate(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // requestWindowFeature must run before setContentView, so the window is configured before
        // the layout is built and attached.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        RelativeLayout rl = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(rlp);
		rl.setBackgroundColor(Color.BLACK);
        
        
        videoView = new MNetVideoView(activity);
		videoView.setId(R.id.__mnet_id_video_view);
        videoView.setListener(new VideoEventListener(this));
        
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(rlp);
        
        
        rl.addView(videoView);
        
        activity.setContentView(rl);

        
        if(activity.getIntent().hasExtra("interstitial_ad")) {
            interstitial = activity.getIntent().getBooleanExtra("interstitial_ad",true);
        }

        if(activity.getIntent().hasExtra("video_width")) {
            videoWidth = activity.getIntent().getIntExtra("video_width",0);
        }
        
        if(activity.getIntent().hasExtra("video_height")) {
        	videoHeight = activity.getIntent().getIntExtra("video_height",0);
        }

        if(activity.getIntent().hasExtra("landscape")) {
            landscape = activity.getIntent().getBooleanExtra("landscape",true);
        }

        if(activity.getIntent().hasExtra("controller_id")) {
            controllerId = activity.getIntent().getStringExtra("controller_id");
        }
        
        
        // The configuration must be in the store under this key before the activity starts.
        // Without it, or without its media file, the activity finishes at once.
        videoConfig = (VastData) ObjectStore.getInstance().take("video_configuration");
        if(videoConfig==null||videoConfig.mediaFile==null) {
            DebugLog.logDebug("##VideoActivityController##", "vast configuration is null!");
            activity.finish();
            return;
        }
        
        mediaUrl = videoConfig.mediaFile.url;
        
        videoView.setVastVideoConfiguration(videoConfig);
        
        VideoMacro macros = (VideoMacro) ObjectStore.getInstance().take("video_macro");
        videoView.setVideoMacro(macros);
        
        // Interstitial mode forces landscape and reports the ad as shown straight away. The other
        // branch prepares the player here and takes its orientation from the landscape extra.
        if(interstitial) {
            videoView.setMode(MNetVideoView.DisplayMode.INTERSTITIAL);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            
            trackEvent("event_ad_shown");
        } else {
        	
            if(landscape) {
            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            	videoView.setMode(MNetVideoView.DisplayMode.INTERSTITIAL_LANDSCAPE);
            } else {
            	videoView.setMode(MNetVideoView.DisplayMode.INTERSTITIAL_PORTRAIT);
            }
        	
        	// A failure while attaching or preparing the player is reported as an error, which
        	// closes the video, and playback does not start.
        	try {
        		videoView.controls.setEndCardVisibility(View.INVISIBLE);
        		videoView.controls.setControllerVisibility(View.VISIBLE);
        		// reuse a cached player for this media when one exists
        		if (MediaPlayerCache.getInstance().hasPlayer(videoView.configuration.mediaFile.url)) {
        			videoView.initMediaPlayer();
        		} else {
        			videoView.initMediaPlayer();
        		}
        	} catch (Exception e) {
        		// The early return also skips reading the skippable extra, so the close button is
        		// left as it was.
        		videoView.reportError(405, e);
        		return;
        	}
        }

        // Skipped only when the configuration was missing or player preparation failed, since both
        // of those paths return early.
        videoView.startNewPlay();

        boolean shouldSkip = activity.getIntent().getBooleanExtra("skippable", false);
        DebugLog.logDebug("##VideoActivityController##", "should skip: " + String.valueOf(shouldSkip));

        // The close button stays visible only when the intent sets skippable to true; a missing
        // extra counts as false.
        if (!shouldSkip) {
            videoView.setCloseButtonVisibility(View.GONE);
        }
        
    }
    
    /**
     * Publishes an event named by type. Its payload is an ad item titled with controllerId, ranked
     * 3 and described by the same type, built afresh on each getPayload call.
     */
    public void trackEvent(final String type) {

        EventBus.getInstance().publish(new EventPayloadProvider() {
            @Override
            public String getEventName() {
                return type;
            }

            @Override
            public Object getPayload() {
                final AdItem.AdItemBuilder adItemBuilder = new AdItem.AdItemBuilder();

                return adItemBuilder.setTitle(controllerId).setRank(3)
                        .setDescription(type).item;
            }
        });

    }

    @Override
    public void onPause()
    {
    	if(videoView!=null) {
    		videoView.stopPositionUpdates();
    	}
    }


    @Override
    public void onResume()
    {
        DebugLog.logDebug("##VideoActivityController##","calling resume on MNetVideoView");
		if(videoView!=null) {
			videoView.resumePlayback();
		}
	}


    @Override
    public void onDestroy() {
    	// The view is told to close first, and then closeVideo releases a cached player for
    	// interstitials and finishes the activity if it is still referenced.
    	videoView.notifyClose();
		closeVideo();
	}
    
    @Override
    public void onConfigurationChanged() {
    	DebugLog.logDebug("##VideoActivityController##","onConfigurationChanged");
    	videoView.surfaceView.setVideoSize(videoHeight, videoWidth);
    }


	public void closeVideo()
	{
		// Only the interstitial path releases the cached player for this media URL here.
		if(interstitial) {
			MediaPlayerCache.getInstance().releasePlayer(mediaUrl);
		}
		
		// Once onStop has cleared the reference, get returns null and nothing is finished.
		Activity activity = activityRef.get();
		if (activity == null) {
			return;
		}

		activity.finish();
	}

    /**
     * Every callback hands an action to the weak holder: onAvailable receives the controller, and
     * each onCleared is empty.
     */
    public final static class VideoEventListener implements MNetVideoView.VideoViewListener {
        public WeakHolder<VideoActivityController> weakController;

        public VideoEventListener(VideoActivityController controller) {
            weakController = new WeakHolder<>(controller);
        }

        @Override
        public void onStart() {
            weakController.withReference(new ActionCallback<VideoActivityController>() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(VideoActivityController controller) {
                    controller.trackEvent("event_ad_started");
                }
            });
        }

        @Override
        public void onClose() {

            weakController.withReference(new ActionCallback<VideoActivityController>() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(VideoActivityController controller) {
                    controller.trackEvent("event_ad_closed");
                    controller.closeVideo();
                }
            });
        }

        @Override
        public void onLoaded() {
            weakController.withReference(new ActionCallback<VideoActivityController>() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(VideoActivityController controller) {
                    controller.trackEvent("event_ad_loaded");
                }
            });
        }

        @Override
        public void onCollapse() {
            DebugLog.logDebug("##VideoActivityController##","got event ad collapsed..");

            weakController.withReference(new ActionCallback<VideoActivityController>() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(VideoActivityController controller) {
                    // In plain interstitial mode a collapse finishes the activity without
                    // publishing an event. In the portrait or landscape modes it only flips
                    // orientation, as expand does.
                    if(controller.videoView.getMode()== MNetVideoView.DisplayMode.INTERSTITIAL) {
                        Activity activity = controller.activityRef.get();
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        toggleOrientation(controller);
                    }
                }
            });
        }

        @Override
        public void onExpand() {
            DebugLog.logDebug("##VideoActivityController##","got event ad expand..");
            weakController.withReference(new ActionCallback<VideoActivityController>() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(VideoActivityController controller) {
                    toggleOrientation(controller);
                }
            });
        }

        @Override
        public void onComplete() {

            DebugLog.logDebug("##VideoActivityController##","got event ad completed..");

            weakController.withReference(new ActionCallback<VideoActivityController>() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(VideoActivityController controller) {
                    // Completion and close each publish their event before closeVideo finishes the
                    // activity.
                    controller.trackEvent("event_ad_completed");
                    controller.closeVideo();
                }
            });
        }

        @Override
        public void onClick() {
            weakController.withReference(new ActionCallback<VideoActivityController>() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(VideoActivityController controller) {
                    controller.trackEvent("event_ad_clicked");
                }
            });
        }

        @Override
        public void onError(final int code, final Throwable throwable) {
            weakController.withReference(new ActionCallback<VideoActivityController>() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(final VideoActivityController controller)
                {
                    // The error payload adds an AdException built from the throwable's message and
                    // the code, on top of the fields trackEvent sets.
                    EventBus.getInstance().publish(new EventPayloadProvider() {
                        @Override
                        public String getEventName() {
                            return  "event_ad_error";
                        }

                        @Override
                        public Object getPayload() {

                            AdItem.AdItemBuilder adItemBuilder = new AdItem.AdItemBuilder();


                            return adItemBuilder.setTitle(controller.controllerId)
                                    .setRank(3)
                                    .setSource(new AdException(throwable.getMessage(), code))
                                    .setDescription("event_ad_error").item;
                        }
                    });


                    controller.closeVideo();

                }
            });
        }

    }
}
