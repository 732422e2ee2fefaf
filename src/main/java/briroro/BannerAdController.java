/*
 * Drives one ad's web view in two modes chosen by the ready flag: inline as a banner, or buffered
 * for a full-screen activity when ready is true. load builds and sizes the web view, caches it by
 * controllerId when ready, resolves the bid's markup and loads it on the main thread, and the
 * page-load callback then chooses between one retry and fireOnAdLoaded. A banner queues its shown
 * and beacon work until onViewStateChanged sees the view attached, shown and at least bid size. In
 * ready mode start launches the activity, whose EventBus events return through AdEventSubscriber,
 * filtered by controllerId.
 */
package briroro;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdController extends BaseAdController {

  /**
   * Created anew on every load; read by the posted load task, hasRenderedView, the JavaScript call
   * in logReuseImpression and fireOnAdLoaded.
   */
  private BannerWebView bannerWebView;

  /**
   * Read only inside load, so it must be set before load is called; when true the view spans the
   * parent's width, with height MATCH_PARENT in ready mode and the bid height in pixels otherwise.
   */
  public boolean fillWidth = false;

  /**
   * WebView calls and startActivity are posted here so they run on the UI thread whatever thread
   * calls in.
   */
  Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Stays null until the first onViewStateChanged, which lets logReuseImpression tell a view never
   * reported from one that is detached.
   */
  private ViewState viewState;

  public BannerAdController(Context context) {
    super(context);
  }

  @Override
  public final void start() {
    // Only a ready controller launches an activity; for a banner start does nothing.
    if (!ready) {
      return;
    }
    if (!NetworkInfo.isConnected(context)) {
      MNetLogger.warn("No internet connection!");
      return;
    }
    mainHandler.post(new SafeRunnable() {
      @Override public void execute() {
        Intent intent = new Intent(BannerAdController.this.context, SdkConfig.getSdkInfo().getMNetActivity());
        intent.putExtra("activity_type", 1);
        intent.putExtra("creative_id", getWinningBid().creativeId);
        intent.putExtra("controller_id", controllerId);
        // The context need not be an Activity, and Android requires NEW_TASK to start an activity
        // from such a context. The activity finds the buffered web view through controller_id, so
        // load must have run before start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BannerAdController.this.context.startActivity(intent);
      }
    });
  }

  private AdEventSubscriber eventListener = new AdEventSubscriber(this);

  @Override
  public final void onViewStateChanged(ViewState viewState) {
    this.viewState = viewState;
    // Queued work runs only when the view is attached and shown and at least the bid's size in
    // pixels; a smaller view returns and leaves the queue for a later state change. With no
    // winning bid the size check is skipped.
    if (viewState.attached && viewState.shown) {
      if (getWinningBid() != null && (viewState.width < DisplayUtils.dpToPx(context, getWinningBid().width)
          || viewState.height < DisplayUtils.dpToPx(context, getWinningBid().height))) {
        return;
      }
      DebugLog.logDebug("##BannerAdController##", "firing logging pixels from queue");
      // Runs what addRunnable queued: the shown and logging-beacon task added on page load, and
      // any impression retries from logReuseImpression.
      runRunnables();
    }
  }

  @Override
  public final void logReuseImpression(final boolean logTracker) {
    // A banner with no reported view state logs nothing; a ready controller passes both guards and
    // always logs.
    if (viewState == null && !ready) {
      return;
    }
    if (viewState != null && !viewState.attached && !ready) {
      DebugLog.logDebug("##BannerAdController##", "logimpression called when view not attached, adding delayed runnable");
      // The queued task calls this method again when the view is next attached and shown, so the
      // impression is delayed rather than dropped.
      addRunnable(new RunnableTask(new SafeRunnable() {
        @Override public void execute() {
          logReuseImpression(logTracker);
        }
      }));
      return;
    }

    super.logReuseImpression(logTracker);

    // Extra in-app view impression when isTenThousandBidder is true, posted to the main thread
    // because it calls into the web view.
    if (getWinningBid().isTenThousandBidder()) {
      DebugLog.logDebug("##BannerAdController##", "log cm in-app view impression");
      mainHandler.post(new SafeRunnable() {
        @Override public void execute() {
          bannerWebView.loadUrl("javascript:window._mNDetails.logInAppView()");
        }
      });
    }
  }

  /**
   * Cleared at the start of each load and set by the first page-loaded callback after it, so a
   * page that reports loaded twice is handled once per load.
   */
  private AtomicBoolean loadInProgress = new AtomicBoolean(false);

  /**
   * Handlers are added in this order: the default filter, the ad-load handler, then the external
   * and internal handlers; built once per controller and passed to every web view it creates.
   */
  private List<UrlHandler> requestFilters = Collections.unmodifiableList(new UrlHandler.Builder()
      .addHandler(new DefaultRequestFilter())
      .addHandler(new AdLoadUrlHandler(new AdStateCallbackImpl(this)))
      .addExternalHandlers().addInternalHandlers()
      .handlers);

  // notifies a click; in interstitial mode also stops listening for ad events
  static void fireOnAdClicked(BannerAdController controller) {
    DebugLog.logDebug("##BannerAdController##", "fireOnAdClicked");
    controller.fireOnAdClicked();
    if (controller.ready) {
      controller.unsubscribeEvents();
    }
  }

  @Override
  public final void load(boolean ready, Ad2 ad) {

    // Drops tasks queued for the previous web view, so a reload cannot fire shown or beacons for
    // an old page.
    clearRunnables();

    loadInProgress.set(false);

    this.ready = ready;

    if (ready) {
      // interstitial: listen for the events published by the ad activity
      EventBus.getInstance().subscribe("event_ad_loaded", eventListener);
      EventBus.getInstance().subscribe("event_ad_closed", eventListener);
      EventBus.getInstance().subscribe("event_ad_clicked", eventListener);
      EventBus.getInstance().subscribe("event_ad_error", eventListener);
      EventBus.getInstance().subscribe("event_ad_shown", eventListener);
    }

    DebugLog.logDebug("##BannerAdController##", "bidResponse(width:height) "
        + ad.width + " : " + ad.height);

    if (ad.isTenThousandBidder()) {
      DebugLog.logDebug("##BannerAdController##", "YBNCA ad load");
    }

    // When isTenThousandBidder is true the listener ignores page loads, so
    // AdStateCallbackImpl.onAdLoaded is not reached through this listener for such ads.
    bannerWebView = new BannerWebView(context, requestFilters,
        new WebViewListener(new AdStateCallbackImpl(this),
        ad.isTenThousandBidder()));

    if (fillWidth) {

      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      if (!ready) {
        height = DisplayUtils.dpToPx(context, ad.height);
      }
      ViewGroup.LayoutParams params =
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          height);
      bannerWebView.setLayoutParams(params);

    } else {

      ViewGroup.LayoutParams params =
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      bannerWebView.setLayoutParams(params);

      // Bid size in dp: a 320 by 50 bid gives a centered view of that size in pixels, while 0 in
      // either value leaves WRAP_CONTENT, still centered.
      int width = getWinningBid().width;
      int height = getWinningBid().height;

      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT,
          Gravity.CENTER);

      if (width != 0 && height != 0) {
        layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(bannerWebView.getContext(), width),
            DisplayUtils.dpToPx(bannerWebView.getContext(), height),
            Gravity.CENTER);
      }

      layoutParams.setMargins(0, 0, 0, 0);
      bannerWebView.setLayoutParams(layoutParams);
    }

    bannerWebView.setPadding(0, 0, 0, 0);

    if (ready) {
      DebugLog.logDebug("##BannerAdController##", "buffer ad webview for interstitial " + controllerId);
      // Must be cached under controllerId before start(). HtmlActivityController looks it up by
      // that id (the intent's controller_id).
      WebViewCache.getInstance().put(controllerId, bannerWebView);
    }

    // The cache key becomes the page's base URL; when it is null or empty the remote-config base
    // URL is used instead.
    String contextLink = getWinningBid().cacheKey;
    if (contextLink == null || contextLink.isEmpty()) {
      DebugLog.logEvent("##BannerAdController##", "empty view context link");
      contextLink = RemoteConfig.getInstance().getString("mnet_context_link_base_url");
    }

    // Stopped in fireOnAdLoaded, so it spans from here to the loaded event.
    AdTracker.startTimer(TrackingConstants.PERFORMANCE.category, "ad_rendering");
    final String finalContextLink = contextLink;
    getWinningBid().resolveAdCode(
        new Ad2.AdCallback() {
          @Override
          public void onSuccess(final String bannerCode) {
            mainHandler.post(new SafeRunnable() {
              @Override public void execute() {
                String formattedCode = MnetUtils.wrapInHtml(bannerCode);
                // Recorded before the page loads, so hasRenderedView can see the markup when the
                // page-loaded callback arrives.
                renderedCode = bannerCode;
                bannerWebView.loadDataWithBaseURL(finalContextLink, formattedCode,
                    "text/html", "UTF-8", "");
              }
            });
          }

          @Override
          public void onFailure() {
            // A resolution failure is reported at once, with no retry.
            fireOnError(new AdException(AdError2.AD_LOAD_ERROR.toString()));
          }
        });
  }

  /** The markup last loaded into the web view; empty when the bid had nothing to render. */
  private String renderedCode;
  private int retries;

  final boolean hasRenderedView() {
    // True only when a web view exists and the last resolved markup has non-whitespace text;
    // markup of only spaces counts as nothing rendered.
    return bannerWebView != null && renderedCode != null && !renderedCode.trim().isEmpty();
  }

  /** Loads the winning bid once more; when that renders nothing either, the load fails. */
  final void retryLoad() {
    // Post-increment: the first call sees 0, reloads and leaves the counter at 1; any later call
    // sees a positive count and reports AD_LOAD_ERROR instead.
    if (retries++ > 0) {
      fireOnError(new AdException(AdError2.AD_LOAD_ERROR.toString()));
      return;
    }
    // The reload keeps the current mode and passes the winning bid as the ad.
    load(ready, getWinningBid());
  }

  @Override
  public final boolean canShow() {
    // readyToShow is set only by fireOnAdLoaded in ready mode, so a banner never reports that it
    // can show.
    return ready && readyToShow;
  }

  @Override
  public final void destroy() {

    super.destroy();

    unsubscribeEvents();
  }

  private void unsubscribeEvents() {
    EventBus.getInstance().unsubscribe("event_ad_closed", eventListener);
    EventBus.getInstance().unsubscribe("event_ad_clicked", eventListener);
    EventBus.getInstance().unsubscribe("event_ad_loaded", eventListener);
    EventBus.getInstance().unsubscribe("event_ad_error", eventListener);
    EventBus.getInstance().unsubscribe("event_ad_shown", eventListener);
  }

  /**
   * Only ever set to true, in fireOnAdLoaded when ready.
   */
  private boolean readyToShow;

  @Override
  public final void fireOnAdLoaded() {
    DebugLog.logDebug("##BannerAdController##", "fireOnAdLoaded");
    AdTracker.stopTimer(TrackingConstants.PERFORMANCE.category, "ad_rendering");

    loading.set(true);

    super.fireOnAdLoaded();

    // In ready mode the web view is left without a parent because the activity adds it to its own
    // layout; only a banner is set as content here.
    if (ready) {
      readyToShow = true;
    } else {
      setContentView(bannerWebView);
    }
  }

  @Override
  public final void fireOnAdClosed() {
    super.fireOnAdClosed();
    unsubscribeEvents();
  }

  @Override
  public final void fireLoggingBeacons() {
    // Base beacons, the base impression, then this class's reuse impression with logTracker false,
    // which for the ten-thousand bidder also calls the page's in-app view logger.
    super.fireLoggingBeacons();
    super.logImpression();
    logReuseImpression(false);
  }

  private static final class WebViewListener implements JsBridgeListener {

    private boolean ignoreLoad;

    private AdEventCallback callback;

    public WebViewListener(AdEventCallback callback, boolean ignoreLoad) {
      this.callback = callback;
      this.ignoreLoad = ignoreLoad;
    }

    @Override public void onProgressChanged(int progress) { }
    @Override public void onLinkClicked(String linkUrl) {
      callback.onAdClicked(linkUrl);
    }
    @Override public void onPageLoaded(String pageUrl) {
      if (this.ignoreLoad) {
        return;
      }
      callback.onAdLoaded();
    }
    @Override public void onPageError(String link) { }
  }

  static final class AdEventSubscriber implements EventListener {

    /**
     * The controller is reached only through withReference; the empty onCleared branch means the
     * event is dropped when it is not available.
     */
    private WeakHolder<BannerAdController> bannerAdControllerRef;

    AdEventSubscriber(BannerAdController bannerAdController) {
      this.bannerAdControllerRef = new WeakHolder<>(bannerAdController);
    }

    @Override
    public void onEvent(final Object data) {
      final AdItem item = (AdItem) data;
      bannerAdControllerRef.withReference(new ActionCallback<BannerAdController>() {
        @Override
        public void onAvailable(BannerAdController bannerAdController) {
          // The EventBus is shared by all controllers, so events titled with another id are
          // ignored; the activity titles each item with the id and sets the event name as its
          // description.
          if (!bannerAdController.controllerId.equals(item.title)) {
            return;
          }
          switch (item.description) {
            case "event_ad_loaded":
              handleOnLoad(bannerAdController, item);
              break;
            case "event_ad_closed":
              handleOnClosed(bannerAdController, item);
              break;
            case "event_ad_shown":
              handleOnShow(bannerAdController, item);
              break;
            case "event_ad_error":
              handleOnError(bannerAdController, item);
              break;
            case "event_ad_clicked":
              handleOnClick(bannerAdController, item);
              break;
            default:
              break;
          }
        }

        @Override
        public void onCleared() {
        }
      });
    }

    private void handleOnLoad(BannerAdController bannerAdController, AdItem item) {
      bannerAdController.fireOnAdLoaded();
    }

    private void handleOnError(BannerAdController bannerAdController, AdItem item) {
      bannerAdController.fireOnError(item.source);
    }

    private void handleOnShow(BannerAdController bannerAdController, AdItem item) {
      bannerAdController.fireOnAdShown();
      // For ready mode the activity's shown event triggers the beacons; a banner fires the same
      // pair from its queued runnable.
      bannerAdController.fireLoggingBeacons();
    }

    private void handleOnClick(BannerAdController bannerAdController, AdItem item) {
      fireOnAdClicked(bannerAdController);
    }

    private void handleOnClosed(BannerAdController bannerAdController, AdItem item) {
      bannerAdController.fireOnAdClosed();
    }
  }

  private static final class AdStateCallbackImpl implements AdEventCallback {

    private WeakHolder<BannerAdController> controllerRef;

    public AdStateCallbackImpl(BannerAdController controller) {
      this.controllerRef = new WeakHolder<>(controller);
    }

    @Override
    public void onAdLoaded() {
      controllerRef.withReference(new ActionCallback<BannerAdController>() {
        @Override
        public void onAvailable(BannerAdController controller) {
          if (controller.loadInProgress.get()) {
            return;
          }
          controller.loadInProgress.set(true);
          // banner: fire shown and logging beacons once the queued runnables run
          if (!controller.ready) {
            // The task looks the controller up again when it runs, since onViewStateChanged may
            // run it much later.
            controller.addRunnable(new RunnableTask(
                new SafeRunnable() {
                  @Override
                  public void execute() {
                    controllerRef.withReference(new ActionCallback<BannerAdController>() {

                      @Override
                      public void onCleared() {
                      }

                      @Override
                      public void onAvailable(BannerAdController controller) {
                        controller.fireOnAdShown();
                        controller.fireLoggingBeacons();
                      }

                    });
                  }
                }));
          }

          // Empty markup gets one reload; a second empty result fails through retryLoad.
          if (!controller.hasRenderedView()) {
            controller.retryLoad();
          } else {
            controller.fireOnAdLoaded();
          }
        }

        @Override
        public void onCleared() {
        }
      });
    }

    @Override
    public void onAdClicked(String response) {
      controllerRef.withReference(new ActionCallback<BannerAdController>() {
        @Override
        public void onAvailable(BannerAdController controller) {
          fireOnAdClicked(controller);
        }

        @Override
        public void onCleared() {
        }
      });
    }

    @Override
    public void onAdFailed(final Throwable thrown) {
      controllerRef.withReference(new ActionCallback<BannerAdController>() {
        @Override
        public void onAvailable(BannerAdController controller) {
          // Only the failure's message is carried into the AdException.
          final AdException exception = new AdException(thrown.getMessage());
          controller.fireOnError(exception);
        }

        @Override
        public void onCleared() {
        }
      });
    }
  }
}
