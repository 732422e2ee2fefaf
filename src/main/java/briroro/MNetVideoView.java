/*
 * Plays a VAST video ad inside a RelativeLayout that stacks a video surface under a hand-built
 * control overlay: a loading bar, close and play buttons, and a bottom bar with reload, countdown
 * timer, sound and expand icons. Once setVastVideoConfiguration has supplied a VastData,
 * surfaceCreated binds a player taken from MediaPlayerCache by media URL. A PlayerEventHandler
 * turns that player's status and error codes into visibility checks, a position-polling loop on
 * the shared Handler, tracker pings and VideoViewListener calls. In banner mode, scrolling pauses
 * or resumes playback by on-screen position, and a tap opens the click-through URL and launches a
 * fullscreen activity. ActivityEventHandler reacts to activity pause, resume and destroy events
 * from the EventBus, and both handlers reach the view only through weak references.
 */
package briroro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.almenex.android.base.R;

public final class MNetVideoView extends RelativeLayout implements MediaPlayer.OnVideoSizeChangedListener,
SurfaceHolder.Callback, ControllerListener {
    /**
     * Read once, when the class loads, from the remote key mnet_video_seek_delay. It is the delay
     * passed to postDelayed between position polls, so it is in milliseconds.
     */
    public static final long VIDEO_SEEK_DELAY = RemoteConfig.getInstance().getLong("mnet_video_seek_delay");
    public ActivityEventHandler activityEventHandler;
    /**
     * Keeps banner taps from launching a second fullscreen activity. The surface click listener
     * sets it, and only the activity-resumed branch of ActivityEventHandler clears it again.
     */
    public AtomicBoolean clickInProgress;
    /**
     * Built anew by setVastVideoConfiguration and null until then. The click, tracking, restart
     * and error paths all dereference it, so the configuration must be set before any of them run.
     */
    public VastEventTracker controller;
    public MediaController2 controls;
    public VastData configuration;
    /**
     * Half the height of the visible rectangle. It is measured only when updateVisibility runs
     * with measureVisibleArea true, which is the prepared status, and every later scroll check
     * reuses it.
     */
    public int halfVisibleHeight;
    public Handler handler;
    /**
     * Set once playback has been started through updateVisibility or onResume. onResume uses it to
     * choose between onRestart and startNewPlay, and updateVisibility uses it to pick the argument
     * it passes to play.
     */
    public boolean hasStarted;
    public boolean honourClientOrientation;
    public VideoViewListener listener;
    /**
     * The cached player for the current media URL. It is null until initMediaPlayer, startNewPlay
     * or resumePlayback assigns it, and each of them asks MediaPlayerCache again by URL.
     */
    public VideoPlayer2 mediaPlayer;
    /**
     * Starts as BANNER in the constructor. setMode changes it, and it drives the control layout,
     * the mute choice, tap handling and visibility checks.
     */
    public DisplayMode mode;
    public PlayerEventHandler playerEventHandler;
    /**
     * Scratch buffer that updateVisibility fills on each call instead of allocating a new array on
     * every scroll event.
     */
    public final int[] screenLocation;
    public boolean shouldSkip;
    public String tag;
    public int videoHeight;
    public int videoWidth;
    public int adWidth;
    public int visibleTop;
    /**
     * Reused by getGlobalVisibleRect on each visibility check; holds the on-screen visible part of
     * the view.
     */
    public final Rect visibleRect;
    public VideoSurfaceView surfaceView;
    public int adHeight;

    /**
     * Goes through the byte overload to the char overload, which does all of the setup.
     */
    public MNetVideoView(Context context) {
        this(context, (byte) 0);
    }

    /**
     * The byte argument is ignored; it only forwards to the char overload.
     */
    public MNetVideoView(Context context, byte unusedByte) {
        this(context, (char) 0);
    }

    /**
     * The char argument is ignored. The order below matters: the surface is added first so the
     * controller overlay, added later, is drawn above it.
     */
    public MNetVideoView(Context context, char unusedChar) {
        // Passes null attributes and default style 0, so none of this layout comes from XML.
        super(context, null, 0);
        screenLocation = new int[2];
        visibleRect = new Rect();
        // setLayoutDirection exists from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        // The surface is given MATCH_PARENT size, zero margins and centring; updateLayout later
        // reuses these same params for the overlay.
        surfaceView = new VideoSurfaceView(context);
        activityEventHandler = new ActivityEventHandler(this);
        mode = DisplayMode.BANNER;
        playerEventHandler = new PlayerEventHandler(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.addRule(CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);
        addView(surfaceView);
        clickInProgress = new AtomicBoolean(false);
        // Registering here makes surfaceCreated the point where the player is first bound to the
        // display.
        surfaceView.getHolder().addCallback(this);
        handler = new Handler();
        // A tap opens the click-through URL, pings the click trackers, fires onVideoClick and
        // notifies the listener in every mode. Only in banner mode does it also fire expand and
        // open fullscreen.
        surfaceView.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                handleVideoClick(MNetVideoView.this);
                VastEventTracker tracker = getController(MNetVideoView.this);
                tracker.sendUrls(tracker.vastData.clickTrackers);
                tracker.fireVideoEvent("onVideoClick");
                notifyClick(MNetVideoView.this);
                if (getCurrentMode(MNetVideoView.this) == DisplayMode.BANNER) {
                    // Returns early while a fullscreen launch is still marked in progress, so
                    // repeated taps fire expand and open the activity only once until the flag is
                    // cleared.
                    if (getClickInProgress(MNetVideoView.this).get())
                        return;
                    getClickInProgress(MNetVideoView.this).set(true);
                    getController(MNetVideoView.this).fireExpand();
                    launchFullscreen(MNetVideoView.this);
                }
            }
        });
        // The controller's views are created here and stored straight into the holder's
        // MediaController2. The overlay holds the loading bar, the close button, the centred play
        // button and the bottom bar.
        MediaController2.ControllerHolder controllerHolder = new MediaController2.ControllerHolder(getContext());
        MediaController2 newControls = controllerHolder.controller;
        newControls.listener = this;
        newControls.controllerLayout = new RelativeLayout(newControls.context);
        RelativeLayout.LayoutParams controllerParams = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        newControls.controllerLayout.setLayoutParams(controllerParams);
        newControls.loadingBar = new ProgressBar(newControls.context);
        newControls.loadingBar.setId(R.id.__mnet_id_progressbar);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        newControls.loadingBar.setLayoutParams(loadingParams);
        // INVISIBLE, not GONE, so the loading bar keeps its space while hidden.
        newControls.loadingBar.setVisibility(INVISIBLE);
        newControls.controllerLayout.addView(newControls.loadingBar);
        // Stored as centerButton but given the close id and the close icon. setCenterVisibility
        // and the close listener from setMode both act on it.
        newControls.centerButton = new ImageView(newControls.context);
        newControls.centerButton.setId(R.id.__mnet_id_close);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
        DisplayUtils.dpToPx(newControls.context, 32), DisplayUtils.dpToPx(newControls.context, 32));
        // ALIGN_PARENT_END is only available from API 17, so ALIGN_PARENT_RIGHT covers older versions.
        closeParams.addRule(ALIGN_PARENT_TOP);
        if (Build.VERSION.SDK_INT >= 17) {
            closeParams.addRule(ALIGN_PARENT_END);
        }
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        newControls.centerButton.setLayoutParams(closeParams);
        MediaController2.setIconFromAsset(newControls.centerButton, "__mnet_ic_close");
        newControls.controllerLayout.addView(newControls.centerButton);
        // Shows the play icon and shares replayClickListener with reloadIcon, so tapping either
        // one runs the same handler.
        newControls.endCardView = new ImageView(newControls.context);
        newControls.endCardView.setId(R.id.__ment_id_play_pause);
        RelativeLayout.LayoutParams playPauseParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playPauseParams.addRule(CENTER_IN_PARENT);
        newControls.endCardView.setLayoutParams(playPauseParams);
        MediaController2.setIconFromAsset(newControls.endCardView, "__mnet_ic_play");
        newControls.endCardView.setOnClickListener(newControls.replayClickListener);
        newControls.controllerLayout.addView(newControls.endCardView);
        // The bottom bar holds reload on the left, the timer with its countdown text, and the
        // sound and expand icons on the right. It starts INVISIBLE and becomes
        // controls.controllerView.
        RelativeLayout bottomBar = new RelativeLayout(newControls.context);
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBarParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomBarParams.addRule(ALIGN_PARENT_LEFT);
        // Both LEFT and START rules are added, so older APIs without START still align the bar to
        // the left edge.
        if (Build.VERSION.SDK_INT >= 17) {
            bottomBarParams.addRule(ALIGN_PARENT_START);
        }
        bottomBar.setLayoutParams(bottomBarParams);
        bottomBar.setGravity(15);
        bottomBar.setBackgroundColor(Color.BLACK);
        // The 8 dp padding is converted to pixels for the device density before it is applied on
        // all four sides.
        int padding = DisplayUtils.dpToPx(newControls.context, 8);
        bottomBar.setPadding(padding, padding, padding, padding);
        newControls.reloadIcon = new ImageView(newControls.context);
        newControls.reloadIcon.setId(R.id.__mnet_id_reload);
        newControls.reloadIcon.setOnClickListener(newControls.replayClickListener);
        newControls.reloadIcon.setVisibility(GONE);
        RelativeLayout.LayoutParams reloadParams = new RelativeLayout.LayoutParams(
        DisplayUtils.dpToPx(newControls.context, 32), DisplayUtils.dpToPx(newControls.context, 32));
        reloadParams.addRule(ALIGN_PARENT_TOP);
        reloadParams.addRule(ALIGN_PARENT_LEFT);
        if (Build.VERSION.SDK_INT >= 17) {
            reloadParams.addRule(ALIGN_PARENT_START);
        }
        newControls.reloadIcon.setLayoutParams(reloadParams);
        newControls.reloadIcon.setVisibility(GONE);
        newControls.reloadIcon.setBackground(null);
        MediaController2.setIconFromAsset(newControls.reloadIcon, "__mnet_ic_reload");
        bottomBar.addView(newControls.reloadIcon);
        RelativeLayout timerLayout = new RelativeLayout(newControls.context);
        timerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timerLayout.setGravity(15);
        // progressView is also the tap target that binds the player; its click listener is set at
        // the end of this constructor.
        newControls.progressView = new CircularProgressView(newControls.context);
        newControls.progressView.setId(R.id.__mnet_id_timer);
        RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(
        DisplayUtils.dpToPx(newControls.context, 32), DisplayUtils.dpToPx(newControls.context, 32));
        newControls.progressView.setLayoutParams(timerParams);
        timerLayout.addView(newControls.progressView);
        newControls.countdownText = new TextView(newControls.context);
        newControls.countdownText.setId(R.id.__ment_id_seconds_remaining);
        RelativeLayout.LayoutParams secondsParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondsParams.addRule(CENTER_IN_PARENT);
        newControls.countdownText.setLayoutParams(secondsParams);
        newControls.countdownText.setTextColor(Color.WHITE);
        newControls.countdownText.setTextSize(12.0F);
        timerLayout.addView(newControls.countdownText);
        bottomBar.addView(timerLayout);
        LinearLayout rightButtons = new LinearLayout(newControls.context);
        RelativeLayout.LayoutParams rightButtonsParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightButtonsParams.addRule(ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= 17) {
            rightButtonsParams.addRule(ALIGN_PARENT_END);
        }
        rightButtonsParams.addRule(ALIGN_PARENT_TOP);
        rightButtons.setLayoutParams(rightButtonsParams);
        rightButtons.setOrientation(LinearLayout.HORIZONTAL);
        // Starts with the mute icon. updateMuteIcon later swaps it to match isMuted.
        newControls.soundIcon = new ImageView(newControls.context);
        newControls.soundIcon.setId(R.id.__mnet_id_mute_unmute);
        newControls.soundIcon.setOnClickListener(newControls.soundClickListener);
        RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams(
        DisplayUtils.dpToPx(newControls.context, 32), DisplayUtils.dpToPx(newControls.context, 32));
        soundParams.setMargins(0, 0, DisplayUtils.dpToPx(newControls.context, 8), 0);
        newControls.soundIcon.setLayoutParams(soundParams);
        MediaController2.setIconFromAsset(newControls.soundIcon, "__mnet_ic_mute");
        rightButtons.addView(newControls.soundIcon);
        // This click listener is replaced by the one that setMode installs on expandIcon.
        newControls.expandIcon = new ImageView(newControls.context);
        newControls.expandIcon.setId(R.id.__mnet_id_bottom_fullscreen);
        newControls.expandIcon.setOnClickListener(newControls.expandClickListener);
        RelativeLayout.LayoutParams expandParams = new RelativeLayout.LayoutParams(
        DisplayUtils.dpToPx(newControls.context, 32), DisplayUtils.dpToPx(newControls.context, 32));
        expandParams.setMargins(0, 0, DisplayUtils.dpToPx(newControls.context, 8), 0);
        newControls.expandIcon.setLayoutParams(expandParams);
        newControls.expandIcon.setBackground(null);
        MediaController2.setIconFromAsset(newControls.expandIcon, "__mnet_ic_xpand");
        rightButtons.addView(newControls.expandIcon);
        bottomBar.addView(rightButtons);
        bottomBar.setVisibility(INVISIBLE);
        newControls.controllerView = bottomBar;
        newControls.controllerLayout.addView(newControls.controllerView);
        this.controls = controllerHolder.controller;
        // mode is always BANNER at this point, so only the remote mnet_video_auto_play flag picks
        // the branch. When it is false the end card shows and the bar hides; when it is true the
        // end card hides and the bar shows.
        DisplayMode currentMode = this.mode;
        if (currentMode != DisplayMode.INTERSTITIAL &&
        currentMode != DisplayMode.INTERSTITIAL_LANDSCAPE &&
        currentMode != DisplayMode.INTERSTITIAL_PORTRAIT &&
        !RemoteConfig.getInstance().getBoolean("mnet_video_auto_play")) {
            this.controls.setEndCardVisibility(View.VISIBLE);
            this.controls.setControllerVisibility(View.INVISIBLE);
        } else {
            this.controls.setEndCardVisibility(View.GONE);
            this.controls.setControllerVisibility(View.VISIBLE);
        }
        this.controls.controllerLayout.setVisibility(View.VISIBLE);
        // updateLayout reads surfaceView's layout params and writes controls.controllerLayout, so
        // it needs both the added surface and the assigned controls.
        updateLayout();
        addView(this.controls.controllerLayout);
        // Tapping the timer shows the loading bar and binds the player. An IOException, or a
        // configuration that is still unset, is only logged.
        controls.progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getControls(MNetVideoView.this).setLoadingVisibility(View.VISIBLE);

                try {
                    initPlayerFromView(MNetVideoView.this);
                } catch (Exception e) {
                    DebugLog.logThrowable("##MNetVideoView", "", e);
                }

            }
        });
        // Always true here, because mode was set to BANNER above. Each scroll in the view tree
        // re-runs the visibility check without remeasuring, so it reuses the last
        // halfVisibleHeight.
        if (mode == DisplayMode.BANNER) {
            getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public final void onScrollChanged() {
                    updateVisibility(MNetVideoView.this, false);
                }
            });
        }
    }

    /**
     * These static accessors let the anonymous and nested classes in this class reach the view's
     * fields and private methods.
     */
    public static VastEventTracker getController(MNetVideoView view) {
        return view.controller;
    }

    /**
     * IntentResolver turns the URL into an Intent, which is started from this view's context.
     */
    private void openUrl(String url) {
        Intent intent = (new IntentResolver(this.getContext())).resolve(url);
        // A context that may not be an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getContext().startActivity(intent);
    }

    public static void reportErrorTo(MNetVideoView view, int code, Throwable throwable) {
        view.reportError(code, throwable);
    }

    public static void openClickUrl(MNetVideoView view, String url) {
        view.openUrl(url);
    }

    /**
     * Decides whether playback runs or pauses from where the view sits on screen. A null player
     * makes it a no-op.
     */
    public static void updateVisibility(MNetVideoView view, boolean measureVisibleArea) {
        VideoPlayer2 player = view.mediaPlayer;
        if (player == null) {
            return;
        }
        // Plain INTERSTITIAL skips the position check and always plays, and marks playback as
        // started.
        if (view.mode == DisplayMode.INTERSTITIAL) {
            view.hasStarted = true;
            player.play(true);
            return;
        }
        // getGlobalVisibleRect returns false when no part of the view is on screen, which leads to
        // the pause branch below.
        boolean isVisible = view.getGlobalVisibleRect(view.visibleRect);
        view.getLocationOnScreen(view.screenLocation);
        if (measureVisibleArea) {
            Rect rect = view.visibleRect;
            int bottom = rect.bottom;
            int top = rect.top;
            // Example: a visible rectangle from top 1700 to bottom 1900 gives halfVisibleHeight
            // 100 and visibleTop 1700.
            view.halfVisibleHeight = (bottom - top) / 2;
            view.visibleTop = top;
        }
        try {
            if (isVisible) {
                // Pauses when the visible top sits in the bottom band of the screen that is
                // halfVisibleHeight tall. Example: with screen height 1920 and halfVisibleHeight
                // 100, a top of 1850 pauses, because 1820 < 1850, while a top of 1700 plays.
                if (DisplayUtils.getScreenHeight() - view.halfVisibleHeight < view.visibleRect.top)
                    player.pause();
                else if (MediaPlayerCache.getInstance().hasPlayer(view.configuration.mediaFile.url))
                    if (view.hasStarted) {
                        player.play(true);
                    } else {
                        player.play(false);
                        view.hasStarted = true;
                    }
            } else {
                player.pause();
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Starts the SDK's fullscreen activity for this ad, passing the video size, the orientation
     * flag and the skippable flag as extras.
     */
    private void launchFullscreenActivity(boolean landscape) {
        // The VastData goes through ObjectStore under video_configuration rather than as an extra,
        // so the receiving activity must read that key.
        ObjectStore.getInstance().put("video_configuration", configuration);
        // SdkConfig supplies the activity class. FLAG_ACTIVITY_NEW_TASK lets a context that is not
        // an Activity start it.
        Intent intent = new Intent(getContext(), SdkConfig.getSdkInfo().getMNetActivity());
        intent.putExtra("video_height", videoHeight);
        intent.putExtra("video_width", videoWidth);
        intent.putExtra("landscape", landscape);
        intent.putExtra("activity_type", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("skippable", shouldSkip);
        getContext().startActivity(intent);
    }

    public static VastData getConfiguration(MNetVideoView view) {
        return view.configuration;
    }

    public static Handler getHandler(MNetVideoView view) {
        return view.handler;
    }

    /**
     * Each notify helper does nothing when no listener is set, which is always the case after
     * destroyView.
     */
    public static void notifyComplete(MNetVideoView view) {
        VideoViewListener videoListener = view.listener;
        if (videoListener == null) {
            return;
        }
        videoListener.onComplete();
    }

    public static void notifyStart(MNetVideoView view) {
        VideoViewListener videoListener = view.listener;
        if (videoListener == null) {
            return;
        }
        videoListener.onStart();
    }

    public static void notifyLoaded(MNetVideoView view) {
        VideoViewListener videoListener = view.listener;
        if (videoListener == null) {
            return;
        }
        videoListener.onLoaded();
    }

    /**
     * Applies the mode-based mute rule from muteMediaPlayer, not an unconditional mute.
     */
    public static void muteOnPrepare(MNetVideoView view) {
        view.muteMediaPlayer();
    }

    /**
     * Assumes the parent is a FrameLayout whose context is an Activity. Any failure, such as a
     * detached view or a different parent or context type, returns null.
     */
    private Activity getActivity() {
        try {
            return (Activity)((FrameLayout)this.getParent()).getContext();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does nothing when the configuration is unset, the click-through list is empty, or the first
     * URL is null or empty.
     */
    public static void handleVideoClick(final MNetVideoView view) {
        VastData config = view.configuration;
        if (config != null) {
            if (config.clickThroughUrls.size() == 0)
                return;
            // Only the first click-through URL is used; any further entries are ignored.
            String clickUrl = view.configuration.clickThroughUrls.get(0);
            if (StringUtils.isNullOrEmpty(clickUrl))
                return;
            // When BrowserLauncher is supported it opens the URI against the resolved activity,
            // which may be null, and its callback hands the URI to openUrl. Otherwise openUrl runs
            // directly.
            if (BrowserLauncher.isSupported()) {
                BrowserLauncher.openUri(view.getActivity(), Uri.parse(clickUrl), new UriCallback() {
                    @Override
                    public final void onUri(Context context, Uri uri) {
                        openClickUrl(view, uri.toString());
                    }

                });
            } else {
                view.openUrl(clickUrl);
            }
        }
    }

    public static void notifyClick(MNetVideoView view) {
        VideoViewListener videoListener = view.listener;
        if (videoListener == null) {
            return;
        }
        videoListener.onClick();
    }

    public static DisplayMode getCurrentMode(MNetVideoView view) {
        return view.mode;
    }

    public static AtomicBoolean getClickInProgress(MNetVideoView view) {
        return view.clickInProgress;
    }

    /**
     * The tap path passes landscape false, while the expand-icon path through onEnterFullScreen
     * passes true.
     */
    public static void launchFullscreen(MNetVideoView view) {
        view.launchFullscreenActivity(false);
    }

    public static MediaController2 getControls(MNetVideoView view) {
        return view.controls;
    }

    /**
     * Lets the timer click listener and the resume runnable call the private setup; it throws
     * IOException when the cache cannot supply a player.
     */
    public static void initPlayerFromView(MNetVideoView view) throws IOException {
        view.initMediaPlayer();
    }

    public static VideoPlayer2 getPlayer(MNetVideoView view) {
        return view.mediaPlayer;
    }

    public static long getSeekDelay() {
        return VIDEO_SEEK_DELAY;
    }

    public static void notifyExpand(MNetVideoView view) {
        VideoViewListener videoListener = view.listener;
        if (videoListener == null) {
            return;
        }
        videoListener.onExpand();
    }

    /**
     * Gives the overlay the surface's own layout params object after forcing zero margins and
     * centring, so the overlay matches the surface's MATCH_PARENT size.
     */
    private void updateLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.addRule(CENTER_IN_PARENT);
        controls.controllerLayout.setLayoutParams(layoutParams);
        // invalidate requests a redraw so the new params take effect on screen.
        controls.controllerLayout.invalidate();
    }

    /**
     * Reaches the private notifyCollapse for the expand-icon listener; it only notifies and fires
     * no trackers.
     */
    public static void collapseView(MNetVideoView view) {
        view.notifyCollapse();
    }

    public static Activity getActivityFromView(MNetVideoView view) {
        return view.getActivity();
    }

    /**
     * With no player yet it only refreshes the icon. Otherwise banner mode mutes, the three
     * interstitial modes unmute, and the icon is then refreshed from isMuted.
     */
    private void muteMediaPlayer() {
        DebugLog.logDebug("##MNetVideoView", "muting media player");
        VideoPlayer2 player = mediaPlayer;
        if (player == null) {
            updateMuteIcon();
        } else {
            DisplayMode currentMode = mode;
            if (currentMode != DisplayMode.INTERSTITIAL && currentMode != DisplayMode.INTERSTITIAL_LANDSCAPE && currentMode != DisplayMode.INTERSTITIAL_PORTRAIT) {
                player.mute();
            } else {
                mediaPlayer.unmute();
            }

            updateMuteIcon();
        }
    }

    /**
     * Picks the mute icon when isMuted is true and the sound icon otherwise. Because isMuted falls
     * back to true on failure, errors show the mute icon.
     */
    private void updateMuteIcon() {
        MediaController2 currentControls = controls;
        boolean muted = isMuted();
        String iconName;
        if (muted) {
            iconName = "__mnet_ic_mute";
        } else {
            iconName = "__mnet_ic_sound";
        }
        MediaController2.setIconFromAsset(currentControls.soundIcon, iconName);
    }

    /**
     * Unsubscribes from the event bus, drops the listener so later notify calls do nothing, and
     * cancels every pending runnable, including the position loop and any queued resume setup. The
     * cached player is not released here.
     */
    public static void destroyView(MNetVideoView view) {
        DebugLog.logDebug("##MNetVideoView", "destroying Video view!");
        view.unregisterActivityEvents();
        view.listener = null;
        view.handler.removeCallbacksAndMessages(null);
    }

    private void notifyCollapse() {
        VideoViewListener videoListener = listener;
        if (videoListener == null) {
            return;
        }
        videoListener.onCollapse();
    }

    /**
     * Rebinds the player, subscribes to activity events again and pings the rewind trackers. Any
     * failure, including a missing tracker or configuration, is only logged.
     */
    @Override
    public final void onRestart() {
        try {
            controls.setExpandIconVisibility(true);
            initMediaPlayer();
            // Subscribing again is needed because the completion status unsubscribes the view from
            // activity events.
            registerActivityEvents();
            VastEventTracker tracker = controller;
            VastData vastData = tracker.vastData;
            // Collects the rewind tracker URLs into a list, because sendUrls takes plain URL
            // strings rather than TrackingEvent objects.
            List<String> urls = new ArrayList<>();

            for (TrackingEvent trackingEvent : vastData.rewindTrackers) {
                urls.add(trackingEvent.url);
            }

            tracker.sendUrls(urls);
            tracker.fireVideoEvent("onRestart");
        } catch (Exception e) {
            DebugLog.logThrowable("##MNetVideoView", "", e);
        }

    }

    /**
     * A no-op when no listener is set; the code and throwable pass through unchanged.
     */
    public final void reportError(int code, Throwable throwable) {
        VideoViewListener videoListener = listener;
        if (videoListener == null) {
            return;
        }
        videoListener.onError(code, throwable);
    }

    /**
     * Chooses between a restart, a fresh play and a plain resume by where the player currently
     * stands.
     */
    @Override
    public final void onResume() {
        int currentPosition;
        try {
            // An IllegalStateException while reading the position is treated as position -1, which
            // takes the restart-or-new branch.
            currentPosition = mediaPlayer.mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            DebugLog.logThrowable("##MNetVideoView", "Error in getting current position ", e);
            currentPosition = -1;
        }

        // Example: a position of 0 or -1 restarts when playback had already started, and otherwise
        // calls startNewPlay. A position of 12000 ms only pings the resume trackers and fires
        // onResume.
        if (currentPosition <= 0) {
            if (hasStarted) {
                onRestart();
                controls.setControllerVisibility(View.VISIBLE);
            } else {
                startNewPlay();
            }
        } else {
            VastEventTracker tracker = controller;
            VastData vastData = tracker.vastData;
            List<String> urls = new ArrayList<>();

            for (TrackingEvent trackingEvent : vastData.resumeTrackers) {
                urls.add(trackingEvent.url);
            }

            tracker.sendUrls(urls);
            tracker.fireVideoEvent("onResume");
        }

        // Set on every path, so a second resume at position zero goes to onRestart rather than
        // startNewPlay.
        hasStarted = true;
    }

    @Override
    public final void onEnterFullScreen() {
        DebugLog.logDebug("##MNetVideoView", "onEnterFullScreen");
        controller.fireExpand();
        if (mode != DisplayMode.BANNER) {
            StringBuilder message = new StringBuilder();
            message.append("returning mCurrentMode != Mode.BANNER current mode = ");
            message.append(mode);
            DebugLog.logDebug("##MNetVideoView", message.toString());
        } else {
            launchFullscreenActivity(true);
        }
    }

    @Override
    public final void onCollapse() {
        DebugLog.logDebug("##MNetVideoView", "Collapse action received...");
        VastEventTracker tracker = controller;
        VastData vastData = tracker.vastData;
        List<String> urls = new ArrayList<>();

        for (TrackingEvent trackingEvent : vastData.collapseTrackers) {
            urls.add(trackingEvent.url);
        }

        tracker.sendUrls(urls);
        tracker.fireVideoEvent("onCollapse");
        handler.removeCallbacksAndMessages(null);
        notifyCollapse();
    }

    @Override
    public final void onMute() {
        DebugLog.logDebug("##MNetVideoView", "called onMute");
        VastEventTracker tracker = controller;
        VastData vastData = tracker.vastData;
        List<String> urls = new ArrayList<>();

        for (TrackingEvent trackingEvent : vastData.muteTrackers) {
            urls.add(trackingEvent.url);
        }

        tracker.sendUrls(urls);
        tracker.fireVideoEvent("onMuteClick");
        mediaPlayer.mute();
    }

    @Override
    public final void onUnmute() {
        DebugLog.logDebug("##MNetVideoView", "called onUnMute");
        VastEventTracker tracker = controller;
        VastData vastData = tracker.vastData;
        ArrayList<String> urls = new ArrayList<>();

        for (TrackingEvent trackingEvent : vastData.unmuteTrackers) {
            urls.add(trackingEvent.url);
        }

        tracker.sendUrls(urls);
        tracker.fireVideoEvent("onUnMuteClick");
        mediaPlayer.unmute();
    }

    @Override
    public final boolean isMuted() {
        try {
            return MediaPlayerCache.getInstance().getOrCreatePlayer(
            getContext(), configuration.mediaFile.url
            ).muted;
        } catch (IOException | NullPointerException e) {
            DebugLog.logEvent("##MNetVideoView", "Error while checking if the media player is mute " + e.getMessage());
            return true;
        }
    }

    public final DisplayMode getMode() {
        return mode;
    }

    @Override
    public final String getTag() {
        return tag;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    /**
     * One handler serves all four events, and these names must match the strings that
     * ActivityEventHandler switches on. unregisterActivityEvents removes exactly the same four
     * subscriptions.
     */
    public final void registerActivityEvents() {
        EventBus.getInstance().subscribe("event_activity_created", activityEventHandler);
        EventBus.getInstance().subscribe("event_activity_resumed", activityEventHandler);
        EventBus.getInstance().subscribe("event_activity_paused", activityEventHandler);
        EventBus.getInstance().subscribe("event_activity_destroyed", activityEventHandler);
    }

    public final void unregisterActivityEvents() {
        EventBus.getInstance().unsubscribe("event_activity_created", activityEventHandler);
        EventBus.getInstance().unsubscribe("event_activity_resumed", activityEventHandler);
        EventBus.getInstance().unsubscribe("event_activity_paused", activityEventHandler);
        EventBus.getInstance().unsubscribe("event_activity_destroyed", activityEventHandler);
    }

    @Override
    public final boolean isAttachedToWindow() {
        DebugLog.logDebug("##MNetVideoView", "isAttachedToWindow");
        return super.isAttachedToWindow();
    }

    /**
     * Used by onResume for a first play. It fetches the cached player, sizes the surface, plays
     * and swaps the end card for the controller bar.
     */
    public final void startNewPlay() {
        try {
            DebugLog.logDebug("##MNetVideoView", "called onNewPlay!!!");
            mediaPlayer = MediaPlayerCache.getInstance().getOrCreatePlayer(getContext(), configuration.mediaFile.url);
            mediaPlayer.setVideoSizeListener(this);
            // The surface gets the player's current video height and width, in that argument
            // order.
            surfaceView.setVideoSize(mediaPlayer.mediaPlayer.getVideoHeight(), mediaPlayer.mediaPlayer.getVideoWidth());
            mediaPlayer.play(true);
            controls.setControllerVisibility(View.VISIBLE);
            controls.setEndCardVisibility(View.INVISIBLE);
            // Runs after play, so the final audio state follows the mode rule: banner muted,
            // interstitial unmuted.
            muteMediaPlayer();
        } catch (Exception e) {
            DebugLog.logThrowable("##MNetVideoView", "", e);
        }
    }

    /**
     * Called by the close button listener from setMode and by the completion status; does nothing
     * without a listener.
     */
    public final void notifyClose() {
        DebugLog.logDebug("##MNetVideoView", "onClose()");
        VideoViewListener videoListener = listener;
        if (videoListener == null) {
            return;
        }
        videoListener.onClose();
    }

    /**
     * Needs a configuration, and it binds the display to the surface holder, so it runs from
     * surfaceCreated or after the surface exists. It may run many times; each run refetches the
     * player by URL.
     */
    public final void initMediaPlayer() throws IOException {
        String mediaUrl = configuration.mediaFile.url;
        // Hides the reload icon before binding, which undoes the reload state left by completion
        // or by a resume that found no cached player.
        controls.setReloadVisibility(View.INVISIBLE);
        updateMuteIcon();
        mediaPlayer = MediaPlayerCache.getInstance().getOrCreatePlayer(getContext(), mediaUrl);
        VideoPlayer2 player = mediaPlayer;
        PlayerEventHandler eventHandler = playerEventHandler;
        // The list is created on first use. The handler is added once, however often this runs,
        // as stopPositionUpdates removes one matching entry per call.
        if (player.listeners == null) {
            player.listeners = new ArrayList<>();
        }

        if (!player.listeners.contains(eventHandler)) {
            player.listeners.add(eventHandler);
        }
        // Registers the size listener so onVideoSizeChanged can resize the surface when the player
        // reports new dimensions.
        mediaPlayer.setVideoSizeListener(this);
        SurfaceHolder holder = surfaceView.getHolder();
        // Points the underlying MediaPlayer at this view's surface, so a cached player shared by
        // URL draws here from now on.
        mediaPlayer.mediaPlayer.setDisplay(holder);
    }

    /**
     * Clearing the handler first keeps a single polling loop alive. The runnable reposts itself
     * every VIDEO_SEEK_DELAY milliseconds, even when no cached player exists, until callbacks are
     * removed from outside it or reading the player fails.
     */
    public final void startPositionUpdates() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new SafeRunnable() {
            @Override
            public final void execute() {
                if (MediaPlayerCache.getInstance().hasPlayer(getConfiguration(MNetVideoView.this).mediaFile.url)) {
                    try {
                        // Position and duration come from MediaPlayer in milliseconds.
                        // trackProgress gets them as position then duration, while the
                        // controller's updateProgress gets duration first and position second.
                        long position = (long)getPlayer(MNetVideoView.this).mediaPlayer.getCurrentPosition();
                        VastEventTracker tracker = controller;
                        long duration = (long)mediaPlayer.mediaPlayer.getDuration();
                        tracker.duration = position;
                        tracker.trackProgress(position, duration);
                        getControls(MNetVideoView.this).updateProgress(
                        getPlayer(MNetVideoView.this).mediaPlayer.getDuration(),
                        getPlayer(MNetVideoView.this).mediaPlayer.getCurrentPosition());
                    } catch (Exception e) {
                        getHandler(MNetVideoView.this).removeCallbacksAndMessages(null);
                        return;
                    }
                }

                // Reposting at the end, rather than posting once, is what keeps the loop running.
                getHandler(MNetVideoView.this).postDelayed(this, getSeekDelay());

            }
        });
    }

    /**
     * Stops the poll loop, pauses the player, then removes the first playerEventHandler entry so
     * player status stops reaching this view. Because pause runs first, an exception there skips
     * the removal, and every exception is swallowed.
     */
    public final void stopPositionUpdates() {
        try {
            handler.removeCallbacksAndMessages(null);
            mediaPlayer.pause();
            DebugLog.logDebug("##MNetVideoView", "removing mnet mediaplayer listener");
            VideoPlayer2 player = mediaPlayer;
            PlayerEventHandler eventHandler = playerEventHandler;

            Iterator<MediaPlayerCache.PlayerListener> iterator = player.listeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == eventHandler) {
                    iterator.remove();
                    return;
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the position loop before fetching and playing the player. A failure while fetching or
     * playing is logged, but the loop it already started keeps running.
     */
    public final void resumePlayback() {
        DebugLog.logDebug("##MNetVideoView", "resume called on MNetVideoView");
        startPositionUpdates();

        try {
            mediaPlayer = MediaPlayerCache.getInstance().getOrCreatePlayer(getContext(), configuration.mediaFile.url);
            DebugLog.logDebug("##MNetVideoView", "Starting media player!!");
            mediaPlayer.play(true);
            mediaPlayer.mediaPlayer.getCurrentPosition();
            // onUnmute pings the unmute trackers and unmutes. In the resume path,
            // ActivityEventHandler then calls muteOnPrepare, which mutes again in banner mode.
            onUnmute();
        } catch (Exception e) {
            DebugLog.logThrowable("##MNetVideoView", "error while starting media player", e);
        }

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.logDebug("##MNetVideoView", "onAttachedToWindow");
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        videoHeight = player.getVideoHeight();
        videoWidth = player.getVideoWidth();
        StringBuilder message = new StringBuilder();
        message.append("onVideoSizeChanged width : ");
        message.append(videoWidth);
        message.append(" - height : ");
        message.append(videoHeight);
        DebugLog.logDebug("##MNetVideoView", message.toString());
        // The surface is resized only when both sides are positive. Example: a 0x0 report updates
        // the fields but leaves the surface alone, while 1280x720 calls setVideoSize(720, 1280).
        int currentHeight = videoHeight;
        if (currentHeight > 0) {
            int currentWidth = videoWidth;
            if (currentWidth > 0) {
                surfaceView.setVideoSize(currentHeight, currentWidth);
            }
        }
    }

    /**
     * Routes to setCenterVisibility, which acts on the close-icon button built in the constructor.
     */
    public final void setCloseButtonVisibility(int visibility) {
        controls.setCenterVisibility(visibility);
    }

    public final void setHonourClientOrientation(boolean honour) {
        honourClientOrientation = honour;
    }

    public final void setListener(VideoViewListener videoListener) {
        listener = videoListener;
    }

    /**
     * Toggles the whole overlay, including the loading bar, buttons and bottom bar.
     */
    public final void setMediaControllerVisibility(int visibility) {
        controls.controllerLayout.setVisibility(visibility);
    }

    /**
     * Stores the mode first, then, once controls exist, updates the layout, sets the controls,
     * mute and click listeners for that mode. Each call replaces both click listeners.
     */
    public final void setMode(DisplayMode newMode) {
        mode = newMode;
        if (controls != null) {
            updateLayout();
            // LANDSCAPE: close hidden, expanded, expand icon shown. PORTRAIT and BANNER: close
            // hidden, not expanded, expand icon shown. INTERSTITIAL: close shown, expanded, expand
            // icon hidden.
            switch (mode) {
                case INTERSTITIAL_LANDSCAPE:
                    controls.setCenterVisibility(View.GONE);
                    controls.setExpanded(true);
                    controls.setExpandIconVisibility(true);
                    break;
                case INTERSTITIAL_PORTRAIT:
                case BANNER:
                    controls.setCenterVisibility(View.GONE);
                    controls.setExpanded(false);
                    controls.setExpandIconVisibility(true);
                    break;
                case INTERSTITIAL:
                    controls.setCenterVisibility(View.VISIBLE);
                    controls.setExpanded(true);
                    controls.setExpandIconVisibility(false);
                    break;
                default:
                    break;
            }
            muteMediaPlayer();
            setMediaControllerVisibility(View.VISIBLE);
            // The expand icon toggles on the controller's displayMode. FIRST enters fullscreen,
            // notifies expand and stores SECOND; any other value collapses, notifies collapse and
            // stores FIRST. toggleExpand runs after the new value is stored.
            controls.expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int nextMode;
                    if (getControls(MNetVideoView.this).displayMode == MediaController2.ControllerMode.FIRST) {
                        onEnterFullScreen();
                        notifyExpand(MNetVideoView.this);
                        nextMode = MediaController2.ControllerMode.SECOND;
                    } else {
                        onCollapse();
                        collapseView(MNetVideoView.this);
                        nextMode = MediaController2.ControllerMode.FIRST;
                    }
                    getControls(MNetVideoView.this).displayMode = nextMode;
                    getControls(MNetVideoView.this).toggleExpand();
                }
            });
            // The close button sends the configuration's close trackers through the tracker, then
            // notifies the listener's onClose.
            controls.centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    controller.sendUrls(VastData.urls(configuration.closeTrackers));
                    notifyClose();
                }
            });
        }
    }

    public final void setShouldSkip(boolean skippable) {
        shouldSkip = skippable;
    }

    /**
     * Forwards the tag to the controller as mediaTag when controls already exist, which is true
     * after construction.
     */
    public final void setTag(String newTag) {
        tag = newTag;
        if (controls != null)
            controls.mediaTag = newTag;
    }

    /**
     * Replaces the tracker along with the data, so tracker state, including any macro from
     * setVideoMacro, must be set again after this call.
     */
    public final void setVastVideoConfiguration(VastData vastData) {
        configuration = vastData;
        controller = new VastEventTracker(configuration);
    }

    /**
     * Needs setVastVideoConfiguration first; before that the tracker is null.
     */
    public final void setVideoMacro(VideoMacro macro) {
        controller.adInfo = macro;
    }

    /**
     * Size changes need no work here; surface sizing follows video size reports in
     * onVideoSizeChanged.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            initMediaPlayer();
        } catch (Exception e) {
            DebugLog.logThrowable("##MNetVideoView", "error while initializing media player ", e);
            controller.fireError(400);
            MediaPlayerCache.getInstance().releasePlayer(configuration.mediaFile.url);
            handler.removeCallbacksAndMessages(null);
            reportError(405, e);
        }

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Holds the view weakly so an event bus subscription does not keep a detached view alive. An
     * event applies only when the host activity's local class name equals the event's activityName.
     */
    public static final class ActivityEventHandler implements EventListener {
        public WeakReference<MNetVideoView> viewRef;

        public ActivityEventHandler(MNetVideoView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void onEvent(Object event) {
            SessionInfo info = (SessionInfo) event;
            final MNetVideoView view = viewRef.get();
            if (view == null) {
                return;
            }

            // The activity is resolved through the parent FrameLayout. When that returns null,
            // every event below is ignored.
            Activity activity = getActivityFromView(view);
            int eventType = -1;
            // Names map to local codes: destroyed 0, paused 1, resumed 2, created 3. Created has
            // no case below and unknown names stay -1, so both are ignored.
            switch (info.eventName) {
                case "event_activity_paused":
                    eventType = 1;
                    break;
                case "event_activity_destroyed":
                    eventType = 0;
                    break;
                case "event_activity_created":
                    eventType = 3;
                    break;
                case "event_activity_resumed":
                    eventType = 2;
                    break;
                default:
                    break;
            }

            switch (eventType) {
                case 0:
                    // On destroy of the host activity, the view is torn down through destroyView.
                    if (activity != null && activity.getLocalClassName().equals(info.activityName)) {
                        DebugLog.logDebug("##MNetVideoView", "activity destroyed " + activity.getLocalClassName());
                        destroyView(view);
                    }
                    break;
                case 1:
                    // On pause of the host activity, the poll loop stops, the player pauses and
                    // player events are unhooked.
                    if (activity != null && activity.getLocalClassName().equals(info.activityName)) {
                        DebugLog.logDebug("##MNetVideoView", "activity paused " + activity.getLocalClassName());
                        view.stopPositionUpdates();
                    }
                    break;
                case 2:
                    if (activity != null && activity.getLocalClassName().equals(info.activityName)) {
                        DebugLog.logDebug("##MNetVideoView", "activity resumed " + activity.getLocalClassName());
                        // Posting defers the setup to the view's handler. destroyView clears that
                        // handler, so a destroy that runs before the post drops it.
                        getHandler(view).post(new SafeRunnable() {
                            @Override
                            public final void execute() {
                                try {
                                    // Returns to banner state: the banner layout, the controller's
                                    // FIRST display mode and a cleared click guard, so a tap can
                                    // open fullscreen again.
                                    view.setMode(DisplayMode.BANNER);
                                    getControls(view).displayMode = MediaController2.ControllerMode.FIRST;
                                    getClickInProgress(view).set(false);
                                    // With a cached player it rebinds, resumes and reapplies the
                                    // mode mute rule. Without one, for example after completion
                                    // released it, it shows the reload state with the expand icon
                                    // hidden and progress reset to -1.
                                    if (MediaPlayerCache.getInstance().hasPlayer(getConfiguration(view).mediaFile.url)) {
                                        initPlayerFromView(view);
                                        view.resumePlayback();
                                        muteOnPrepare(view);
                                    } else {
                                        getControls(view).setExpandIconVisibility(false);
                                        getControls(view).updateProgress(-1, -1);
                                        getControls(view).setReloadVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    DebugLog.logThrowable("##MNetVideoView", "error while media controller setup", e);
                                }

                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Added to the player's listener list by initMediaPlayer and removed by stopPositionUpdates.
     * The weak reference keeps a cached player from holding the view alive.
     */
    public static final class PlayerEventHandler implements MediaPlayerCache.PlayerListener {
        public WeakReference<MNetVideoView> viewRef;

        public PlayerEventHandler(MNetVideoView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void onPlayerError(int code) {
            MNetVideoView view = viewRef.get();
            if (view == null) {
                DebugLog.logDebug("##MNetVideoView", "mMNetVideoViewWeakReference == null");
            } else {
                switch (code) {
                    case 405:
                        getController(view).fireError(code);
                        MediaPlayerCache.getInstance().releasePlayer(getConfiguration(view).mediaFile.url);
                        getHandler(view).removeCallbacksAndMessages(null);
                        reportErrorTo(view, code, new Throwable("Error while loading file!"));
                        break;
                    case 400:
                        view.handler.removeCallbacksAndMessages(null);
                        view.reportError(code, new Throwable("Something went wrong, please check internet connection"));
                        MediaPlayerCache.getInstance().releasePlayer(view.configuration.mediaFile.url);
                        break;
                    default:
                        break;
                }

            }
        }

        @Override
        public final void onPlayerStatus(int status) {
            MNetVideoView view = viewRef.get();
            if (view == null) {
                DebugLog.logDebug("##MNetVideoView", "mMNetVideoViewWeakReference == null");
            } else {
                switch (status) {
                    case 1:
                        DebugLog.logDebug("##MNetVideoView", "got prepared listener");
                        // The first measured visibility check, which records halfVisibleHeight and
                        // may start playback if the view is on screen.
                        updateVisibility(view, true);
                        notifyLoaded(view);
                        DebugLog.logDebug("##MNetVideoView", "calling make mute on prepare");
                        muteOnPrepare(view);
                        break;
                    case 0:
                        // Starts the poll loop and fires the impression before notifying start and
                        // showing the overlay.
                        view.startPositionUpdates();
                        getController(view).fireImpression();
                        notifyStart(view);
                        view.setMediaControllerVisibility(View.VISIBLE);
                        break;
                    case 3:
                        view.controls.setLoadingVisibility(View.VISIBLE);
                        break;
                    case 4:
                        view.controls.setLoadingVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        DebugLog.logDebug("##MNetVideoView", "onComplete event!! " + view.getTag());
                        // Completion fires the tracker first, then hides expand and resets
                        // progress.
                        view.controller.fireComplete();
                        view.controls.setExpandIconVisibility(false);
                        view.controls.updateProgress(-1, -1);
                        // Banner mode restarts the player and shows the reload icon and end card
                        // in place of the controller bar.
                        if (view.mode == DisplayMode.BANNER) {
                            view.mediaPlayer.restart();
                            view.controls.setReloadVisibility(View.VISIBLE);
                            view.controls.setEndCardVisibility(View.VISIBLE);
                            view.controls.setControllerVisibility(View.INVISIBLE);
                        }

                        // In every mode this then cancels runnables, releases the cached player,
                        // unsubscribes from activity events, and calls onClose before onComplete.
                        view.handler.removeCallbacksAndMessages(null);
                        MediaPlayerCache.getInstance().releasePlayer(view.configuration.mediaFile.url);
                        view.unregisterActivityEvents();
                        view.notifyClose();
                        notifyComplete(view);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * BANNER plays inline with scroll-driven pausing and opens fullscreen on tap. The three
     * interstitial values differ in setMode's controls, and plain INTERSTITIAL alone always plays
     * in updateVisibility and shows the close button.
     */
    public enum DisplayMode {
        BANNER,
        INTERSTITIAL_PORTRAIT,
        INTERSTITIAL_LANDSCAPE,
        INTERSTITIAL;

        DisplayMode() {
        }
    }

    /**
     * Interface definition for a callback to be invoked when events occur on the
     * {@link MNetVideoView}
     */
    public interface VideoViewListener {
        /**
         * Called when the video playback completes or the close button is clicked.
         */
        void onClose();

        /**
         * Called when an error occurred during the video playback
         *
         * @param code      the error code
         * @param throwable the exception associated with the error
         */
        void onError(int code, Throwable throwable);

        /**
         * Called through notifyCollapse from onCollapse and from the expand icon's collapse
         * branch.
         */
        void onCollapse();

        /**
         * Called when the expand icon moves the controller from FIRST to SECOND.
         */
        void onExpand();

        /**
         * Called last in the completion status, right after onClose.
         */
        void onComplete();

        /**
         * Called on every surface tap, before any fullscreen launch.
         */
        void onClick();

        /**
         * Called when the player reports status 0, after the impression fires.
         */
        void onStart();

        /**
         * Called when the player reports status 1, after the first visibility check.
         */
        void onLoaded();
    }

}
