/*
 * Drives one interstitial ad through request, bid selection, loading and display, and passes each
 * outcome to listeners and analytics. load() sends an AdRequest through the adapter chain, and
 * AdLoadCallback receives the response. The callback either parks the response for a prefetch
 * caller or passes it to selectWinningBid, which loads the chosen bid in an AdController or, when
 * an adx bid is present, first tries an AdxDfpHandler interstitial. Controller and fallback events
 * come back through AdEventForwarder and the notify methods, while adState gates load() and
 * show().
 */
package briroro;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class InterstitialAd2 {
    /**
     * Set from the built request in load() and again from the response's request in onBidResponse;
     * every analytics event and AdTracker call uses it as its key.
     */
    public String adCycleId;

    public List<InterstitialAdListener2> listeners;
    public List<VideoListener> videoListeners;
    public Context context;
    public String adUnitId;
    public String adUrl;
    public String keywords;
    public int adFormat;
    /**
     * When true, onBidResponse only stores the response and calls prefetchCallback, and the next
     * load() selects a bid from that stored response instead of sending a new request;
     * onLoadFailed then calls prefetchCallback.onAdFailed instead of notifying listeners.
     */
    public boolean prefetch;
    /**
     * Dereferenced without a null check on both prefetch paths, so it must be set whenever
     * prefetch is true.
     */
    public AdLoadListener prefetchCallback;
    public StateMachine adState;
    public AdapterChain adRequester;
    
    /**
     * Milliseconds from System.currentTimeMillis when the request is sent; notifyLoaded reports
     * now minus this as load_time, e.g. loaded at 10,500 after a request at 10,000 gives 500.
     */
    public long requestTime;
    /**
     * True only on the secondary instance built by startFallback; it keeps notifyLoaded and
     * notifyError from calling AdTracker.report.
     */
    public boolean isFallbackAd;
    /**
     * Set by selectBidder and read by selectWinningBid to pick the preferred bid, so it must be
     * set before selection runs.
     */
    public String selectedBidderId;
    public Ad2 selectedBid;
    /**
     * Latest response; loadWinningBid records winningBid and bidSelected on it before binding it
     * to the controller, and startFallback reads its full ads list.
     */
    public AdResponse bidResponse;
    public AdController adController;
    public AdEventForwarder adListener;
    /**
     * Created by startFallback; show() displays its cachedInterstitial while fallbackPending is
     * true.
     */
    public AdxDfpHandler fallbackAd;

    /**
     * True when the last selected list held an adx bid; cleared when the fallback reports an
     * error, after which show() uses the controller path.
     */
    public boolean fallbackPending;
    
    private static final String TAG = "##InterstitalAd##";

    /**
     * Listener attached to the AdController. Each event reaches the ad only through
     * adRef.withReference, whose onCleared branch does nothing, and then calls the matching static
     * notify method; the view callbacks are empty and getViewState returns null.
     */
    public static final class AdEventForwarder implements AdControllerListener {
        public WeakHolder<InterstitialAd2> adRef;

        public AdEventForwarder(InterstitialAd2 interstitialAd2) {
            adRef = new WeakHolder<InterstitialAd2>(interstitialAd2);
        }

        @Override
        public final void onRemoveAllViews() {
        }

        @Override
        public final void onAdLoaded() {
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    notifyLoaded((InterstitialAd2) adObject);
                }
            });
        }

        @Override
        public final void onVideoCompleted() {
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    notifyVideoCompleted((InterstitialAd2) adObject);
                }
            });
        }

        @Override
        public final void onAdShown() {
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    notifyShown((InterstitialAd2) adObject);
                }
            });
        }

        @Override
        public final void setContentView(View view) {
        }

        @Override
        public final void onError(final AdException adException) {
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    InterstitialAd2 interstitialAd2 = (InterstitialAd2) adObject;
                    // The state goes to 1, the same value load() sets on an invalid request or
                    // exception, before listeners are told of the error.
                    getAdState(interstitialAd2).setState(1);
                    failWithError(interstitialAd2, adException);
                }
            });
        }

        @Override
        public final void setVisibility(int visibility) {
        }

        @Override
        public final void onAdClicked() {
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    notifyClicked((InterstitialAd2) adObject);
                }
            });
        }

        @Override
        public final ViewState getViewState() {
            return null;
        }

        @Override
        public final void onVideoStarted() {
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    notifyVideoStarted((InterstitialAd2) adObject);
                }
            });
        }

        @Override
        public final Activity getActivity() {
            InterstitialAd2 ad = adRef.get();
            // Returns the ad's context only when it is an Activity; a cleared reference or a
            // non-Activity context gives null.
            return ((ad != null) && (getContext(ad) instanceof Activity)) ? ((Activity) getContext(ad)) : null;
        }

        @Override
        public final void onAdClosed() {
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    notifyClosed((InterstitialAd2) adObject);
                }
            });
        }
    }

    /**
     * Receives the adapter chain's result for one load() call; like the forwarder, it reaches the
     * ad only through adRef.withReference.
     */
    public static final class AdLoadCallback implements LoadCallback {
        public WeakHolder<InterstitialAd2> adRef;

        public AdLoadCallback(InterstitialAd2 interstitialAd2) {
            adRef = new WeakHolder<InterstitialAd2>(interstitialAd2);
        }

        @Override
        public final void onLoadFailed(final AdException adException) {
            DebugLog.logDirectError(TAG,"error while interstitial loading", adException);
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    final InterstitialAd2 interstitialAd2 = (InterstitialAd2) adObject;
                    // Failure sets state 1 in both branches, but a prefetch caller hears of it
                    // only through onAdFailed, with no listener onError or analytics event.
                    getAdState(interstitialAd2).setState(1);
                    if (InterstitialAd2.isPrefetch(interstitialAd2)) {
                        AdLoadListener prefetchCallback = InterstitialAd2.getPrefetchCallback(interstitialAd2);
                        prefetchCallback.onAdFailed();
                        return;
                    }
                    failWithError(interstitialAd2, adException);
                }
            });
        }

        @Override
        public final void onBidResponse(final AdResponse adResponse) {
            adRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object adObject) {
                    final InterstitialAd2 interstitialAd2 = (InterstitialAd2) adObject;
                    // State 3 is set as soon as a response arrives, before any bid is selected or
                    // loaded.
                    getAdState(interstitialAd2).setState(3);
                    DebugLog.logDebug(TAG,"bid response received");
                    setBidResponse(interstitialAd2, adResponse);
                    setAdCycleId(interstitialAd2, adResponse.request.adCycleId);
                    // In prefetch mode the stored response waits for the next load(), which takes
                    // its prefetch branch and runs selectWinningBid on these ads.
                    if (isPrefetch(interstitialAd2)) {
                        setBidResponse(interstitialAd2, adResponse);
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        Iterator<Ad2> bids = adResponse.ads.iterator();
                        while (bids.hasNext()) {
                            Ad2 ad2 = bids.next();
                            if ((ad2.serverExtras == null) || ad2.isAdxd()) {
                                continue;
                            } else {
                                for (HashMap.Entry<String, Object> next : ad2.serverExtras.entrySet()) {
                                    Object value = next.getValue();
                                    if ((next.getValue() instanceof String)) {
                                        value = MacroResolver.resolve((String) next.getValue(), ad2);
                                    }
                                    hashMap.put(next.getKey(), value);
                                }
                            }
                        }
                        DebugLog.logDebug(TAG,"sending prefetch callback");
                        getAdState(interstitialAd2).setState(3);
                        InterstitialAd2.getPrefetchCallback(interstitialAd2).onAdLoaded();
                        return;
                    }
                    // Otherwise selection runs at once on the response's ads.
                    selectBids(interstitialAd2, adResponse.ads);
                }
            });
        }
    }
    
    /**
     * Each notify method returns early when its listener list is null, tracks one analytics event
     * keyed by adCycleId, then calls every listener in insertion order.
     */
    public static void notifyShown(InterstitialAd2 interstitialAd2) {
        if (interstitialAd2.listeners == null) {
            return;
        }
        Analytics.getInstance().track(Event.EventFactory.create("interstitial_ad_shown").withParam("ad_cycle_id", interstitialAd2.adCycleId));
        for (InterstitialAdListener2 listener : interstitialAd2.listeners) {
            listener.onInterstitialShown();
        }
    }

    public static void notifyLoaded(InterstitialAd2 interstitialAd2) {
        if (interstitialAd2.listeners == null) {
            return;
        }
        interstitialAd2.adState.setState(3);
        Analytics.getInstance().track(Event.EventFactory.create("interstitial_ad_loaded").withParam("ad_unit_id", interstitialAd2.adUnitId).withParam("load_time", System.currentTimeMillis() - interstitialAd2.requestTime).withParam("ad_cycle_id", interstitialAd2.adCycleId));
        // Stops the "net" timer started in load(). AdTracker.report runs only for the primary
        // instance, as in notifyError, so both the loaded and the failed outcome report the cycle.
        AdTracker.stopTimer(interstitialAd2.adCycleId, "net");
        if (!interstitialAd2.isFallbackAd) {
            AdTracker.report(interstitialAd2.adCycleId);
        }
        for (InterstitialAdListener2 listener : interstitialAd2.listeners) {
            listener.onAdLoaded();
        }
    }
    
    public static void notifyClicked(InterstitialAd2 interstitialAd2) {
        if (interstitialAd2.listeners == null) {
            return;
        }
        Analytics.getInstance().track(Event.EventFactory.create("interstitial_ad_clicked").withParam("ad_cycle_id", interstitialAd2.adCycleId));
        for (InterstitialAdListener2 listener : interstitialAd2.listeners) {
            listener.onAdClicked();
        }
    }
    
    public static void notifyClosed(InterstitialAd2 interstitialAd2) {
        if (interstitialAd2.listeners == null) {
            return;
        }
        Analytics.getInstance().track(Event.EventFactory.create("interstitial_ad_closed").withParam("ad_cycle_id", interstitialAd2.adCycleId));
        for (InterstitialAdListener2 listener : interstitialAd2.listeners) {
            listener.onAdClosed();
        }
    }
    
    /**
     * Passes the exception's message and errorCode to every listener; e.g. loadWinningBid's
     * no-fill error carries code 3 and load()'s internal error carries code 5.
     */
    private void notifyError(AdException adException) {
        if (listeners == null) {
            return;
        }
        Analytics.getInstance().track(Event.EventFactory.create("interstitial_ad_failed").withParam("ad_cycle_id", adCycleId).withParam("error", adException.getMessage()));
        if (!isFallbackAd) {
            AdTracker.report(adCycleId);
        }
        for (InterstitialAdListener2 listener : listeners) {
            listener.onError(adException.getMessage(), adException.errorCode);
        }
    }

    /**
     * Video events use the separate videoListeners list, filled by addVideoListener.
     */
    public static void notifyVideoStarted(InterstitialAd2 interstitialAd2) {
        if (interstitialAd2.videoListeners == null) {
            return;
        }
        Analytics.getInstance().track(Event.EventFactory.create("interstitial_video_ad_started").withParam("ad_cycle_id", interstitialAd2.adCycleId));
        for (VideoListener listener : interstitialAd2.videoListeners) {
            listener.onVideoStarted();
        }
    }

    public static void notifyVideoCompleted(InterstitialAd2 interstitialAd2) {
        if (interstitialAd2.videoListeners == null) {
            return;
        }
        Analytics.getInstance().track(Event.EventFactory.create("interstitial_video_ad_completed").withParam("ad_cycle_id", interstitialAd2.adCycleId));
        for (VideoListener listener : interstitialAd2.videoListeners) {
            listener.onVideoCompleted();
        }
    }

    /**
     * Picks the bid to load in one pass over bids. selectedBid is the last bid whose bidderId
     * equals selectedBidderId, adxBid and fpdBid are the last adx and fpd bids, and
     * fallbackPending is set when any adx bid appears. E.g. bids [A from "x", B adx, C from "y"]
     * with selectedBidderId "y" give selectedBid C, adxBid B and fallbackPending true; with "z"
     * nothing matches and the first non-adx bid, A, is chosen.
     */
    private void selectWinningBid(List<Ad2> bids) {
        Ad2 adxBid = null;
        Ad2 fpdBid = null;
        // Both fields are reset, so a response without a match or without adx bids does not keep
        // the previous cycle's values.
        selectedBid = null;
        fallbackPending = false;
        for (Ad2 bid : bids) {
            // A null selectedBidderId matches no bid here and leads to the first non-adx bid
            // below.
            if (bid.bidderId.equals(selectedBidderId)) {
                selectedBid = bid;
            }
            if (bid.isAdxd()) {
                fallbackPending = true;
                adxBid = bid;
            }
            if (bid.isFpd()) {
                fpdBid = bid;
            }
        }
        if (selectedBid == null) {
            DebugLog.logDirect(TAG,"selected Bidder id " + selectedBidderId + " not found in bid responses");
            for (final Ad2 bid : bids) {
                if (!bid.isAdxd()) {
                    selectedBid = bid;
                    break;
                }
            }
        }
        // The fallback runs only with an adx bid, AdxDfpHandler classes available, and a selected
        // bid that is fpd, or tpd with third-party enabled; in every other case the selected bid,
        // possibly null, is loaded directly.
        if (fallbackPending && AdxDfpHandler.isClassesLoaded() && selectedBid != null && (selectedBid.isFpd() || (selectedBid.isTpd() && AdxDfpHandler.isThirdPartyEnabled()))) {
            if (fpdBid != null) {
                AdxDetail.processBid(fpdBid);
            }
            startFallback(adxBid);
        } else {
            loadWinningBid(selectedBid);
        }
    }
    
    /**
     * A null bid ends the cycle with NO_FILL, and a null controller for the bid's mapped adType
     * ends it with AD_LOAD_ERROR. Otherwise a new AdEventForwarder is attached before bindAdData,
     * so the controller's load and error callbacks reach this ad.
     */
    private void loadWinningBid(Ad2 selectedBid) {
        if (selectedBid == null) {
            notifyError(new AdException(AdError2.NO_FILL.toString(), 3));
            return;
        }
        adController = ControllerFactory.getInstance().createAdController(AdTypeMapper.map(selectedBid.adType));
        if (adController == null) {
            notifyError(new AdException(AdError2.AD_LOAD_ERROR.toString()));
            return;
        }
        adListener = new AdEventForwarder(this);
        adController.setListener(adListener);
        // The winning bid is recorded on the shared response object, which is what the controller
        // receives.
        bidResponse.winningBid = selectedBid;
        bidResponse.bidSelected = true;
        adController.bindAdData(bidResponse);
    }
    
    /**
     * Builds a secondary InterstitialAd2 holding only the non-adx bids, marked prefetch and
     * isFallbackAd, in state 3 with the same bidder and format, and hands it with adxBid to
     * AdxDfpHandler.bufferInterstitial. The handler's events go to this instance's notify methods;
     * if the adx interstitial fails, the bid chosen in selectWinningBid is loaded through the
     * controller instead.
     */
    private void startFallback(Ad2 adxBid) {
        final List<Ad2> list = new ArrayList<Ad2>();
        for (final Ad2 bid : bidResponse.ads) {
            if (!bid.isAdxd()) {
                list.add(bid);
            }
        }
        final InterstitialAd2 interstitialAd2 = new InterstitialAd2(context, adUnitId);
        interstitialAd2.bidResponse = new AdResponse();
        interstitialAd2.bidResponse.ads = list;
        interstitialAd2.prefetch = true;
        interstitialAd2.isFallbackAd = true;
        interstitialAd2.selectBidder(selectedBidderId);
        interstitialAd2.adFormat = adFormat;
        interstitialAd2.adState.setState(3);
        final AdxDfpHandler fallbackAd = new AdxDfpHandler(context);
        fallbackAd.interstitialListener = new InterstitialAdListener2(){
            @Override
            public final void onInterstitialShown() {
                notifyShown(InterstitialAd2.this);
            }
            
            @Override
            public final void onAdLoaded() {
                notifyLoaded(InterstitialAd2.this);
            }
            
            @Override
            public final void onAdClicked() {
                notifyClicked(InterstitialAd2.this);
            }
            
            @Override
            public final void onAdClosed() {
                notifyClosed(InterstitialAd2.this);
            }
            
            @Override
            public final void onError(final String message, final int code) {
                // Clearing the flag first makes show() take the controller path for this cycle.
                fallbackPending = false;
                DebugLog.logDebug(TAG,"adx load failed, fallback");
                loadWinningBid(selectedBid);
            }
        };
        fallbackAd.createPublisherInterstitial(adxBid, AdxDfpHandler.bufferInterstitial(interstitialAd2, adxBid));
        this.fallbackAd = fallbackAd;
    }

    /**
     * Static accessors used by the nested callback classes; the setters return the value they
     * assign.
     */
    public static AdResponse setBidResponse(InterstitialAd2 interstitialAd2, AdResponse adResponse) {
        interstitialAd2.bidResponse = adResponse;
        return adResponse;
    }

    public static void selectBids(InterstitialAd2 interstitialAd2, List<Ad2> list) {
        interstitialAd2.selectWinningBid(list);
    }

    public static void failWithError(InterstitialAd2 interstitialAd2, AdException adException) {
        interstitialAd2.notifyError(adException);
    }

    public static Ad2 getSelectedBid(InterstitialAd2 interstitialAd2) {
        return interstitialAd2.selectedBid;
    }

    public static void loadBid(InterstitialAd2 interstitialAd2, Ad2 ad2) {
        interstitialAd2.loadWinningBid(ad2);
    }

    public static StateMachine getAdState(InterstitialAd2 interstitialAd2) {
        return interstitialAd2.adState;
    }

    public static String setAdCycleId(InterstitialAd2 interstitialAd2, String adCycleId) {
        interstitialAd2.adCycleId = adCycleId;
        return adCycleId;
    }

    public static Context getContext(InterstitialAd2 interstitialAd2) {
        return interstitialAd2.context;
    }

    public static String getAdUnitId(InterstitialAd2 interstitialAd2) {
        return interstitialAd2.adUnitId;
    }

    public static boolean isPrefetch(InterstitialAd2 interstitialAd2) {
        return interstitialAd2.prefetch;
    }

    public static AdLoadListener getPrefetchCallback(InterstitialAd2 interstitialAd2) {
        return interstitialAd2.prefetchCallback;
    }

    public static String getAdCycleId(InterstitialAd2 interstitialAd2) {
        return interstitialAd2.adCycleId;
    }

    /**
     * Returns the assigned value, so it always returns false.
     */
    public static boolean clearFallbackPending(InterstitialAd2 interstitialAd2) {
        return interstitialAd2.fallbackPending = false;
    }

    
    /**
     * Creates empty listener lists and a new StateMachine, and takes the adapter chain from
     * AdapterRegistry for later requests.
     */
    public InterstitialAd2(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        listeners = new ArrayList<InterstitialAdListener2>();
        adState = new StateMachine();
        adRequester = AdapterRegistry.getChain();
        videoListeners = new ArrayList<VideoListener>();
    }
    

    // API METHODS

    public final void load() {
        try {
            // While state 2, which is set when a request starts, the call only logs
            // ONGOING_AD_REQUEST.
            if (adState.isStateTwo()) {
                MNetLogger.warnCode(AdError2.ONGOING_AD_REQUEST);
                return;
            }
            // A prefetched response is consumed here without a new request, so adState is not set
            // to 2 on this path.
            if (prefetch && bidResponse != null) {
                DebugLog.logDebug(TAG,"selecting response for interstitial");
                selectWinningBid(bidResponse.ads);
            } else {
                adState.setState(2);
                Content targeting;
                // adUrl becomes the targeting only when it is non-empty and matches
                // Patterns.WEB_URL; anything else falls back to Registry.getContent().
                if (!TextUtils.isEmpty(adUrl) && Patterns.WEB_URL.matcher(adUrl).matches()) {
                    targeting = new Content(adUrl, adUrl);
                } else {
                    targeting = Registry.getContent();
                }
                final AdRequest.Builder builder = new AdRequest.Builder();
                builder.targeting = targeting;
                final AdRequest build = builder.setAdUnitId(adUnitId).setAdSlotName(keywords).setAdType(adFormat).setFdEnabled(true).setInterstitial(true).build();
                // A request rejected by validation resets the state to 1 and reports an error to
                // listeners without contacting the adapter chain.
                if (!MnetUtils.validateAdRequest(build)) {
                    DebugLog.logDebug(TAG,"invalid request");
                    adState.setState(1);
                    notifyError(new AdException("Invalid request. Check log for details."));
                } else {
                    // Taken just before the request, so notifyLoaded's load_time covers the whole
                    // round trip.
                    requestTime = System.currentTimeMillis();
                    adRequester.requestAd(build, new AdLoadCallback(this));
                    // Read from the built request after requestAd returns; onBidResponse later
                    // replaces it with the cycle id carried in the response.
                    adCycleId = build.adCycleId;
                    AdTracker.startTimer(adCycleId, "net");
                    BackgroundExecutor.submit(new SafeRunnable(){
                        @Override
                        public final void execute() {
                            Analytics.getInstance().track(Event.EventFactory.create("interstitial_load").withParam("ad_unit_id", getAdUnitId(InterstitialAd2.this)).withParam("ad_cycle_id", InterstitialAd2.getAdCycleId(InterstitialAd2.this)));
                        }
                    });
                }
            }
        } catch (final Exception ex) {
            // Any exception during load resets the state to 1, notifies listeners with
            // INTERNAL_ERROR and code 5, and logs it as an error entry.
            adState.setState(1);
            notifyError(new AdException(AdError2.INTERNAL_ERROR.toString(), 5));
            DebugLog.logError(TAG,"load ad error", ex);
        }
    }
    
    /**
     * The keywords are sent through setAdSlotName on the next load(); the analytics event is
     * tracked from a background task.
     */
    public final void setKeywords(final String keywords) {
        this.keywords = keywords;
        BackgroundExecutor.submit(new SafeRunnable(){
            @Override
            public final void execute() {
                Analytics.getInstance().track(Event.EventFactory.create("interstitial_set_keywords").withParam("keywords", keywords));
            }
        });
    }
    
    public final void show() {
        // Warns and returns when isAtLeastStateThree is false or isStateFive is true; otherwise
        // the state becomes 5, so a second call only warns AD_ALREADY_SHOWN.
        if (!adState.isAtLeastStateThree()) {
            MNetLogger.warnCode(AdError2.AD_NOT_READY);
            return;
        }
        if (adState.isAtLeastStateThree() && adState.isStateFive()) {
            MNetLogger.warnCode(AdError2.AD_ALREADY_SHOWN);
            return;
        }
        adState.setState(5);
        // The fallback interstitial is shown through a reflective "show" call on its
        // cachedInterstitial; when none is cached, the call ends with the state already at 5.
        if (fallbackPending && fallbackAd != null) {
            final AdxDfpHandler adxDfpHandler = fallbackAd;
            if (adxDfpHandler.cachedInterstitial != null) {
                ReflectionHelper.invokeMethod(adxDfpHandler.cachedInterstitial, "show", null);
            }
        } else if (adController != null) {
            adController.start();
        }
    }
    
    public final void addListener(final InterstitialAdListener2 interstitialAdListener2) {
        listeners.add(interstitialAdListener2);
    }
    
    public final void addVideoListener(final VideoListener videoListener) {
        videoListeners.add(videoListener);
    }
    
    /**
     * A null listeners list returns before videoListeners is cleared.
     */
    public final void clearListeners() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
        if (videoListeners == null) {
            return;
        }
        videoListeners.clear();
    }
    
    /**
     * Clears only the main listeners and destroys the controller; videoListeners, fallbackAd and
     * adState are left as they are.
     */
    public final void destroy() {
        if (listeners != null) {
            listeners.clear();
        }
        if (adController != null) {
            adController.destroy();
        }
    }
    
    /**
     * Considers only the controller path, not the fallback interstitial.
     */
    public final boolean isReady() {
        return adController != null && adController.canShow();
    }
    
    /**
     * Only stores the id; it takes effect at the next selectWinningBid.
     */
    public final void selectBidder(final String bidderId) {
        DebugLog.logDebug(TAG,"selected bidder " + bidderId);
        selectedBidderId = bidderId;
    }
    
}
