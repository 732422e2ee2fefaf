/*
 * Runs an MRAID rich-media ad inside a host activity. load builds two MraidController instances:
 * an inline one that renders the resolved ad markup, and an interstitial-placement one used for
 * two-part expands. Each is wired to a listener that routes creative requests (expand, resize,
 * close, open URL, video, orientation, custom close) back into this controller. The state field
 * goes from LOADING to DEFAULT when the inline load callback arrives, then to RESIZED or EXPANDED
 * by moving web views into a MraidClosableLayout placed in the activity's content view;
 * handleClose reverses that or moves to HIDDEN. Each state change is pushed to the creatives and
 * refreshes screen rects, which an orientation receiver also refreshes on rotation, and destroy
 * tears down the receiver, bus subscriptions and shared interceptor.
 */
package briroro;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MraidAdController extends BaseAdController implements UrlParser.ErrorListener {

    static final String TAG = "##MraidAdController";
    /**
     * Values sent as the activity_type extra to the SDK activity: start sends INLINE and the
     * fallback in playVideo sends VIDEO_ACTIVITY.
     */
    private static final int INLINE = 3;
    private static final int VIDEO_ACTIVITY = 4;
    /**
     * When false, load gives the inline views WRAP_CONTENT in both directions; when true, width is
     * MATCH_PARENT and height is MATCH_PARENT for interstitials, or adData.height converted from
     * dp for inline ads.
     */
    public boolean fillWidth = false;
    /**
     * Cached by getContentView: the activity window's content view, which adView is added to when
     * the ad resizes or expands.
     */
    public ViewGroup contentView;
    public MraidClosableLayout adView;
    /**
     * inlineAd renders the ad in place; expandedAd holds the page loaded by a two-part expand.
     * Both are replaced on each load.
     */
    public MraidController inlineAd, expandedAd;
    /**
     * Set in load from the listener's activity and may wrap null; every use checks for a cleared
     * reference or a null get first.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Base URL passed to loadDataWithBaseURL for the inline markup.
     */
    public String contextLink;
    public Handler handler;
    /**
     * -1 means no orientation has been saved; setOrientation records the activity's orientation
     * only while this holds, and restoreOrientation resets it to -1.
     */
    public int savedOrientation = -1;
    public MraidState state = MraidState.LOADING;
    public boolean isInterstitial;
    public Orientation requestedOrientation = Orientation.UNSPECIFIED;
    /**
     * Screen geometry shared with both creatives: frame, bounds, clipRect and displayFrame are
     * filled by updateScreenRects, and resizeAd reads clipRect and bounds.
     */
    public RectSet screenRects;
    public boolean allowOrientationChange;
    public EventListener eventListener;
    public OrientationReceiver orientationReceiver;
    public ViewState viewState;
    /**
     * Guards expandAd against being entered again while an expand is in progress.
     */
    public boolean isExpanding;
    /**
     * Built once in the constructor and shared by both MraidController instances created in load.
     */
    public List<UrlHandler> plugins;
    /**
     * Refers to the shared registry's own list, so adding or removing mraidInterceptor here
     * changes what every user of the registry sees.
     */
    public List<ResourceInterceptor> interceptors;
    public final MraidResourceInterceptor mraidInterceptor = new MraidResourceInterceptor();
    /**
     * The closable layout reports each close with a CloserType code; handleClose uses that code to
     * decide whether the close is reported to the listener.
     */
    MraidClosableLayout.OnCloseListener closeListener = new MraidClosableLayout.OnCloseListener() {
        @Override
        public void onClose(int code) {
            handleClose(code);
        }
    };

    /**
     * Receives requests from the inline creative; these are the only callbacks that can expand or
     * resize.
     */
    public MraidListener inlineListener = new MraidListener() {
        @Override
        public void onExpand(String url, final boolean shouldUseCustomClose) {
            // The custom-close flag is set on the layout before the expand, so the layout already
            // knows whether to draw its own close control when it is shown.
            adView.setShouldCustomClose(shouldUseCustomClose);
            MraidAdController.this.expandAd(url);
        }

        @Override
        public void onResize(int width, int height, int offsetX, int offsetY, ClosePosition closePosition,
                boolean allowOffscreen) {
            resizeAd(width, height, offsetX, offsetY, closePosition, allowOffscreen);
        }

        @Override
        public void onClose() {
            // A one-part close code: handleClose returns to DEFAULT or hides but does not call
            // fireOnAdClosed for this code from an expanded or resized state.
            adView.setCurrentCloser(MraidClosableLayout.CloserType.ONE_PART_AD_CLOSE);
            adView.performClose();
        }

        @Override
        public void onOpenUrl(String url) {
            // Opens the URL from the activity when it is still alive, otherwise from the
            // controller's context.
            Context targetContext = MnetUtils.isNullOrCleared(activityRef) ? context : activityRef.get();
            SupportedFeatures.getInstance().expandUrl(targetContext, url);
        }

        @Override
        public void onOpenVideo(String videoUrl) {
            // Prefers the activity so the video opens in the activity's task; falls back to the
            // controller's context after the activity is collected.
            Activity activity = activityRef.get();
            if (null != activity) {
                SupportedFeatures.getInstance().openVideo(activity, videoUrl, MraidAdController.this);
            } else {
                SupportedFeatures.getInstance().openVideo(context, videoUrl, MraidAdController.this);
            }
        }

        @Override
        public void onStorePicture(String url) {
            SupportedFeatures.getInstance().openInBrowser(context, url);
        }

        @Override
        public void onCreateCalendarEvent(String eventJson) {
            try {
                SupportedFeatures.getInstance().createCalendarEvent(context, new JSONObject(eventJson));
            } catch (JSONException e) {
                // Malformed event JSON is reported back to the inline creative as an MRAID error
                // instead of propagating.
                inlineAd.fireError("createCalendarEvent", e.getMessage());
            }
        }

        @Override
        public void onOrientationChange(boolean allowOrientationChange, Orientation orientation) {
            MraidAdController.this.setOrientationProperties(allowOrientationChange, orientation);
        }

        @Override
        public void onUseCustomClose(boolean onOff) {
            MraidAdController.this.setCustomClose(onOff);
        }

        @Override
        public void onDownPickView(String title) {
            SupportedFeatures.getInstance().handleDownPickView(context, title);
        }

        @Override
        public void onViewableChange(boolean isViewable) {
            // While a two-part expand is showing, expandedAd.loading is true and viewability
            // changes of the inline creative are not forwarded.
            if (!expandedAd.loading) {
                inlineAd.fireViewableChange(isViewable);
            }
        }

        @Override
        public void onPlayVideo(String url) {
            MraidAdController.this.playVideo(url);
        }
    };

    /**
     * Receives requests from the expanded creative. Expand and resize are ignored here; close uses
     * the two-part code.
     */
    public MraidListener interstitialListener = new MraidListener() {
        @Override
        public void onExpand(String url, final boolean shouldUseCustomClose) {
            //do nothing
        }

        @Override
        public void onResize(int width, int height, int offsetX, int offsetY, ClosePosition closePosition,
                boolean allowOffscreen) {
            //do nothing
        }

        @Override
        public void onClose() {
            // The two-part code makes handleClose report fireOnAdClosed when it leaves RESIZED or
            // EXPANDED.
            adView.setCurrentCloser(MraidClosableLayout.CloserType.TWO_PART_AD_CLOSE);
            adView.performClose();
        }

        @Override
        public void onOpenUrl(String url) {
            SupportedFeatures.getInstance().expandUrl(context, url);
        }

        @Override
        public void onOpenVideo(String videoUrl) {
            Activity activity = activityRef.get();
            if (null != activity) {
                SupportedFeatures.getInstance().openVideo(activity, videoUrl, MraidAdController.this);
            } else {
                SupportedFeatures.getInstance().openVideo(context, videoUrl, MraidAdController.this);
            }
        }

        @Override
        public void onStorePicture(String url) {
            SupportedFeatures.getInstance().openInBrowser(context, url);
        }

        @Override
        public void onCreateCalendarEvent(String eventJson) {
            try {
                SupportedFeatures.getInstance().createCalendarEvent(context, new JSONObject(eventJson));
            } catch (JSONException e) {
                // JSON errors from the expanded creative are reported to the expanded creative,
                // not the inline one.
                expandedAd.fireError("createCalendarEvent", e.getMessage());
            }
        }

        @Override
        public void onOrientationChange(boolean allowOrientationChange, Orientation orientation) {
            MraidAdController.this.setOrientationProperties(allowOrientationChange, orientation);
        }

        @Override
        public void onUseCustomClose(boolean onOff) {
            MraidAdController.this.setCustomClose(onOff);
        }

        @Override
        public void onDownPickView(String title) {
            SupportedFeatures.getInstance().handleDownPickView(context, title);
        }

        @Override
        public void onViewableChange(boolean isViewable) {
            // Viewability reported through this listener goes to both creatives, with no loading
            // check.
            inlineAd.fireViewableChange(isViewable);
            expandedAd.fireViewableChange(isViewable);
        }

        @Override
        public void onPlayVideo(String url) {
            MraidAdController.this.playVideo(url);
        }
    };

    /**
     * Creates the close layout, listeners and screen rects, and registers the orientation receiver
     * on the given context at once, so destroy is needed to unregister it. The URL handler chain
     * binds the MRAID handler to inlineListener and the ad-load handler to an INLINE
     * AdLoadListener.
     */
    public MraidAdController(Context context) {
        super(context);
        // All posted work runs on the main looper, where WebView and view calls must happen.
        handler = new Handler(Looper.getMainLooper());
        adView = new MraidClosableLayout(context);
        adView.setOnCloseListener(closeListener);
        eventListener = new EventListener(this);
        screenRects = new RectSet();
        orientationReceiver = new OrientationReceiver(this);
        orientationReceiver.register(context);
        UrlHandler.Builder pluginBuilder = new UrlHandler.Builder();
        this.plugins = Collections.unmodifiableList(
                pluginBuilder.addHandler(new MraidUrlHandler(inlineListener))
                        .addHandler(new AdLoadUrlHandler(new AdLoadListener(this, PlacementType.INLINE)))
                        .addExternalHandlers()
                        .addInternalHandlers()
                        .handlers);
        // Lazily creates the process-wide registry on first use.
        if (InterceptorRegistry.instance == null) {
            InterceptorRegistry.instance = new InterceptorRegistry();
        }
        this.interceptors = InterceptorRegistry.instance.interceptors;
        // Inserted at index 0 so the MRAID interceptor is consulted before any interceptor already
        // in the shared list; destroy takes it out again.
        this.interceptors.add(0, mraidInterceptor);
    }

    /**
     * Places the loaded inline web view into this controller's content view.
     */
    private static void attachWebView(final MraidAdController controller, final View webView) {
        controller.setContentView(webView);
    }

    /**
     * Each time a listener is set, a fresh empty WebView becomes the content until load attaches
     * the real one.
     */
    @Override
    public final void setListener(AdControllerListener listener) {
        super.setListener(listener);
        setContentView(new WebView(context));
    }

    @Override
    public final void fireOnError(AdException adException) {
        super.fireOnError(adException);
    }

    /**
     * Runs the queued runnables, including the shown and beacon task added by
     * AdLoadListener.onAdLoaded, once the view is attached and shown. When the view is smaller
     * than the winning bid's width or height it returns and waits for a later state change.
     */
    @Override
    public final void onViewStateChanged(ViewState viewState) {
        this.viewState = viewState;
        if (viewState.attached && viewState.shown) {
            if (getWinningBid() != null && viewState.width < getWinningBid().width
                    || viewState.height < getWinningBid().height) {
                return;
            }
            DebugLog.logDebug(TAG, "firing logging pixels from queue");
            runRunnables();
        }
    }

    /**
     * For bids where isTenThousandBidder is true, also runs a JavaScript call in the inline
     * creative so the page logs its own in-app view.
     */
    @Override
    public final void logReuseImpression(boolean isAd) {
        super.logReuseImpression(isAd);
        if (getWinningBid().isTenThousandBidder()) {
            DebugLog.logDebug(TAG, "log cm in-app view impression for mraid");
            inlineAd.getWebView().loadUrl("javascript:window._mNDetails.logInAppView()");
        }
    }

    /**
     * Order matters: both MraidControllers must exist before the interstitial cache and the
     * resolved markup use inlineAd, and the markup load is posted to the main thread only after
     * the ad code resolves.
     */
    @Override
    public final void load(boolean isInterstitial, Ad2 adData) {
        this.isInterstitial = isInterstitial;
        contextLink = adData.cacheKey;
        // A missing or empty cache key falls back to the remote-config base URL.
        if (contextLink == null || contextLink.isEmpty()) {
            DebugLog.logEvent(TAG, "empty view context link");
            contextLink = RemoteConfig.getInstance().getString("mnet_context_link_base_url");
        }
        DebugLog.logDebug("##BaseAdController", "getActivity");
        AdControllerListener controllerListener = listener.get();
        // The listener is held weakly; if it is gone, activityRef wraps null and the controller's
        // context is used below.
        Activity activity = controllerListener != null ? controllerListener.getActivity() : null;
        activityRef = new WeakReference<>(activity);
        // Host views are cleared before the new web views are created.
        fireOnRemoveAllViews();
        Context context = this.context;
        if (!MnetUtils.isNullOrCleared(activityRef)) {
            context = activityRef.get();
        }
        // When isTenThousandBidder is true the inline controller gets no AdLoadListener of its
        // own; otherwise it gets an INLINE one.
        if (adData.isTenThousandBidder()) {
            DebugLog.logDebug(TAG, "YBNCA ad load");
            inlineAd = new MraidController(context, PlacementType.INLINE, plugins, interceptors, null, inlineListener);
        } else {
            inlineAd = new MraidController(context, PlacementType.INLINE, plugins, interceptors,
                    new AdLoadListener(this, PlacementType.INLINE), inlineListener);
        }
        if (!fillWidth) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The web view inside the wrapper may be null; the wrapper still gets the layout
            // params.
            WebView inlineWebView = inlineAd.view.webView;
            if (inlineWebView != null) {
                inlineWebView.setLayoutParams(layoutParams);
            }
            inlineAd.view.setLayoutParams(layoutParams);
        } else {
            // For example, an inline ad with adData.height 50 gets a pixel height from dpToPx(50)
            // and full width, while an interstitial fills the parent in both directions.
            int height = isInterstitial ? ViewGroup.LayoutParams.MATCH_PARENT
                    : DisplayUtils.dpToPx(inlineAd.view.getContext(), adData.height);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            WebView inlineWebView = inlineAd.view.webView;
            if (inlineWebView != null) {
                inlineWebView.setLayoutParams(layoutParams);
            }
            inlineAd.view.setLayoutParams(layoutParams);
        }
        // The expanded controller is always created with an INTERSTITIAL AdLoadListener, whose
        // onAdLoaded runs the expanded-page setup.
        expandedAd =
                new MraidController(context, PlacementType.INTERSTITIAL, plugins, interceptors, new AdLoadListener(this,
                        PlacementType.INTERSTITIAL), interstitialListener);
        String creativeId = getWinningBid().creativeId;
        MraidWebView expandedView = expandedAd.view;
        if (expandedView != null) {
            // The expanded view's label is tagged with the winning creative id and the
            // "interstitial" kind.
            String tag = TagUtils.buildTag(creativeId, "interstitial");
            MnetUtils.setTag(expandedView.labelView, tag);
        }

        if (isInterstitial) {
            // Interstitial lifecycle events come back over the shared EventBus; EventListener
            // ignores events whose title is not this controllerId.
            EventBus.getInstance().subscribe("event_ad_loaded", eventListener);
            EventBus.getInstance().subscribe("event_ad_closed", eventListener);
            EventBus.getInstance().subscribe("event_ad_clicked", eventListener);
            EventBus.getInstance().subscribe("event_ad_error", eventListener);
            EventBus.getInstance().subscribe("event_ad_shown", eventListener);

            WebView webView = inlineAd.getWebView();
            // This is cached under controllerId, the same id start() passes to the activity as
            // controller_id.
            WebViewCache.getInstance().put(this.controllerId, webView);
        }

        // onSuccess posts the page load to the main handler so the WebView call runs on the UI
        // thread whatever thread the callback uses; onFailure reports a load error directly.
        adData.resolveAdCode(new Ad2.AdCallback() {
            @Override
            public void onFailure() {
                fireOnError(new AdException(AdError2.AD_LOAD_ERROR.toString()));
            }

            @Override
            public void onSuccess(final String adCode) {
                handler.post(new SafeRunnable() {
                    @Override
                    public void execute() {
                        String htmlData = MnetUtils.wrapInHtml(adCode);
                        MraidController controller = inlineAd;
                        String baseUrl = contextLink;
                        // ready is cleared before the new page loads.
                        controller.ready = false;
                        // The markup is wrapped as an HTML document and loaded with contextLink as
                        // base URL, so relative references resolve against it.
                        controller.view.webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "UTF-8", "");
                    }
                });
            }
        });
    }

    /**
     * The interceptor is removed at once, while the two MraidControllers are destroyed later on
     * the main thread.
     */
    @Override
    public final void destroy() {
        super.destroy();
        interceptors.remove(mraidInterceptor);
        handler.post(new SafeRunnable() {
            @Override
            public void execute() {
                if (null != inlineAd) {
                    inlineAd.destroy();
                }
                if (null != expandedAd) {
                    expandedAd.destroy();
                }
            }
        });
        // unregisterReceiver throws for a receiver that is not registered; the exception is logged
        // and the remaining cleanup still runs.
        try {
            orientationReceiver.unregister();
        } catch (Exception e) {
            DebugLog.logEvent(TAG, "error while un-registering receiver ");
        }
        // Unsubscribes all five events whether or not load subscribed them.
        EventBus.getInstance().unsubscribe("event_ad_closed", eventListener);
        EventBus.getInstance().unsubscribe("event_ad_clicked", eventListener);
        EventBus.getInstance().unsubscribe("event_ad_loaded", eventListener);
        EventBus.getInstance().unsubscribe("event_ad_error", eventListener);
        EventBus.getInstance().unsubscribe("event_ad_shown", eventListener);
    }

    @Override
    public final void fireOnAdLoaded() {
        super.fireOnAdLoaded();
    }

    @Override
    public final void fireOnAdClosed() {
        super.fireOnAdClosed();
    }

    /**
     * Fires the base beacons, then the impression, then the reuse impression with false, which can
     * also trigger the in-page view log.
     */
    @Override
    public final void fireLoggingBeacons() {
        super.fireLoggingBeacons();
        super.logImpression();
        this.logReuseImpression(false);
    }

    @Override
    public final void fireOnAdShown() {
        super.fireOnAdShown();
    }

    @Override
    public final void fireOnAdClicked() {
        super.fireOnAdClicked();
    }

    @Override
    public final void fireOnVideoStarted() {
        super.fireOnVideoStarted();
    }

    @Override
    public final void fireOnVideoCompleted() {
        super.fireOnVideoCompleted();
    }

    /**
     * Handles an MRAID expand. A non-null url is a two-part expand that shows expandedAd; a null
     * url is a one-part expand that moves the inline web view into adView at full screen.
     */
    private void expandAd(String url) {
        if (inlineAd.placementType == PlacementType.INTERSTITIAL) {
            return;
        }
        // Expanding is allowed only from DEFAULT or RESIZED.
        if (state != MraidState.DEFAULT && state != MraidState.RESIZED) {
            return;
        }
        if (isExpanding) {
            return;
        }
        if (isInterstitial) {
            DebugLog.logEvent(TAG, "can not expand interstitial ad");
            return;
        }
        isExpanding = true;

        applyOrientation();
        boolean hasUrl = url != null;
        if (hasUrl) {
            // loading marks a two-part expand; handleClose, updateScreenRects and
            // inlineListener.onViewableChange all read it.
            expandedAd.loading = true;
            MraidWebView expandedView = expandedAd.view;
            if (expandedView != null) {
                // The expanded view's children are rebuilt as label first, then web view.
                expandedView.removeAllViews();
                expandedView.addView(expandedView.labelView);
                expandedView.addView(expandedView.webView);
            }
            MraidWebView container = expandedAd.view;
            // only reload when the expanded view is not already showing this url
            if (container != null && container.webView != null && !url.equals(container.url)) {
                // Loading about:blank and clearing the cache drops the previous page; ready is
                // cleared so changeState skips the expanded creative until it is ready again.
                expandedAd.view.setProgress(0);
                expandedAd.view.webView.loadUrl("about:blank");
                expandedAd.view.webView.clearCache(false);
                expandedAd.ready = false;
                expandedAd.view.webView.loadUrl(url);
            }
        }
        DebugLog.logDebug(TAG, "called handleExpand with url : " + url);
        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                .MATCH_PARENT);
        // From DEFAULT, adView is not yet on screen and is added to the activity's content view
        // here.
        if (state == MraidState.DEFAULT) {
            if (hasUrl) {
                if (null != expandedAd) {
                    adView.addView(expandedAd.view, layoutParams);
                }
            } else {
                // One-part: the host views are cleared, the inline web view moves into adView, and
                // this controller is hidden until the close.
                fireOnRemoveAllViews();
                adView.addView(inlineAd.getWebView());
                setVisibility(View.INVISIBLE);
                adView.scheduleCloseButton();
            }
            // adView takes focus so it receives key events while it covers the screen.
            adView.setFocusableInTouchMode(true);
            adView.requestFocus();
            // With no live activity there is no content view, so adView is not shown, although the
            // state still becomes EXPANDED.
            if (getContentView() != null) {
                getContentView().addView(adView, layoutParams);
            }
            // Only a two-part expand is animated; the animation ends by calling adView.onShown.
            if (hasUrl) {
                animateIn();
            }
        } else if (state == MraidState.RESIZED && hasUrl) {
            // The inline web view goes back into this controller's content, hidden until the close.
            adView.removeView(inlineAd.getWebView());
            setContentView(inlineAd.getWebView());
            setVisibility(View.INVISIBLE);
            if (null != expandedAd) {
                adView.addView(expandedAd.view, layoutParams);
            }
            adView.scheduleCloseButton();
        }
        // From RESIZED, adView is already on screen at the resized size: it now fills the screen.
        if (state == MraidState.RESIZED) {
            // For a one-part expand from RESIZED this is the only change: the inline web view
            // stays in adView, which now fills the screen.
            adView.setLayoutParams(layoutParams);
        }
        // isExpanding is cleared only after the state change, so a nested expand request during
        // changeState is ignored.
        changeState(MraidState.EXPANDED);
        isExpanding = false;
    }

    /**
     * Closes the current state. Nothing happens while LOADING or HIDDEN, or when the inline web
     * view is null.
     */
    private void handleClose(int code) {
        if (null == inlineAd.getWebView() || state == MraidState.LOADING
                || state == MraidState.HIDDEN) {
            return;
        }
        // Orientation is restored only when leaving EXPANDED or for an interstitial placement, the
        // same cases in which setOrientationProperties applies it.
        if (state == MraidState.EXPANDED || inlineAd.placementType == PlacementType.INTERSTITIAL) {
            DebugLog.logDebug(TAG, "calling un-apply orientation");
            restoreOrientation();
        }
        MraidState previousState = state;
        if (previousState == MraidState.RESIZED || previousState == MraidState.EXPANDED) {
            // expandedAd.loading marks a two-part expand. In that case only the expanded view is
            // removed, as the inline web view is already in this controller's content, which shows
            // again; otherwise the inline web view is handed back to this controller's content.
            if (expandedAd.getWebView() != null && expandedAd.loading) {
                adView.removeView(expandedAd.view);
                expandedAd.loading = false;
                setVisibility(View.VISIBLE);
            } else {
                adView.removeView(inlineAd.getWebView());
                setContentView(inlineAd.getWebView());
                setVisibility(View.VISIBLE);
            }
            // adView is taken out of the activity's content view in both branches.
            if (null != getContentView()) {
                getContentView().removeView(adView);
            }
            changeState(MraidState.DEFAULT);
        } else if (previousState == MraidState.DEFAULT) {
            // A close in DEFAULT hides the ad; changeState to HIDDEN calls fireOnAdClosed.
            setVisibility(View.INVISIBLE);
            changeState(MraidState.HIDDEN);
        }
        // Only two-part and closable-layout closes report a close to the listener. A one-part
        // close from the inline creative just returns to DEFAULT or hides. Moving to HIDDEN
        // already fires the close through changeState, so it is not reported again here.
        if (previousState != MraidState.DEFAULT && (code == MraidClosableLayout.CloserType.TWO_PART_AD_CLOSE.code ||
                code == MraidClosableLayout.CloserType.CLOSABLE_LAYOUT_CLOSE.code)) {
            // For example, closing EXPANDED from the expanded creative uses TWO_PART_AD_CLOSE: the
            // state returns to DEFAULT and fireOnAdClosed runs once; the same close with
            // ONE_PART_AD_CLOSE reports nothing.
            fireOnAdClosed();
        }
    }

    /**
     * Handles an MRAID resize: sizes and offsets arrive in dp relative to the inline ad's
     * on-screen rect and become a pixel rect in content-view coordinates for adView.
     */
    private void resizeAd(int width, int height, int offsetX, int offsetY, ClosePosition closePosition, boolean
            allowOffscreen) {
        if (state == MraidState.LOADING || state == MraidState.HIDDEN) {
            return;
        }

        // Resizing an expanded ad is rejected with an MRAID error to the creative.
        if (state == MraidState.EXPANDED) {
            inlineAd.fireError("resize", "Not allowed to resize from an already expanded ad");
            return;
        }

        if (inlineAd.placementType == PlacementType.INTERSTITIAL) {
            inlineAd.fireError("resize", "Not allowed to resize from an interstitial ad");
        }

        // The interstitial fireError above only reports to the creative; this check is what stops
        // an interstitial from resizing.
        if (isInterstitial) {
            DebugLog.logEvent(TAG, "can not resize interstitial ad");
            return;
        }

        // For example, with dpToPx doubling values, clipRect at left 0, top 200 and a request of
        // 300x250 at offset 10,20 give w 600, h 500, offX 20, offY 40, so the rect is left 20, top
        // 240, right 620, bottom 740.
        int w = DisplayUtils.dpToPx(context, width);
        int h = DisplayUtils.dpToPx(context, height);
        int offX = DisplayUtils.dpToPx(context, offsetX);
        int offY = DisplayUtils.dpToPx(context, offsetY);

        // start with the offsets (relative to the top-left of the screen-now-clip area) and
        // adjust them to be relative to the top-left of the entire screen
        final Rect resizeRect = new Rect(
                offX + screenRects.clipRect.left,
                offY + screenRects.clipRect.top,
                0, 0
        );
        // now figure out the right and bottom from the resize rect left and top
        resizeRect.right = resizeRect.left + w;
        resizeRect.bottom = resizeRect.top + h;

        // keep the resize rect on screen if offscreen is not allowed
        if (!allowOffscreen) {
            // A rect larger than the content bounds in either direction is rejected with an error
            // and nothing changes.
            Rect screenRect = screenRects.bounds;
            if (resizeRect.width() > screenRect.width() ||
                    resizeRect.height() > screenRect.height()) {
                DebugLog.logEvent(TAG, "mraid ad size error");
                inlineAd.fireError("resize", "mraid ad size error");
                return;
            }
            // Each coordinate is clamped between the screen edge and the far edge minus the rect
            // size; with bounds 0 to 1080 wide and width 600, a left of 900 becomes 480.
            int clampedX = MnetUtils.clamp(screenRect.left, resizeRect.left, screenRect.right - resizeRect.width());
            int clampedY = MnetUtils.clamp(screenRect.top, resizeRect.top, screenRect.bottom - resizeRect.height());
            resizeRect.offsetTo(clampedX, clampedY);
        }

        // The close control is hidden and placed at the requested position.
        adView.setCloseVisible(false);
        adView.setClosePosition(closePosition);
        FrameLayout.LayoutParams containerParams =
                new FrameLayout.LayoutParams(resizeRect.width(), resizeRect.height());
        // Margins are relative to the content view, since adView is its child; with bounds.top 75
        // and rect top 240, topMargin is 165.
        containerParams.leftMargin = resizeRect.left - screenRects.bounds.left;
        containerParams.topMargin = resizeRect.top - screenRects.bounds.top;
        // From DEFAULT, the inline web view moves into adView and fills it, and adView is added to
        // the content view with the computed margins.
        if (state == MraidState.DEFAULT) {
            fireOnRemoveAllViews();
            setVisibility(View.INVISIBLE);
            adView.addView(inlineAd.getWebView(),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Without a content view this returns before changeState, so the state stays DEFAULT.
            if (null == getContentView()) {
                return;
            }
            getContentView().addView(adView, containerParams);
            animateIn();
        } else if (state == MraidState.RESIZED) {
            // From RESIZED, adView is already on screen and only its size and margins change.
            adView.setLayoutParams(containerParams);
        }

        adView.setClosePosition(closePosition);
        changeState(MraidState.RESIZED);
    }

    /**
     * First tries any app that can view the URL as video/mp4; if starting it throws, the SDK
     * activity is launched instead with the video URL and VIDEO_ACTIVITY type.
     */
    private void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/mp4");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent activityIntent = new Intent(context, SdkConfig.getSdkInfo().getMNetActivity());
            activityIntent.putExtra("interstitial_ad_key", true);
            activityIntent.putExtra("controller_id", controllerId);
            activityIntent.putExtra("video_url", url);
            activityIntent.putExtra("creative_id", getWinningBid().creativeId);
            activityIntent.putExtra("activity_type", VIDEO_ACTIVITY);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }

    /**
     * Acts only when the close drawable's visibility disagrees with the request. For example,
     * onOff true with the drawable visible: !true is false, so true != false holds, the drawable
     * is hidden and the event is published; if it was already hidden, nothing happens.
     */
    private void setCustomClose(final boolean onOff) {
        adView.setShouldCustomClose(onOff);
        if (onOff != !adView.closeDrawable.isVisible()) {
            adView.setCloseVisible(!onOff);
            EventBus.getInstance().publish(new EventPayloadProvider() {
                @Override
                public String getEventName() {
                    return "event_should_use_custom_close";
                }

                @Override
                public Object getPayload() {
                    // The payload carries controllerId as title and the new flag as payload.
                    AdItem.AdItemBuilder builder = new AdItem.AdItemBuilder().setTitle(controllerId);
                    builder.item.payload = onOff;
                    return builder.setDescription("event_should_use_custom_close").item;
                }
            });
        }
    }

    /**
     * The properties are always stored, but applied at once only when EXPANDED or for an
     * interstitial placement; otherwise expandAd applies them when it runs.
     */
    private void setOrientationProperties(boolean allowOrientationChange, Orientation orientation) {
        this.allowOrientationChange = allowOrientationChange;
        requestedOrientation = orientation;
        if (state == MraidState.EXPANDED || inlineAd.placementType == PlacementType.INTERSTITIAL) {
            applyOrientation();
        }
    }

    /**
     * The inline creative always gets the new state; the expanded creative only once it is ready.
     * HIDDEN also reports the close, and the screen rects are refreshed after each change.
     */
    private void changeState(MraidState newState) {
        this.state = newState;
        inlineAd.fireStateChange(state);
        if (expandedAd != null && expandedAd.ready) {
            expandedAd.fireStateChange(state);
        }
        if (newState == MraidState.HIDDEN) {
            super.fireOnAdClosed();
        }
        updateScreenRects();
    }

    /**
     * A specific requested orientation is forced. UNSPECIFIED with change allowed restores the
     * saved orientation. UNSPECIFIED without change locks the activity to the way it is currently
     * held.
     */
    private void applyOrientation() {
        if (Orientation.UNSPECIFIED != this.requestedOrientation) {
            setOrientation(this.requestedOrientation.value);
        }
        else if (this.allowOrientationChange) {
            this.restoreOrientation();
        } else {
            if (!MnetUtils.isNullOrCleared(activityRef)) {
                Activity activity = activityRef.get();
                // The lock combines the configuration (portrait or landscape) with the display
                // rotation. For example, portrait at ROTATION_180 gives reverse portrait, and
                // landscape at ROTATION_90 gives landscape.
                int deviceOrientation = activity.getWindowManager()
                        .getDefaultDisplay()
                        .getRotation();

                int currentOrientation = activity.getResources().getConfiguration().orientation;
                // Reverse portrait is kept when the configuration is neither portrait nor
                // landscape.
                int requestedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

                if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
                    if (Surface.ROTATION_90 == deviceOrientation
                            || Surface.ROTATION_180 == deviceOrientation) {
                        requestedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                    else {
                        requestedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                }
                else if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                    if (Surface.ROTATION_180 == deviceOrientation
                            || Surface.ROTATION_270 == deviceOrientation) {
                        requestedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                    else {
                        requestedActivityOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                }
                this.setOrientation(requestedActivityOrientation);
            }
        }
    }

    /**
     * Only the first forced orientation saves the activity's own value, so later calls do not
     * overwrite what restoreOrientation goes back to.
     */
    private void setOrientation(int actOrientation) {
        Activity activity = activityRef.get();
        if (null != activity) {
            if (-1 == savedOrientation) {
                savedOrientation = activity.getRequestedOrientation();
            }
            activity.setRequestedOrientation(actOrientation);
        }
    }

    /**
     * Without a live activity the saved value is kept; otherwise it is reapplied if one was saved,
     * and the sentinel is reset.
     */
    private void restoreOrientation() {
        Activity activity = activityRef.get();
        if (null == activity) {
            return;
        }
        if (-1 != savedOrientation) {
            activity.setRequestedOrientation(savedOrientation);
        }
        savedOrientation = -1;
    }

    /**
     * Looked up once from the activity's window and then cached; returns null whenever the
     * activity reference is null or cleared, even if a view was cached.
     */
    private ViewGroup getContentView() {
        if (MnetUtils.isNullOrCleared(activityRef)) {
            return null;
        }
        Activity activity = activityRef.get();
        if (contentView == null && activity != null) {
            contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        }
        return contentView;
    }

    /**
     * Uses a reveal animation on Lollipop and later and a fade before that; both call
     * adView.onShown when the animation ends.
     */
    private void animateIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimator.revealView(adView, true, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    adView.onShown();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adView.onShown();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            ViewAnimator.fadeView(adView, true, listener);

        }
    }

    /**
     * Recomputes the four rects in screen coordinates: frame is the full screen, bounds the
     * activity content view, clipRect the inline web view, and displayFrame the web view currently
     * showing, which is the expanded one during a two-part expand.
     */
    public final void updateScreenRects() {
        View webViewBase = expandedAd.loading ? expandedAd.getWebView() : inlineAd.getWebView();
        if (webViewBase == null || inlineAd.getWebView() == null) {
            return;
        }
        // The full screen.
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        screenRects.frame.set(0, 0, screenWidth, screenHeight);

        // Get the content view for the window.
        int[] location = new int[2];
        ViewGroup contentView = getContentView();
        // Without a live activity only frame is updated and nothing is sent to the creatives.
        if (contentView == null) {
            return;
        }
        contentView.getLocationOnScreen(location);
        screenRects.bounds.set(location[0], location[1], location[0] + contentView.getWidth(),
                location[1] + contentView.getHeight());

        // Get the position and size of the inline ad.
        inlineAd.getWebView().getLocationOnScreen(location);
        screenRects.clipRect.set(location[0], location[1], location[0] + inlineAd.getWebView().getWidth(),
                location[1] + inlineAd.getWebView().getHeight());

        // Get the current position and size of the ad.
        webViewBase.getLocationOnScreen(location);
        screenRects.displayFrame.set(location[0], location[1], location[0] + webViewBase.getWidth(),
                location[1] + webViewBase.getHeight());
        // Both creatives get the same rects, but the expanded one only during a two-part expand.
        inlineAd.updatePlacement(screenRects);
        if (expandedAd.loading) {
            expandedAd.updatePlacement(screenRects);
        }
    }

    /**
     * Shows a loaded interstitial by launching the SDK activity; controller_id lets it fetch the
     * web view that load cached under the same id. NEW_TASK is added because context need not be
     * an activity.
     */
    @Override
    public final void start() {
        Intent intent = new Intent(context, SdkConfig.getSdkInfo().getMNetActivity());
        intent.putExtra("interstitial_ad_key", true);
        intent.putExtra("controller_id", controllerId);
        intent.putExtra("creative_id", getWinningBid().creativeId);
        intent.putExtra("activity_type", INLINE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Errors from the URL parser are only logged.
     */
    @Override
    public final void onError(String functionName, Throwable throwable) {
        DebugLog.logError(TAG, "error in " + functionName + " : ", throwable);
    }

    /**
     * Holds the controller weakly so an EventBus subscription does not keep it alive. Events are
     * handled only when the AdItem title matches this controller's controllerId.
     */
    public static final class EventListener implements briroro.EventListener {
        public WeakReference<MraidAdController> controllerRef;

        public EventListener(MraidAdController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public final void onEvent(Object payload) {
            // The payload is cast to AdItem without a check, so every subscribed event must
            // publish an AdItem.
            AdItem adItem = (AdItem) payload;
            MraidAdController controller = controllerRef.get();
            if (null == controller) {
                return;
            }
            if (controller.controllerId.equals(adItem.title)) {
                switch (adItem.description) {
                    case "event_ad_loaded":
                        controller.fireOnAdLoaded();
                        break;
                    // A shown event also fires the logging beacons.
                    case "event_ad_shown":
                        controller.fireOnAdShown();
                        controller.fireLoggingBeacons();
                        break;
                    case "event_ad_closed":
                        controller.fireOnAdClosed();
                        break;
                    case "event_ad_clicked":
                        controller.fireOnAdClicked();
                        break;
                    case "event_ad_error":
                        controller.fireOnError(adItem.source);
                        break;
                }
            }
        }
    }

    /**
     * Refreshes the screen rects when a configuration change also changes the display rotation.
     * The controller and context are held weakly, and each callback does nothing once its referent
     * is gone.
     */
    public static final class OrientationReceiver extends BaseReceiver {
        /**
         * Starts at -1, so the first configuration change always counts as a rotation; later
         * changes that keep the same rotation are ignored.
         */
        public int lastRotation = -1;
        public WeakHolder<MraidAdController> controllerHolder;
        public WeakHolder<Context> contextHolder;

        public OrientationReceiver(MraidAdController controller) {
            this.controllerHolder = new WeakHolder<>(controller);
        }

        @Override
        public final void handleReceive(Context context, final Intent intent) {
            contextHolder.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object target) {
                    Context aliveContext = (Context) target;
                    if (!Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                        return;
                    }
                    WindowManager windowManager = (WindowManager) aliveContext.getSystemService(Context
                            .WINDOW_SERVICE);
                    int rotation = windowManager.getDefaultDisplay().getRotation();
                    if (rotation != lastRotation) {
                        lastRotation = rotation;
                        controllerHolder.withReference(new ActionCallback() {
                            @Override
                            public void onCleared() {
                            }

                            @Override
                            public void onAvailable(Object controller) {
                                ((MraidAdController) controller).updateScreenRects();
                            }
                        });
                    }
                }
            });
        }

        /**
         * Stores the context weakly and registers this receiver for configuration-change
         * broadcasts on it.
         */
        void register(Context context) {
            this.contextHolder = new WeakHolder<>(context);
            contextHolder.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object target) {
                    ((Context) target).registerReceiver(OrientationReceiver.this, new
                            IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
                }
            });
        }

        /**
         * Unregisters from the stored context and then clears the holder.
         */
        void unregister() {
            DebugLog.logDebug("##MnetReceiver", "un-registering OrientationBroadcastReceiver");
            contextHolder.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object target) {
                    Context context = (Context) target;
                    if (context != null) {
                        context.unregisterReceiver(OrientationReceiver.this);
                        contextHolder.clear();
                    }
                }
            });
        }
    }

    /**
     * Receives load, click and failure callbacks for one placement type and acts on the controller
     * only while it is still alive.
     */
    public static final class AdLoadListener implements AdEventCallback {
        public PlacementType placementType;
        public WeakHolder<MraidAdController> controllerHolder;

        public AdLoadListener(MraidAdController controller, PlacementType placementType) {
            this.controllerHolder = new WeakHolder<>(controller);
            this.placementType = placementType;
        }

        @Override
        public final void onAdLoaded() {
            controllerHolder.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object target) {
                    final MraidAdController controller = (MraidAdController) target;
                    // Inline page loaded: queue the shown and beacon task, attach the web view,
                    // notify the layout and listener, then enter DEFAULT.
                    if (placementType == PlacementType.INLINE) {
                        WebView webView = controller.inlineAd.getWebView();
                        if (null == webView) {
                            controller.fireOnError(new AdException("Invalid ad loaded"));
                            return;
                        }
                        // The task is not run here; onViewStateChanged runs it once the view is
                        // attached, shown and large enough.
                        BaseAdController.RunnableTask runnableTask = new BaseAdController.RunnableTask(
                                new SafeRunnable() {
                                    @Override
                                    public void execute() {
                                        controllerHolder.withReference(new ActionCallback() {
                                            @Override
                                            public void onCleared() {
                                            }

                                            @Override
                                            public void onAvailable(Object alive) {
                                                controller.fireOnAdShown();
                                                controller.fireLoggingBeacons();
                                            }
                                        });
                                    }
                                });
                        controller.addRunnable(runnableTask);
                        attachWebView(controller, webView);
                        controller.adView.onAttached();
                        controller.fireOnAdLoaded();
                        controller.changeState(MraidState.DEFAULT);
                    } else if (placementType == PlacementType.INTERSTITIAL) {
                        // Expanded page loaded: it gets the current rects, supported features,
                        // state and placement type, its visibility and the ready event, and the
                        // close button is scheduled.
                        controller.updateScreenRects();
                        controller.expandedAd.injectSupports();
                        controller.expandedAd.fireStateChange(controller.state);
                        // The placement type sent is the inline controller's, lower-cased.
                        controller.expandedAd.executeJs("mraid.setPlacementType" +
                                "(\"" + controller.inlineAd.placementType.toString().toLowerCase() + "\")");
                        if (controller.expandedAd.getWebView() != null) {
                            controller.expandedAd.fireViewableChange(controller.expandedAd.getWebView()
                                    .getVisibility() == View.VISIBLE);
                        }
                        controller.expandedAd.executeJs("mraid.fireReadyEvent();");
                        controller.adView.scheduleCloseButton();
                        controller.adView.onAttached();
                    }
                }
            });
        }

        @Override
        public final void onAdClicked(String url) {
            controllerHolder.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object controller) {
                    ((MraidAdController) controller).fireOnAdClicked();
                }
            });
        }

        @Override
        public final void onAdFailed(final Throwable throwable) {
            controllerHolder.withReference(new ActionCallback() {
                @Override
                public void onCleared() {
                }

                @Override
                public void onAvailable(Object target) {
                    MraidAdController controller = (MraidAdController) target;
                    // Only inline failures reach the listener; failures of the expanded page are
                    // dropped.
                    if (placementType == PlacementType.INLINE) {
                        controller.fireOnError(new AdException(throwable.getMessage()));
                    }
                }
            });
        }
    }

}
