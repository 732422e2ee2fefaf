/*
 * Loads ads into a FrameLayout, picks one bid from the response and has an AdController render it.
 * A load builds an AdRequest and passes it to an adapter chain, which answers through
 * AdLoadCallback; the chosen bid goes to a controller made for its format, which reports back
 * through HostViewCallback. A fair single-permit semaphore keeps a request and a render from
 * overlapping: loads and renders take it with tryAcquire, and the result callbacks give it back.
 * In prefetch mode the response is only stored as server extras until load() renders it. After
 * each loaded or failed result a refresh may be posted on the main-thread handler, activity events
 * from the EventBus pause or destroy the view, and a detached loaded view may be put in
 * WebViewCache for reuse.
 */
package briroro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MNetView is a view that requests, renders and refreshes ads for an ad unit.
 */

public final class MNetView extends FrameLayout {

    /**
     * Told of the prefetch outcome by AdLoadCallback, and only while prefetch is true; the
     * callback calls it without a null check.
     */
    public AdLoadListener prefetchListener;

    /**
     * Set by setAdUnitId, by prefetch, or by loadInternal from a supplied request. It is used for
     * the config lookup, the shimmer URL and as the WebViewCache key.
     */
    public String adUnitId;

    /**
     * Overwritten with the registry content URL each time showBid renders a bid, and returned by
     * getLink.
     */
    public String link;

    /**
     * Posted by scheduleRefresh and removed by cancelRefresh. It calls loadDefault, so each
     * refresh builds a new request from the current fields.
     */
    public Runnable adRefreshRunnable;

    /**
     * Publisher listeners. This is null only when the view was built in edit mode, which is why
     * the notify methods check for null.
     */
    public List<AdListener2> listeners;

    /**
     * Counts reuse polls while the view still has a parent. It is reset to 0 by cancelReuseCheck,
     * and checkReuse stops polling once it passes 10.
     */
    public int reuseCheckCount = 0;

    /**
     * Created lazily by checkReuse and set back to null by cancelReuseCheck, so at most one
     * instance is posted at a time.
     */
    public SafeRunnable reuseCheckRunnable;

    /**
     * Chain obtained from AdapterRegistry. Its requestAd receives callback, which reports the bids
     * or the failure.
     */
    public AdapterChain adRequest;

    /**
     * Refresh delay in seconds, read from ConfigManager on every loadInternal and converted to
     * milliseconds in scheduleRefresh.
     */
    public long refreshInterval;

    /**
     * One permit shared by the request phase and the render phase. tryAcquire never waits, so a
     * caller that finds it taken logs ONGOING_AD_REQUEST and returns. The permit is released in
     * AdLoadCallback, in HostViewCallback.onAdLoaded and onError, in the adx listener, and on the
     * early exits of showBid and loadInternal.
     */
    public final Semaphore requestLock = new Semaphore(1, true);

    /**
     * Sent to AdRequest.Builder only when loadInternal builds its own request.
     */
    public int adType = 4;

    /**
     * Set from the config lookup on every load. scheduleRefresh posts nothing while it is false.
     */
    public AtomicBoolean canRefresh;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow. It decides whether fireAdLoaded
     * sets state 5 or state 4, and checkReuse returns at once while it is true.
     */
    public boolean attached = false;

    /**
     * When true, AdLoadCallback stores the bid response and notifies prefetchListener instead of
     * rendering, and load() later renders the stored bids.
     */
    public boolean prefetch;

    /**
     * The shown code sets 2 when a request is sent, 3 after a response, 4 or 5 on load while
     * detached or attached, 5 on onAdShown, and 6 on failure.
     */
    public StateMachine state;

    /**
     * True when the last selectAndShowBid saw any adx bid. It is cleared when the adx view falls
     * back, and canCacheView refuses reuse while it is set.
     */
    public boolean adxSelected;

    /**
     * Set by reuseCachedView. fireAdLoaded then sends a reuse flag instead of a load time and
     * skips AdTracker.report, and load() logs a reuse impression.
     */
    public boolean reused = false;

    /**
     * The last response from the chain. showBid writes winningBid into it, and reuseCachedView
     * narrows its ads list to the selected bid.
     */
    public AdResponse bidResponse;

    /**
     * Notified by notifyVideoStarted and notifyVideoCompleted.
     */
    public List<VideoListener> videoListeners;

    /**
     * Controller for the format of the last shown bid. It is null until showBid runs, so
     * updateViewability has no effect before then.
     */
    public AdController renderer;

    /**
     * Preferred bidder id. When no bid in a response matches it, selectAndShowBid overwrites it
     * with the id of the fallback bid.
     */
    public String selectedBidder;

    /**
     * Time in milliseconds stamped just before requestAd. fireAdLoaded subtracts it from the
     * current time to report load_time.
     */
    public long loadTime;

    /**
     * Sent as the ad slot name when loadInternal builds its own request.
     */
    public String keywords;

    /**
     * Bound to the main looper, so refresh and reuse-check runnables run on the UI thread whatever
     * thread posts them.
     */
    public Handler handler;

    public HostViewCallback hostViewCallback;

    public AdLoadCallback callback;

    /**
     * True only on the adx clone built in selectAndShowBid. Cloned views skip AdTracker.report in
     * both fireAdLoaded and showError.
     */
    public boolean cloned;

    /**
     * Size of the last rendered bid in dp. The adx path uses it to size the clone.
     */
    public AdSize2 adSize;

    public ActivityEventListener eventListener;

    /**
     * Requested sizes, set by setSizes or prefetch. They are used when loadInternal builds its own
     * request.
     */
    public AdSize2[] sizes;

    /**
     * Bid chosen by the last selectAndShowBid. The adx fallback renders it, and reuseCachedView
     * keeps only it.
     */
    public Ad2 selectedBid;

    /**
     * Used as request targeting only when it is non-empty and matches Patterns.WEB_URL; otherwise
     * the registry content is used.
     */
    public String contextLink;

    /**
     * Taken from each request and response. Every analytics event and AdTracker call uses it to
     * group one load cycle.
     */
    public String adCycleId;

    /**
     * Filled from the bids when a prefetch response arrives, and rebuilt by reuseCachedView.
     * checkReuse will not cache the view while this is null.
     */
    public Map<String, Object> serverExtras;

    /**
     * All three public constructors end here. In edit mode only a background colour is set and
     * every field listed below stays null.
     */
    public MNetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            state = new StateMachine();
            adRequest = AdapterRegistry.getChain();
            listeners = new ArrayList<>();
            videoListeners = new ArrayList<>();
            callback = new AdLoadCallback(this);
            eventListener = new ActivityEventListener();
            canRefresh = new AtomicBoolean(false);

            // These subscriptions are removed only when the host activity sends its destroyed
            // event, which goes through unregisterLifecycle.
            EventBus.getInstance().subscribe("event_activity_created", eventListener);
            EventBus.getInstance().subscribe("event_activity_resumed", eventListener);
            EventBus.getInstance().subscribe("event_activity_paused", eventListener);
            EventBus.getInstance().subscribe("event_activity_destroyed", eventListener);

            adRefreshRunnable = new SafeRunnable() {
                @Override
                public void execute() {
                    loadDefault();
                }
            };

            this.handler = new Handler(Looper.getMainLooper());
            hostViewCallback = new HostViewCallback(this);
        } else {
            // placeholder background in the layout editor
            setBackgroundColor(Color.parseColor("#DFDCDB"));
        }
    }

    /**
     * Instantiates a new Mn et view.
     *
     * @param context the context
     */
    public MNetView(Context context) {
        // The byte cast selects the (Context, byte) constructor, which passes null attributes and
        // style 0 down to the full constructor.
        this(context, (byte) 0);
    }

    /**
     * Instantiates a new Mn et view declared in a layout.
     *
     * @param context the context
     * @param attrs   the layout attributes
     */
    public MNetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Mn et view without attributes.
     *
     * @param context the context
     * @param ignored not used
     */
    public MNetView(Context context, byte ignored) {
        this(context, null, 0);
    }

    /**
     * Runs when a render finishes, through HostViewCallback.onAdLoaded or the adx listener, and
     * again from load() when a prefetched view is already shown.
     */
    private void fireAdLoaded() {
        if (listeners == null) return;
        Event event = Event.EventFactory.create("mnetview_ad_loaded").withParam("ad_unit_id", adUnitId).
                withParam("visibility", getVisibility() == VISIBLE).
                withParam("ad_cycle_id", adCycleId);

        if (!reused) {
            // The time since loadInternal stamped loadTime. For example, loadTime 1000 and a
            // current time of 1450 report 450.
            Object loadDuration = System.currentTimeMillis() - loadTime;
            event.withParam("load_time", loadDuration);
        } else {
            event.withParam("reuse", (Object) true);
        }
        Analytics.getInstance().track(event);

        AdTracker.stopTimer(adCycleId, "net");

        // Only an original, non-reused view reports the cycle, so a cycle shared with a clone is
        // reported once.
        if (!cloned && !reused) AdTracker.report(adCycleId);

        // A view that loads while detached stays in state 4 until onAttachedToWindow promotes it
        // to 5.
        if (attached) state.setState(5);
        else state.setState(4);
        for (AdListener2 listener : listeners) listener.onAdLoaded();
        // The refresh delay counts from the end of the load, after all listeners have been called.
        scheduleRefresh();
    }

    /**
     * Renders one bid. On a null bid or a missing controller it returns the permit itself;
     * otherwise the controller's onAdLoaded or onError returns it later.
     */
    private final void showBid(Ad2 ad2) {
        if (ad2 == null) {
            requestLock.release();
            state.setState(6);
            showError(new AdException(AdError2.NO_FILL.toString(), 3));
            return;
        }

        // The bid's size in dp becomes the minimum size in pixels, and loadInternal later falls
        // back to it for the shimmer size.
        setMinimumWidth(DisplayUtils.dpToPx(getContext(), ad2.getSize().width));
        setMinimumHeight(DisplayUtils.dpToPx(getContext(), ad2.getSize().height));

        link = Registry.getContent().getUrl();
        adSize = new AdSize2(ad2.width, ad2.height);
        renderer = ControllerFactory.getInstance().createAdController(AdTypeMapper.map(ad2.adType));
        // Without a controller for this format, nothing is rendered and the load ends in an error.
        if(renderer == null) {
            requestLock.release();
            showError(new AdException(AdError2.AD_LOAD_ERROR.toString()));
            return;
        }

        // The listener is set before binding so the controller's loaded or error callbacks reach
        // this view.
        renderer.setListener(hostViewCallback);

        // The chosen bid is written into the shared response before binding, so the controller
        // reads it as winningBid.
        bidResponse.winningBid = ad2;
        renderer.bindAdData(bidResponse);
    }

    /**
     * A null request makes loadInternal build one from the fields set on this view.
     */
    private void loadDefault() {
        loadInternal(null);
    }

    private void setBidResponses(List<Ad2> adUnits) {
        this.bidResponse.ads = adUnits;
    }

    private void setCloned(boolean cloned) {
        this.cloned = cloned;
    }

    private void setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
    }

    private void selectAndShowBid(List<Ad2> ad2s) {
        // Takes the single request permit without blocking. It is given back when this render
        // ends (HostViewCallback.onAdLoaded or onError, the adx listener, or showBid's early
        // returns), so a second render or load cannot start while this one is in flight.
        if (!requestLock.tryAcquire()) {
            MNetLogger.warnCode(AdError2.ONGOING_AD_REQUEST);
            return;
        }

        Ad2 adxBid = null, fpdBid = null;
        selectedBid = null;
        adxSelected = false;
        // Each pass keeps the last match of each kind. For bids [A fpd, B adx, C] with
        // selectedBidder C, the loop gives selectedBid C, adxBid B, fpdBid A, and adxSelected
        // true.
        for (Ad2 ad2 : ad2s) {
            if (ad2.bidderId.equals(selectedBidder)) selectedBid = ad2;

            if (ad2.isAdxd()) {
                adxBid = ad2;
                adxSelected = true;
            }

            if (ad2.isFpd()) fpdBid = ad2;
        }

        // Fallback order: the first-party bid, otherwise the first bid that is not adx. If every
        // bid is adx, selectedBid stays null and showBid reports no fill.
        if (selectedBid == null) {
            if (prefetch) {
                DebugLog.logEvent("##MNetView##", "Bidder id not found in bid responses");
            }
            if (fpdBid != null) selectedBid = fpdBid;
            else {
                for (Ad2 ad2 : ad2s) {
                    if (ad2.isAdxd()) continue;
                    selectedBid = ad2;
                    break;
                }
            }
            if (selectedBid != null) selectedBidder = selectedBid.bidderId;
        }

        // The adx path needs an adx bid, loaded adx classes, and a selected bid that is
        // first-party, or third-party with third-party support enabled. Otherwise the selected bid
        // is rendered directly.
        if (adxSelected && AdxDfpHandler.isClassesLoaded() && selectedBid != null && (selectedBid.isFpd() || (selectedBid.isTpd() && AdxDfpHandler.isThirdPartyEnabled()))) {
            if (fpdBid != null) AdxDetail.processBid(fpdBid);

            // The detached clone carries the selected bid as a one-bid prefetched response in
            // state 3, with the same cycle id. It is passed to AdxDfpHandler.bufferAdView together
            // with the adx bid.
            MNetView clone = new MNetView(getContext());
            clone.setAdUnitId(adUnitId);
            clone.setSelectedBidder(selectedBidder);
            clone.bidResponse = new AdResponse();
            clone.setBidResponses(Collections.singletonList(selectedBid));
            clone.setPrefetch(true);
            clone.setCloned(true);
            clone.adCycleId = adCycleId;
            clone.getAdState().setState(3);

            // adSize holds the size set by the last showBid, or before any showBid the selected
            // bid's size, converted from dp to pixels. For example, 320x50 dp at density 2.0 gives
            // 640x100 px.
            if (adSize == null) adSize = selectedBid.getSize();
            int width = DisplayUtils.dpToPx(getContext(), adSize.width);
            int height = DisplayUtils.dpToPx(getContext(), adSize.height);
            clone.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            clone.setMinimumWidth(width);
            clone.setMinimumHeight(height);

            AdxDfpHandler adxDfpHandler = new AdxDfpHandler(getContext());
            adxDfpHandler.listener = new AdListener2() {
                @Override
                public void onAdLoaded() {
                    // The adx view ends the render started here, so the permit is returned.
                    requestLock.release();
                    triggerAdLoaded(MNetView.this);
                }

                @Override
                public void onAdClosed() {
                    notifyClosed(MNetView.this);
                }

                @Override
                public void onAdClicked() {
                    notifyClicked(MNetView.this);
                }

                @Override
                public void onError(final String message, final int errorCode) {
                    // On adx failure the view is cleared and the selected bid is rendered instead.
                    // The permit taken above is still held, so showBid or the controller callbacks
                    // return it.
                    MNetView.this.removeAllViews();
                    DebugLog.logDebug("##MNetView##", "adx load ad failed, fallback");
                    showBid(selectedBidOf(MNetView.this));
                    adxSelected = false;
                }
            };
            // A returned view fills this container and replaces any shimmer. When none comes back
            // only the permit is returned; the state and listeners are left as they are.
            View v = adxDfpHandler.createPublisherAdView(adxBid, AdxDfpHandler.bufferAdView(clone, adxBid));
            if (v != null) {
                v.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                removeAllViews();
                addView(v);
            } else {
                DebugLog.logEvent("##MNetView##", "Adx returned null view");
                requestLock.release();
            }
            return;
        }
        showBid(selectedBid);
    }

    /**
     * Sets state 6 before the listener null check, then tells each listener and schedules a
     * refresh, so a failed load is retried after refreshInterval when refresh is enabled.
     */
    private void showError(AdException exception) {
        state.setState(6);
        if (listeners == null) return;

        Analytics.getInstance().track(Event.EventFactory.create("mnetview_ad_failed").withParam("ad_cycle_id", adCycleId).withParam("error", exception.getMessage()));

        // Clones do not report the cycle, which matches the check in fireAdLoaded.
        if(!cloned) {
            AdTracker.report(adCycleId);
        }

        for (AdListener2 adLoadListener : listeners) adLoadListener.onError(exception.getMessage(), exception.errorCode);
        scheduleRefresh();
    }

    /**
     * Holds the permit from here until AdLoadCallback answers, or returns it at once when the
     * request is invalid.
     */
    private void loadInternal(AdRequest request) {
        DebugLog.logDebug("##MNetView##", "internal load");
        if (!requestLock.tryAcquire()) {
            MNetLogger.warnCode(AdError2.ONGOING_AD_REQUEST);
            return;
        }

        // Without a supplied request the fields of this view form one; a supplied request instead
        // sets adUnitId.
        if (request == null) {
            Content targeting;
            String candidate = contextLink;
            if (!TextUtils.isEmpty(candidate) && Patterns.WEB_URL.matcher(candidate).matches())
                targeting = new Content(candidate, candidate);
            else targeting = Registry.getContent();

            AdRequest.Builder builder = new AdRequest.Builder().setAdUnitId(adUnitId);
            builder.targeting = targeting;
            request = builder.setAdType(adType).setAdSizes(sizes).setAdSlotName(keywords).setFdEnabled(true).build();
        } else adUnitId = request.adUnitId;

        if(!MnetUtils.validateAdRequest(request)) {
            DebugLog.logDebug("##MNetView##", "invalid request");
            requestLock.release();
            showError(new AdException("Invalid request. Check log for details."));
            return;
        }

        AdSize2[] adSize2s = request.adSizes;
        // A shimmer placeholder is added only when config enables it, exactly one size is
        // requested and the view has no children, so a refresh over a shown ad adds none.
        if (ConfigManager.getInstance().getConfig().shouldShimmer && adSize2s.length == 1 && getChildCount() == 0) {
            MraidView shimmer = new MraidView(getContext());
            ImageView loadingView = new LoadingView(getContext());
            AdSize2 adSize2 = adSize2s[0];
            DebugLog.logDebug("##MNetView##", adSize2.toString());

            String url;
            // Sizes other than BANNER and MEDIUM_RECTANGLE all use the interstitial shimmer.
            if (AdSize2.BANNER.equals(adSize2)) {
                DebugLog.logDebug("##MNetView##", "banner shimmer");
                url = LoadingView.shimmerUrl(adUnitId, "banner");
            } else if (AdSize2.MEDIUM_RECTANGLE.equals(adSize2)) {
                DebugLog.logDebug("##MNetView##", "medium shimmer");
                url = LoadingView.shimmerUrl(adUnitId, "medium");
            } else {
                DebugLog.logDebug("##MNetView##", "interstitial shimmer");
                url = LoadingView.shimmerUrl(adUnitId, "interstitial");
            }

            // Before layout the width and height are 0, so the minimum size set by the last
            // showBid is used instead; on a first load that is also 0 unless set elsewhere.
            int width = getWidth();
            int height = getHeight();
            if (width == 0 || height == 0) {
                width = getMinimumWidth();
                height = getMinimumHeight();
            }
            DebugLog.logDebug("##MNetView##", "shimmer view size " + width + " " + height);
            shimmer.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            MnetUtils.loadCachedImageInto(loadingView, url);
            loadingView.setScaleType(ImageView.ScaleType.FIT_XY);
            shimmer.addView(loadingView);

            addView(shimmer);
            shimmer.startShimmer();
        }

        // The pair's first value is the refresh flag and its second the interval in seconds.
        Pair<Boolean, Long> values = ConfigManager.getInstance().lookup(adUnitId);

        canRefresh.set(values.first);
        refreshInterval = values.second;

        loadTime = System.currentTimeMillis();
        DebugLog.logDebug("##MNetView##", "MNetUser " + SdkConfig.getUser());
        state.setState(2);

        adRequest.requestAd(request, callback);

        // The cycle id is read back from the request after it is sent, and the net timer started
        // here is stopped in fireAdLoaded.
        adCycleId = request.adCycleId;
        AdTracker.startTimer(adCycleId, "net");

        // The load event is tracked on a background thread and reads adUnitId when it runs.
        BackgroundExecutor.submit(new SafeRunnable() {
            @Override
            public void execute() {
                Analytics.getInstance().track(Event.EventFactory.create("mnetview_load").withParam("ad_unit_id", adUnitOf(MNetView.this)).withParam("ad_cycle_id", adCycleId));
            }
        });
    }

    public final void cancelRefresh() {
        handler.removeCallbacks(adRefreshRunnable);
    }

    /**
     * Removing the pending runnable first keeps at most one refresh queued. For example, an
     * interval of 30 posts after 30000 ms.
     */
    private void scheduleRefresh() {
        cancelRefresh();
        if (!canRefresh.get()) return;
        handler.postDelayed(adRefreshRunnable, TimeUnit.SECONDS.toMillis(refreshInterval));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;

        // A view that loaded while detached becomes state 5 once it is attached.
        if (state.isStateFour()) state.setState(5);

        updateViewability();
        // Being attached again ends any pending reuse polling and resets its counter.
        cancelReuseCheck();
        requestLayout();
    }

    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateViewability();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DebugLog.logDebug("##MNetView##", "onSizeChanged() - w " + w + " , h " + h + " , oldW " + oldw + " , oldeH " + oldh);
        updateViewability();
    }

    /**
     * Returns false when no layout params are set yet.
     */
    private boolean isWrapContentWidth() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params == null) return false;
        return params.width == LayoutParams.WRAP_CONTENT;
    }

    private boolean isWrapContentHeight() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params == null) return false;
        return params.height == LayoutParams.WRAP_CONTENT;
    }

    /**
     * Sends the controller the attachment, shown flag, current size and wrap-content flags.
     * Attach, visibility and size changes all call it.
     */
    private void updateViewability() {
        if (renderer == null) return;

        renderer.onViewStateChanged(ViewState.create(attached, isShown(), getWidth(), getHeight(), isWrapContentHeight(), isWrapContentWidth()));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;

        DebugLog.logDebug("##MNetView##", "mnetview detached from window");
        // Detaching is what starts a reuse check.
        checkReuse();
    }

    /**
     * A view is cached only when it is detached, cacheable, in state 4 or 5, and has server
     * extras.
     */
    private void checkReuse() {

        DebugLog.logDebug("##MNetView##", "checking for reuse");

        if (attached) return;

        if (!canCacheView() || !(state.isStateFive() || state.isStateFour()) || !(serverExtras != null)) {
            DebugLog.logDebug("##MNetView##", "not reusing mnetview " + canCacheView() + " " + state.isStateFive() + " " + serverExtras + " isCloned " + cloned);
            return;
        }

        // With no parent left the view is cached at once. Otherwise it polls every 200 ms; the
        // pre-increment lets 10 polls run, about 2 seconds, and the 11th attempt cancels.
        if (getParent() == null) {
            reuseCachedView();
            DebugLog.logDebug("##MNetView##", "reusing mnetview, cloned? " + cloned + " parent? " + getParent());
        } else {
            DebugLog.logDebug("##MNetView##", "view still attached to parent, scheduling check");

            if (++reuseCheckCount > 10) {
                DebugLog.logDebug("##MNetView##", "reuse check max reached, abort checks");
                cancelReuseCheck();
                return;
            }

            if (reuseCheckRunnable == null) reuseCheckRunnable = new SafeRunnable() {
                @Override
                public void execute() {
                    onReuseCheck(MNetView.this);
                }
            };
            handler.postDelayed(reuseCheckRunnable, 200);
        }
    }

    /**
     * Keeps only the selected bid, rebuilds the server extras from it, stores this view under
     * adUnitId in WebViewCache and resets the controller. Setting reused then changes how later
     * loads are reported.
     */
    public final void reuseCachedView() {
        if (bidResponse == null || selectedBid == null) return;
        setBidResponses(Collections.singletonList(selectedBid));

        if (serverExtras == null) serverExtras = new HashMap<>();
        serverExtras.clear();
        fillBidExtras(selectedBid, serverExtras);

        WebViewCache.getInstance().put(adUnitId, this);
        renderer.resetForReuse();
        reused = true;
    }

    /**
     * Also resets the counter, so a later detach gets a fresh 10 polls.
     */
    private void cancelReuseCheck() {
        if (reuseCheckRunnable != null) {
            handler.removeCallbacks(reuseCheckRunnable);
            reuseCheckRunnable = null;
        }
        reuseCheckCount = 0;
    }

    /**
     * Finds the ad size of the bid for the given bidder.
     *
     * @param bidderId the bidder id, or null for the default bid
     * @return the ad size, or null if no bid matches
     */
    @Nullable
    public final AdSize2 findAdSize(String bidderId) {
        // Unlike selectAndShowBid, an adx entry here replaces a bidderId match, because it is
        // assigned after the match in the same loop.
        if (bidResponse == null || bidResponse.ads == null) return null;

        Ad2 fpdBid = null, selBid = null;
        for (Ad2 ad2 : bidResponse.ads) {
            // For example, with bids [A fpd, B adx] and bidderId "A", selBid becomes B because the
            // adx check runs after the match.
            if (ad2.bidderId.equals(bidderId)) selBid = ad2;

            if (ad2.isAdxd()) selBid = ad2;

            if (ad2.isFpd()) fpdBid = ad2;
        }

        // A null bidderId falls back to the first-party bid, otherwise the first non-adx bid. A
        // non-null id with no match and no adx bid returns null.
        Ad2 result = selBid;
        if (bidderId == null) {
            if (fpdBid != null) result = fpdBid;
            else {
                for (Ad2 bid : bidResponse.ads) {
                    if (bid.isAdxd()) continue;
                    result = bid;
                    break;
                }
            }
        }

        if (result == null) return null;
        return AdSize2.parse(result.size);
    }

    /**
     * Load.
     */
    public final void load() {
        // Without prefetch this starts a new request. With prefetch it fires the loaded event
        // again for a view in state 4 or 5, or renders the stored bids. Any exception becomes
        // INTERNAL_ERROR with code 5.
        try {
            if (!prefetch) loadDefault();
            else {
                // A reused view is already rendered, so only an impression is logged before the
                // loaded event is repeated.
                if (getAdState().isStateFive() || getAdState().isStateFour()) {
                    if (reused) {
                        DebugLog.logDebug("##MNetView##", "View already shown, logging impression");
                        renderer.logReuseImpression(true);
                    }
                    fireAdLoaded();
                } else {
                    selectAndShowBid(bidResponse.ads);
                }
            }
        } catch (Exception e) {
            showError(new AdException(AdError2.INTERNAL_ERROR.toString(), 5));
            DebugLog.logError("##MNetView##", "load ad error", e);
        }
    }

    /**
     * Add listener.
     *
     * @param listener the listener
     */
    public final void addAdListener(AdListener2 listener) {
        // listeners is null in edit mode, so this throws there.
        listeners.add(listener);
    }

    /**
     * Prefetches an ad. Must be called on the main thread.
     *
     * @param request  the ad request
     * @param listener the listener notified of the prefetch result
     */
    public final void prefetch(@NonNull AdRequest request, AdLoadListener listener) {
        // prefetch is set before loadInternal so that AdLoadCallback stores the response instead
        // of rendering it.
        try {
            prefetch = true;
            prefetchListener = listener;
            sizes = request.adSizes;
            adUnitId = request.adUnitId;
            adCycleId = request.adCycleId;
            Analytics.getInstance().track(Event.EventFactory.create("mnetview_prefetch").withParam("ad_unit_id", request.adUnitId));
            loadInternal(request);
        } catch (Exception e) {
            showError(new AdException(AdError2.INTERNAL_ERROR.toString(), 5));
            DebugLog.logError("##MNetView##", "prefetch ad error", e);
        }
    }

    /**
     * Clear listeners.
     */
    public final void clearListeners() {
        // When listeners is null this returns before videoListeners is cleared.
        if (listeners == null) return;
        listeners.clear();

        if (videoListeners == null) return;
        videoListeners.clear();
    }

    /**
     * Destroy mnet view.
     */
    public final void destroy() {
        // Does not unsubscribe from the EventBus; the activity-destroyed handler calls
        // unregisterLifecycle before calling this.
        if (listeners != null) listeners.clear();

        if (videoListeners != null) videoListeners.clear();

        if (renderer != null) renderer.destroy();

        cancelRefresh();
    }

    public final Map<String, Object> getServerExtras() {
        DebugLog.logDebug("##MNetView##", "getserverrextras " + serverExtras);
        return serverExtras;
    }

    /**
     * Returns true only when config exists, reuse is enabled, no adx bid was seen, and either
     * selectedBidder equals "10000" ignoring case or no bidder is chosen and some bid passes
     * isTenThousandBidder.
     */
    public final boolean canCacheView() {
        if (bidResponse == null) return false;

        if (ConfigManager.getInstance().getConfig() == null) {
            DebugLog.logDebug("##MNetView##", "cancacheview, publisherconfig null");
            return false;
        }

        boolean enabled = ConfigManager.getInstance().getConfig().adviewReuseEnabled;
        if (enabled && !adxSelected) {
            if (selectedBidder != null && selectedBidder.equalsIgnoreCase("10000")) return true;
            if (selectedBidder == null) {
                for (Ad2 bid : bidResponse.ads) if (bid.isTenThousandBidder()) return true;
            }
            DebugLog.logDebug("##MNetView##", "cancacheview selected bidresponse bidderid not ybnca");
        }

        DebugLog.logDebug("##MNetView##", "cancacheview selectedBidder " + (selectedBidder == null) + " enabled " + enabled + " isAdx " + adxSelected);
        return false;
    }

    /**
     * Sets selected bidder.
     *
     * @param selectedBidder the selected bidder
     */
    public final void setSelectedBidder(String selectedBidder) {
        this.selectedBidder = selectedBidder;
    }

    /**
     * Gets selected bidder.
     *
     * @return the selected bidder
     */
    public final String getSelectedBidder() {
        return selectedBidder;
    }

    /**
     * Sets ad type.
     *
     * @param adType the ad type
     */
    public final void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * Gets ad state.
     *
     * @return the ad state
     */
    public final StateMachine getAdState() {
        return state;
    }

    /**
     * Sets keywords sent with the ad request.
     *
     * @param keywords the keywords
     */
    public final void setKeywords(String keywords) {
        DebugLog.logDebug("##MNetView##", "setKeywords() called " + keywords);
        // The analytics event is sent on a background thread; the field itself is set right away
        // on the caller's thread.
        BackgroundExecutor.submit(new SafeRunnable() {
            @Override
            public void execute() {
                Analytics.getInstance().track(Event.EventFactory.create("mnetview_set_keywords").withParam("keywords", keywords));
            }
        });
        this.keywords = keywords;
    }

    /**
     * Sets context link.
     *
     * @param contextLink the context link
     */
    public final void setContextLink(String contextLink) {
        this.contextLink = contextLink;
    }

    /**
     * Sets multiple ad sizes.
     *
     * @param adSizes the ad sizes
     */
    public final void setSizes(AdSize2... adSizes){
        DebugLog.logDebug("##MNetView##", "multiple ad size");
        sizes = adSizes;
    }

    /**
     * Sets ad unit id.
     *
     * @param adUnitId the ad unit id
     */
    public final void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Gets ad unit id.
     *
     * @return the ad unit id
     */
    public final String getAdUnitId() {
        return adUnitId;
    }


    @Override
    public final void setVisibility(int visibility) {
        // A visibility change is passed on to the controller.
        super.setVisibility(visibility);
        updateViewability();
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Gets link.
     *
     * @return the link
     */

    public final String getLink() {
        return link;
    }

    /**
     * Gets context link.
     *
     * @return the context link
     */
    public final String getContextLink() {
        return contextLink;
    }

    /**
     * Gets ad cycle id.
     *
     * @return the ad cycle id
     */
    public final String getAdCycleId() {
        return adCycleId;
    }

    /**
     * A context that is not an Activity throws ClassCastException, which is caught and returned as
     * null.
     */
    private Activity getActivity() {
        try {
            return (Activity) getContext();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * These static helpers let the static nested callbacks reach the view's private state through
     * a view reference. The setters return the assigned value.
     */
    public static Map setServerExtras(MNetView view, Map serverExtras) {
        return view.serverExtras = serverExtras;
    }

    public static AdResponse setBidResponse(MNetView view, AdResponse response) {
        return view.bidResponse = response;
    }

    public static void onReuseCheck(MNetView view) {
        view.checkReuse();
    }

    public static boolean clearAdxFlag(MNetView ad) {
        return ad.adxSelected = false;
    }

    public static Ad2 selectedBidOf(MNetView ad) {
        return ad.selectedBid;
    }

    public static Activity hostActivity(MNetView ad) {
        return ad.getActivity();
    }

    /**
     * Removes the same four subscriptions the constructor adds.
     */
    public static void unregisterLifecycle(MNetView view) {
        EventBus.getInstance().unsubscribe("event_activity_created", view.eventListener);
        EventBus.getInstance().unsubscribe("event_activity_resumed", view.eventListener);
        EventBus.getInstance().unsubscribe("event_activity_paused", view.eventListener);
        EventBus.getInstance().unsubscribe("event_activity_destroyed", view.eventListener);
    }

    public static void selectAndShowBid(MNetView view, List ad2s) {
        view.selectAndShowBid(ad2s);
    }

    public static StateMachine adStateOf(MNetView view) {
        return view.state;
    }

    public static void putBidExtras(Ad2 ad2, Map<String, Object> map) {
        fillBidExtras(ad2, map);
    }

    public static void showError(MNetView view, AdException e) {
        view.showError(e);
    }

    public static Map serverExtrasOf(MNetView view) {
        return view.serverExtras;
    }

    public static String adUnitOf(MNetView view) {
        return view.adUnitId;
    }

    /**
     * Tracks the click for the current cycle, then tells every listener.
     */
    public static void notifyClicked(MNetView view) {
        if (view.listeners == null) return;
        Analytics.getInstance().track(Event.EventFactory.create("mnetview_ad_clicked").withParam("ad_cycle_id", view.adCycleId));
        for (AdListener2 listener : view.listeners) {
            listener.onAdClicked();
        }
    }

    public static Semaphore loadLockOf(MNetView view) {
        return view.requestLock;
    }

    public static void updateViewabilityOf(MNetView view) {
        view.updateViewability();
    }

    public static boolean isAttached(MNetView view) {
        return view.attached;
    }

    public static boolean isWrapContentWidthOf(MNetView view) {
        return view.isWrapContentWidth();
    }

    public static boolean isWrapContentHeightOf(MNetView view) {
        return view.isWrapContentHeight();
    }

    public static boolean isPrefetch(MNetView view) {
        return view.prefetch;
    }

    public static AdLoadListener prefetchListenerOf(MNetView view) {
        return view.prefetchListener;
    }

    public static void notifyClosed(MNetView view) {
        if (view.listeners == null) return;
        Analytics.getInstance().track(Event.EventFactory.create("mnetview_ad_closed").withParam("ad_cycle_id", view.adCycleId));
        for (AdListener2 listener : view.listeners) {
            listener.onAdClosed();
        }
    }

    public static void notifyVideoStarted(MNetView view) {
        if (view.videoListeners == null) return;
        Analytics.getInstance().track(Event.EventFactory.create("mnetview_video_ad_started").withParam("ad_cycle_id", view.adCycleId));
        for (VideoListener listener : view.videoListeners) listener.onVideoStarted();
    }

    public static void notifyVideoCompleted(MNetView view) {
        if (view.videoListeners == null) return;
        Analytics.getInstance().track(Event.EventFactory.create("mnetview_video_ad_completed").withParam("ad_cycle_id", view.adCycleId));
        for (VideoListener listener : view.videoListeners) listener.onVideoCompleted();
    }

    public static void triggerAdLoaded(MNetView view) {
        view.fireAdLoaded();
    }

    /**
     * Copies a bid's server extras into the given map and skips adx bids. When it is called for
     * each bid of a response, a later bid's value wins for a shared key.
     */
    public static void fillBidExtras(Ad2 adUnit, Map<String, Object> serverExtras) {
        if (adUnit.serverExtras == null) return;

        // we dont set any serverextras for adx
        if (adUnit.isAdxd()) return;

        for (Map.Entry<String, Object> entry : adUnit.serverExtras.entrySet()) {
            Object value = entry.getValue();
            // template handles
            if (entry.getValue() instanceof String) value = MacroResolver.resolve((String) entry.getValue(), adUnit);

            serverExtras.put(entry.getKey(), value);
        }
    }

    /**
     * Handles the four activity events subscribed in the constructor.
     */
    public final class ActivityEventListener implements EventListener {

        @Override
        public final void onEvent(Object params) {
            // Events are matched to this view by comparing the host activity's local class name
            // with activityName. Events for other activities are ignored.
            SessionInfo session = (SessionInfo) params;

            Activity currentActivity = hostActivity(MNetView.this);
            // A view whose context is not an Activity ignores every event.
            if (currentActivity == null) return;

            switch (session.eventName) {
                case "event_activity_created":
                    break;
                case "event_activity_destroyed":
                    if (currentActivity.getLocalClassName().equals(session.activityName)) {
                        DebugLog.logDebug("##MNetView##", "destroying host MNetView");
                        // Unsubscribing before destroy keeps further events from reaching a
                        // destroyed view.
                        unregisterLifecycle(MNetView.this);
                        destroy();
                    }
                    break;
                case "event_activity_resumed":
                    if (currentActivity.getLocalClassName().equals(session.activityName)) {
                        DebugLog.logDebug("##MNetView##", "resuming host MNetView");
                    }
                    break;
                case "event_activity_paused":
                    if (currentActivity.getLocalClassName().equals(session.activityName)) {
                        DebugLog.logDebug("##MNetView##", "pausing host MNetView");
                        // Pausing only cancels the pending refresh. Resuming logs but does not
                        // reschedule, so refreshes restart after the next load result.
                        cancelRefresh();
                    }
                    break;
            }
        }
    }
    /**
     * Receives the chain's result. Through WeakHolder it acts only when the view is still
     * available; otherwise it logs a debug line.
     */
    public static final class AdLoadCallback implements LoadCallback {

        public WeakHolder<MNetView> holder;

        public AdLoadCallback(MNetView view) {
            holder = new WeakHolder<>(view);
        }

        @Override
        public void onBidResponse(final AdResponse response) {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {
                    DebugLog.logDebug("##MNetView##", "adview is dereferenced!");

                }

                @Override
                public void onAvailable(MNetView ad) {
                    // The permit from loadInternal is released first. In the non-prefetch path,
                    // selectAndShowBid takes it again for rendering.
                    loadLockOf(ad).release();
                    // Moves state 2 to 3 only, so other states set in the meantime are kept.
                    if (adStateOf(ad).isStateTwo())
                        adStateOf(ad).setState(3);

                    setBidResponse(ad, response);
                    // The cycle id comes from the request carried by the response, which keeps
                    // analytics on the cycle that was answered.
                    ad.adCycleId = response.request.adCycleId;

                    if (isPrefetch(ad)) {
                        Map<String, Object> serverExtras = serverExtrasOf(ad);

                        // Reuses and clears the existing map, or creates a new one, and then
                        // merges the extras of every bid into it.
                        if (serverExtras == null) serverExtras = new HashMap<>();
                        else serverExtras.clear();

                        for (Ad2 adUnit : response.ads) putBidExtras(adUnit, serverExtras);

                        serverExtras.put("default_ad_loaded", response.defaultAdLoaded);
                        // The preload flag is set only when the response has exactly one bid with
                        // preloadEnabled.
                        if (response.ads.size() == 1 && response.ads.get(0).preloadEnabled)
                            serverExtras.put("mnet_should_preload", true);

                        setServerExtras(ad, serverExtras);
                        AdLoadListener prefetchListener = prefetchListenerOf(ad);
                        prefetchListener.onAdLoaded();
                    } else selectAndShowBid(ad, response.ads);
                }
            });

        }

        @Override
        public void onLoadFailed(final AdException exception) {
            DebugLog.logDirectError("##MNetView##", exception.getMessage(), exception);
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {
                    DebugLog.logDebug("##MNetView##", "adview is dereferenced!");
                }

                @Override
                public void onAvailable(MNetView ad) {
                    // Returns the permit, marks failure and removes any shimmer. The error then
                    // goes to the publisher listeners, or for a prefetch only to prefetchListener.
                    loadLockOf(ad).release();
                    adStateOf(ad).setState(6);

                    ad.removeAllViews();
                    if (!isPrefetch(ad)) {
                        showError(ad, exception);
                    } else {
                        AdLoadListener prefetchListener = prefetchListenerOf(ad);
                        prefetchListener.onAdFailed();
                    }
                }
            });

        }
    }

    /**
     * Receives the controller's callbacks and applies them to the view while WeakHolder still
     * holds it; when it is cleared, each callback does nothing.
     */
    public static final class HostViewCallback implements AdControllerListener {

        public WeakHolder<MNetView> holder;

        public HostViewCallback(MNetView view) {
            holder = new WeakHolder<>(view);
        }

        @Nullable
        @Override
        public final ViewState getViewState() {
            // Returns null when the view is gone. An attached view reports its laid-out size.
            MNetView view = holder.get();
            if (view == null) return null;

            if (isAttached(view)) {
                return ViewState.create(isAttached(view), view.isShown(), view.getWidth(), view.getHeight(), isWrapContentHeightOf(view), isWrapContentWidthOf(view));
            } else {
                // A detached view has no layout size, so it is measured with a zero spec, which is
                // MeasureSpec.UNSPECIFIED, and its measured size is reported.
                view.measure(0, 0);
                return ViewState.create(isAttached(view), view.isShown(), view.getMeasuredWidth(), view.getMeasuredHeight(), isWrapContentHeightOf(view), isWrapContentWidthOf(view));
            }
        }

        @Override
        public final void onRemoveAllViews() {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView ad) {
                    ad.removeAllViews();
                }
            });
        }

        @Override
        public final void setContentView(final View view) {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView v) {
                    // The content keeps its own width and height when it has layout params;
                    // otherwise it takes the host's current size. In both cases it is centred
                    // before being added.
                    v.removeAllViews();
                    DebugLog.logDebug("##MNetView##", "setContentView() " + v.getHeight() + " : " + v.getWidth());

                    LayoutParams params;
                    if (view.getLayoutParams() != null)
                        params = new LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
                    else params = new LayoutParams(v.getWidth(), v.getHeight());

                    params.gravity = Gravity.CENTER;
                    view.setLayoutParams(params);
                    onRemoveAllViews();

                    v.addView(view);
                }
            });
        }

        @Override
        public final void onAdShown() {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView ad) {
                    // Marks the ad as shown whatever the previous state was.
                    ad.getAdState().setState(5);
                }
            });
        }

        @Override
        public final void onAdClicked() {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView ad) {
                    notifyClicked(ad);
                }
            });
        }

        @Override
        public final void onAdClosed() {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView ad) {
                    notifyClosed(ad);
                }
            });
        }

        @Override
        public final void onAdLoaded() {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView ad) {
                    // The controller gets the current view state before the loaded event is fired.
                    updateViewabilityOf(ad);
                    // A renderer refresh ends the render started in selectAndShowBid, so the
                    // permit is returned before the loaded event schedules the next refresh.
                    loadLockOf(ad).release();
                    triggerAdLoaded(ad);
                }
            });
        }

        @Override
        public final void onVideoStarted() {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView ad) {
                    notifyVideoStarted(ad);
                }
            });
        }

        @Override
        public final void setVisibility(final int visibility) {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView view) {
                    view.setVisibility(visibility);
                }
            });
        }

        @Override
        public final void onVideoCompleted() {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView ad) {
                    notifyVideoCompleted(ad);
                }
            });
        }

        @Override
        public final void onError(final AdException exception) {
            holder.withReference(new ActionCallback<MNetView>() {
                @Override
                public void onCleared() {

                }

                @Override
                public void onAvailable(MNetView ad) {
                    // Returns the render permit before reporting, so the refresh scheduled by
                    // showError can take it again.
                    loadLockOf(ad).release();
                    showError(ad, exception);
                    ad.removeAllViews();
                }
            });
        }

        @Override
        public final Activity getActivity() {
            // Returns the view's context only when it is an Activity, and null when the view is
            // gone.
            if(MnetUtils.isNullOrCleared(holder)) {
                return null;
            }

            MNetView mnetView = holder.get();
            if(mnetView == null) return null;

            if(mnetView.getContext() instanceof Activity) {
                return  (Activity) mnetView.getContext();
            }

            return null;
        }
    }
}
