/*
 * Abstract base for ad controllers that forward ad lifecycle events to a listener, queue deferred
 * tasks, and fire impression and tracking beacons. bindAdData stores the auction response, stamps
 * the winning bid's cacheKey with the current content URL, then hands off to the subclass's load.
 * Each fire and set method passes an ActionCallback to the listener holder; its onCleared does
 * nothing, and its onAvailable casts the target and calls the matching listener method.
 * setListener must run before any of these methods, and before getViewState, because the holder is
 * never created in the constructor and is used without a null check. Likewise, bindAdData must run
 * before anything that reads adData.
 */
package briroro;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAdController implements AdController {

  private static final String LOG_TAG = "##BaseAdController";

  /**
   * A fresh random UUID string for each controller instance.
   */
  public String controllerId;

  public AtomicBoolean attached;

  public AtomicBoolean loading;

  /**
   * Tasks deferred until runRunnables drains them; addRunnable fills the queue, and clearRunnables
   * or resetForReuse empties it without running anything.
   */
  public Queue<RunnableTask> pendingRunnables;

  public AdResponse adData;

  public WeakHolder<AdControllerListener> listener;

  public Context context;

  /**
   * When true, isSizeValid returns true without consulting the view state.
   */
  public boolean ready;

  public BaseAdController(Context context) {
    this.context = context;
    controllerId = UUID.randomUUID().toString();
    attached = new AtomicBoolean(true);
    loading = new AtomicBoolean(false);
    pendingRunnables = new LinkedBlockingQueue<>();
  }

  @Nullable
  private ViewState getViewState() {
    DebugLog.logDebug(LOG_TAG, "getViewState");

    AdControllerListener local = listener.get();
    if (local == null) {
      return null;
    }

    return local.getViewState();
  }

  @Override
  public void start() {
  }

  @Override
  public void destroy() {
    DebugLog.logDebug(LOG_TAG, "destroying weak reference!!!");
    // Destroying twice, or before a listener was set, is a no-op rather than an error.
    if (MnetUtils.isNullOrCleared(listener)) {
      return;
    }

    listener.clear();
  }

  /**
   * Only discards queued tasks; adData and the listener stay bound so the controller can be
   * reused.
   */
  @Override public final void resetForReuse() {
    DebugLog.logDebug(LOG_TAG, "clear runnables for reuse");
    clearRunnables();
  }

  public final void setVisibility(final int visibility) {
    DebugLog.logDebug(LOG_TAG, "setVisibility "+ visibility);
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).setVisibility(visibility);
      }
    });
  }

  public final void setContentView(final View view) {
    DebugLog.logDebug(LOG_TAG, "setContentView");
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).setContentView(view);
      }
    });
  }

  @Override
  public void setListener(AdControllerListener listener) {
    DebugLog.logDebug(LOG_TAG, "set AdControllerListener");
    // Replaces any earlier holder, so later events go only to the newest listener.
    this.listener = new WeakHolder<>(listener);
  }

  @Override
  public boolean canShow() {
    // Defaults to false; subclasses that can display an ad override this.
    return false;
  }

  public final void addRunnable(RunnableTask task) {
    DebugLog.logDebug(LOG_TAG, "adding runnables");
    if (pendingRunnables == null) {
      return;
    }
    pendingRunnables.add(task);
  }

  /**
   * Invoked by bindAdData with the response's reuse flag and its winning bid, after cacheKey has
   * been overwritten.
   */
  public abstract void load(boolean reuse, Ad2 winningBid);

  public void fireOnError(final AdException error) {
    DebugLog.logDebug(LOG_TAG, "fireOnError");
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).onError(error);
      }
    });
  }

  public void fireOnAdLoaded() {
    DebugLog.logDebug(LOG_TAG, "fireOnAdLoaded");
    // The prediction task is queued before the listener is notified. It reads getWinningBid, so
    // adData must already be bound.
    BackgroundExecutor.submit(new PredictedBidTask(this));
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).onAdLoaded();
      }
    });
  }

  /**
   * calls AdControllerListener::onAdShown
   */
  public void fireOnAdShown() {
    DebugLog.logDebug(LOG_TAG, "fireOnAdShown");
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).onAdShown();
      }
    });
  }

  /**
   * calls AdControllerListener::onAdClicked
   */
  public void fireOnAdClicked() {
    DebugLog.logDebug(LOG_TAG, "fireOnAdClicked");
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).onAdClicked();
      }
    });
  }

  public void fireOnAdClosed() {
    DebugLog.logDebug(LOG_TAG, "fireOnAdClosed");
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).onAdClosed();
      }
    });
  }

  /**
   * Records an impression_seen event with reuse false, then collects candidate pixel URLs: the
   * bid's loggingPixels, plus trackingParams when it is not empty. Entries that fail isWebUrl are
   * skipped silently. For example, two logging pixels and a non-empty trackingParams give three
   * candidates, and each one that is a web URL gets a tracking event and a GET request.
   */
  public void fireLoggingBeacons() {
    DebugLog.logDebug(LOG_TAG, "firing logging beacons");
    Analytics.getInstance().track(
      Event.EventFactory.create("impression_seen")
        .withParam("content_url", adData.winningBid.cacheKey)
        .withParam("winning_bid", adData.winningBid)
        .withParam("participants", adData.participants)
        .withParam("client_side_auction", adData.clientSideAuction)
        .withParam("reuse", false)
        .withParam("ad_cycle_id", adData.adCycle.id));

    List<String> loggingPixels = new ArrayList<>();
    if (adData.winningBid.loggingPixels != null) {
      loggingPixels.addAll(adData.winningBid.loggingPixels);
    }

    if (!TextUtils.isEmpty(adData.winningBid.trackingParams)) {
      loggingPixels.add(adData.winningBid.trackingParams);
    }

    for (String url : loggingPixels) {
      if (MnetUtils.isWebUrl(url)) {
        Analytics.getInstance().track(
          Event.EventFactory.create("firing_tracking_pixel")
            .withParam("bid", adData.winningBid.bid)
            .withParam("url", url));
        // The callbacks read the bid through getWinningBid when they run, so they report whatever
        // adData holds at that moment.
        HttpClient.get(new HttpRequest.HttpRequestBuilder(url).build(),
          new ResponseCallback() {


            // Declaring String as the response type is what lets onSuccess cast its result to
            // String.
            @Override public Class<String> getResponseClass() {
              return String.class;
            }

            @Override public void onSuccess(Object result) {
              String response = (String) result;
              Analytics.getInstance().track(
                Event.EventFactory.create("tracking_pixel_success")
                  .withParam("url", url)
                  .withParam("bid", getWinningBid().bid)
                  .withParam("response", response));
              DebugLog.logDebug(LOG_TAG, "tracking pixel success");
            }

            @Override public void onFailure(Throwable throwable) {
              DebugLog.logDirectError(LOG_TAG, "tracking pixel failed", throwable);
              Analytics.getInstance().track(
                Event.EventFactory.create("tracking_pixel_error")
                  .withParam("bid", getWinningBid().bid)
                  .withParam("url", url)
                  .withParam("error", throwable.getMessage()));
            }
          });
      }
    }
  }


  public void fireOnVideoStarted() {
    DebugLog.logDebug(LOG_TAG, "fireOnVideoStarted");
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).onVideoStarted();
      }
    });
  }

  public void fireOnVideoCompleted() {
    DebugLog.logDebug(LOG_TAG, "fireOnVideoCompleted");
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).onVideoCompleted();
      }
    });
  }

  public final void fireOnRemoveAllViews() {
    DebugLog.logDebug(LOG_TAG, "removeAllViews");
    listener.withReference(new ActionCallback() {
      @Override public void onCleared() {
      }

      @Override public void onAvailable(Object target) {
        ((AdControllerListener) target).onRemoveAllViews();
      }
    });
  }

  public final Ad2 getWinningBid() {
    return adData.winningBid;
  }

  /**
   * Registry.getContent() must return non-null content, and the response's winning bid must be
   * non-null; any cacheKey the bid already had is replaced.
   */
  @Override public final void bindAdData(AdResponse response) {
    adData = response;
    Content currentContent = Registry.getContent();
    adData.winningBid.cacheKey = currentContent.getUrl();
    load(response.reuse, response.winningBid);
  }

  /**
   * Fires the delayed impression beacon only for client-side auctions; unbound data or a
   * server-side auction does nothing.
   */
  public final void logImpression() {
    if (adData == null) {
      return;
    }

    if (!adData.clientSideAuction) {
      return;
    }
    new ImpressionTracker.ImpressionTrackerBuilder(adData.adCycle,
      adData.winningBid, adData.participants)
      .build()
      .withDelay(adData.impressionDelay)
      .beacon
      .fire();
  }

  /**
   * Does nothing unless reuse is true. In that case, on the background executor, it fires the
   * impression beacon with zero delay and logs impression_seen with reuse true.
   */
  @Override public void logReuseImpression(final boolean reuse) {
    if(reuse)
      BackgroundExecutor.submit(new  SafeRunnable() {
        @Override
        public void execute() {
          DebugLog.logDebug(LOG_TAG, "logging reuse impression");
          new ImpressionTracker.ImpressionTrackerBuilder(adData.adCycle,
            adData.winningBid, adData.participants)
            .build()
            .withDelay(0)
            .beacon
            .fire();

          Analytics.getInstance().track(
            Event.EventFactory.create("impression_seen")
              .withParam("content_url", adData.winningBid.cacheKey)
              .withParam("winning_bid", adData.winningBid)
              .withParam("participants", adData.participants)
              .withParam("client_side_auction", adData.clientSideAuction)
              .withParam("reuse", reuse)
              .withParam("ad_cycle_id", adData.adCycle.id));
        }
      });
    }

  /**
   * Converts the bid's dp size to pixels and requires each view dimension to be at least that
   * size, unless that dimension wraps. Example: if the bid converts to 640x100 px, a 600-px-wide
   * view fails unless wrapWidth is set, while a 1080x100 view passes. With no view state, the
   * check fails.
   */
  public final boolean isSizeValid() {
    if (ready) {
      return true;
    }

    ViewState viewState = this.getViewState();
    if (viewState == null) {
      return false;
    }

    int viewHeight = viewState.height;
    int viewWidth = viewState.width;

    int height = DisplayUtils.dpToPx(context, adData.winningBid.height);
    int width = DisplayUtils.dpToPx(context, adData.winningBid.width);

    return !(viewHeight < height && !viewState.wrapHeight)
      && !(viewWidth < width && !viewState.wrapWidth);
  }

  /**
   * Sends the listener error code 4 with the formatted size message and also logs it; nothing is
   * reported when there is no view state.
   */
  public final void reportSizeError() {
    ViewState viewState = this.getViewState();
    if (viewState == null) {
      return;
    }

    int viewHeight = viewState.height;
    int viewWidth = viewState.width;

    // Format arguments in order: bid width, bid height, view width, view height.
    String err = String.format(AdError2.AD_SIZE_ERROR.toString(),
      adData.winningBid.width,
      adData.winningBid.height,
      viewWidth,
      viewHeight);
    fireOnError(new AdException(err, 4));
    MNetLogger.error(err);
  }

  /**
   * Drops pending tasks without running them.
   */
  public final void clearRunnables() {
    DebugLog.logDebug(LOG_TAG, "clear runnables");
    if (pendingRunnables == null) {
      return;
    }
    pendingRunnables.clear();
  }

  /**
   * Runs tasks in queue order and removes each one only after it returns. If a task throws, that
   * task and every later one stay queued.
   */
  public final void runRunnables() {
    if (pendingRunnables == null) {
      return;
    }
    Iterator<RunnableTask> iterator = pendingRunnables.iterator();
    while (iterator.hasNext()) {
      Runnable runnable = iterator.next().runnable;
      runnable.run();
      iterator.remove();
    }
  }

  /**
   * Wraps a Runnable so it can sit in the pending queue.
   */
  public static final class RunnableTask {
    public Runnable runnable;

    public RunnableTask(Runnable runnable) {
      this.runnable = runnable;
    }
  }
}
