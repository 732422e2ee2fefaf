/*
 * Fires the VAST tracking URLs for one ad's playback: impression and start, progress and quartile
 * points, expand, completion and errors, each sent through NetworkSender with the results ignored.
 * firedEvents keeps the once-only events from firing twice until fireComplete clears it for a
 * replay. When remote config enables it and adInfo is set, fireVideoEvent also sends macro-filled
 * tracking URLs with a numeric event id. duration goes with every request and must be set by the
 * caller.
 */
package briroro;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class VastEventTracker {
  /**
   * Used as a set: each key maps to itself, and only containsKey is ever read.
   */
  public HashMap<String, String> firedEvents = new HashMap<>();
  /**
   * Cast to int when put on an ErrorRequest, but sent as full long text in the video-event macros.
   */
  public long duration;
  public VastData vastData;
  public VideoMacro adInfo;

  public VastEventTracker(VastData vastData) {
    this.vastData = vastData;
  }

  private void sendEvent(String url, int eventType) {
    // Each error tracker goes as its own request, carrying the reason code, the duration and the
    // request id from vastData.
    NetworkSender.send((new ErrorRequest(Collections.singletonList(url))).setErrorCode(eventType).duration((int)duration).requestId(this.vastData.requestInfo.id).build(), new ResponseCallback() {
      @Override
      public final Class<String> getResponseClass() {
        return String.class;
      }

      @Override
      public final void onSuccess(Object value) {
      }

      @Override
      public final void onFailure(Throwable t) {
      }
    });
  }

  private boolean hasFired(String eventKey) {
    return this.firedEvents.containsKey(eventKey);
  }

  private void markFired(String eventKey) {
    this.firedEvents.put(eventKey, eventKey);
  }

  public final void fireImpression() {
    // The guard sends impression and start URLs only once, however often this is called, until
    // fireComplete clears the marks.
    if(!this.hasFired("impression")) {
      this.fireVideoEvent("onImpression");
      List<String> impressionUrls = new ArrayList();
      Iterator iterator = vastData.impressions.iterator();

      while(iterator.hasNext()) {
        TrackingEvent tmp = (TrackingEvent)iterator.next();
        impressionUrls.add(tmp.url);
      }

      this.sendUrls(impressionUrls);
      // The video has started with its impression.
      this.sendUrls(VastData.urls(vastData.startTrackers));
      this.markFired("impression");
    }
  }

  /**
   * Error firing is not deduplicated, so each call sends every error tracker again.
   */
  public final void fireError(int reasonCode) {
    DebugLog.logDebug("###VastEventHandler", "firing error event " + this.vastData.errorTrackers.size());
    Iterator iterator = this.vastData.errorTrackers.iterator();

    while(iterator.hasNext()) {
      TrackingEvent event = (TrackingEvent)iterator.next();
      this.sendEvent(event.url, reasonCode);
    }
  }

  public final void trackProgress(long currentProgress, long mediaItemDuration) {
    synchronized (this) {
      // Progress is a fraction of the duration, so 30000 of 120000 gives 0.25. A zero duration
      // gives NaN or Infinity: NaN fires nothing, and Infinity fires progress trackers but no
      // quartile.
      double progress = (double)currentProgress / (double)mediaItemDuration;
      if(vastData.progressTrackers.size() > 0) {
        DebugLog.logDebug("###VastEventHandler", "firing progress event " + vastData.progressTrackers.size());
        Iterator progressEventIterator = vastData.progressTrackers.iterator();
        String trackingUrl = null;
        while(progressEventIterator.hasNext()) {
          TrackingEvent progressEvent = (TrackingEvent)progressEventIterator.next();
          // Each progress event is keyed by its name and offset so it fires only once
          if(progress >= progressEvent.offset && !this.hasFired(progressEvent.event + progressEvent.offset)) {
            trackingUrl = progressEvent.url;
            this.sendUrls(Collections.singletonList(trackingUrl));
            this.markFired(progressEvent.event + progressEvent.offset);
          }
        }
      }

      // The bands are exclusive and chained with else-if, so one call fires at most one quartile.
      // A jump from 0.1 straight to 0.8 fires only thirdQuartile, never firstQuartile or midpoint.
      if(progress >= 0.25D && progress < 0.5D && !this.hasFired("firstQuartile")) {
        VastData data = this.vastData;
        this.sendUrls(data.getFirstQuartileUrls());
        this.fireVideoEvent("fireFirstQuartileEvent");
        this.markFired("firstQuartile");
      } else if(progress >= 0.5D && progress < 0.75D && !this.hasFired("midpoint")) {
        VastData data = this.vastData;
        this.sendUrls(data.getMidpointUrls());
        this.fireVideoEvent("fireMidpointEvent");
        this.markFired("midpoint");
      } else {
        // Progress of 1.0 or more falls in no band, and completion is sent only through
        // fireComplete.
        if(progress >= 0.75D && progress < 1.0D && !this.hasFired("thirdQuartile")) {
          VastData data = this.vastData;
          this.sendUrls(data.getThirdQuartileUrls());
          this.fireVideoEvent("fireThirdQuartileEvent");
          this.markFired("thirdQuartile");
        }
      }
    }
  }

  public final void fireVideoEvent(String eventName) {
    if(!RemoteConfig.getInstance().getBoolean("mnet_fire_video_events") || adInfo == null)
      return;
    else {
      int eventId;
      // A name with no case here, such as the "onExpand" passed by fireExpand, gets event id 0.
      switch(eventName) {
        case "onImpression":
          eventId = 5;
          break;
        case "fireFirstQuartileEvent":
          eventId = 17;
          break;
        case "fireMidpointEvent":
          eventId = 18;
          break;
        case "fireThirdQuartileEvent":
          eventId = 19;
          break;
        case "onComplete":
          eventId = 24;
          break;
        case "onRestart":
          eventId = 22;
          break;
        case "onVideoClick":
          eventId = 29;
          break;
        default:
          eventId = 0;
          break;
      }

      List<String> urls = new ArrayList<>();
      for (String template : adInfo.trackingUrls) {
        VideoMacro info = adInfo;
        String bidderId = info.bidderId;
        String adSize = info.adSize;
        String winPrice = info.winPrice;
        String eventIdText = String.valueOf(eventId);
        String durationText = String.valueOf(duration);
        // Fill the URL-encoded ${...} macros of the tracking URL
        String url;
        // If any adInfo field is null the URL becomes null and is skipped, so a missing value
        // drops that template rather than sending it unfilled.
        if (template != null && bidderId != null && adSize != null && winPrice != null && eventIdText != null && durationText != null) {
          url = template.replace("%24%7BBIDDER_ID%7D", bidderId).replace("%24%7BADSIZE%7D", adSize)
              .replace("%24%7BWIN_PRICE%7D", winPrice).replace("%24%7BDURATION%7D", durationText)
              .replace("%24%7BEVENT_ID%7D", eventIdText);
        } else {
          url = null;
        }
        if(!TextUtils.isEmpty(url))
          urls.add(url);
      }

      NetworkSender.send(urls, new ResponseCallback() {
        @Override
        public final Class<String> getResponseClass() {
          return String.class;
        }

        @Override
        public final void onSuccess(Object value) {
        }

        @Override
        public final void onFailure(Throwable t) {
        }
      });
    }
  }

  public final void sendUrls(List<String> urls) {
    // A null or empty list sends nothing.
    if(urls != null && urls.size() != 0) {
      // Uses the same ErrorRequest path as sendEvent but sets no error code. Instead it adds the
      // AD_MT parameter from the remote config key mnet_am_mt.
      ErrorRequest errorRequest = (new ErrorRequest(urls)).duration((int)this.duration).requestId(this.vastData.requestInfo.id);
      errorRequest.params.put(ParamKey.AD_MT, RemoteConfig.getInstance().getString("mnet_am_mt"));
      NetworkSender.send(errorRequest.build(), new ResponseCallback() {
        @Override
        public final Class<String> getResponseClass() {
          return String.class;
        }

        @Override
        public final void onSuccess(Object value) {
        }

        @Override
        public final void onFailure(Throwable t) {
        }
      });
    }
  }

  /**
   * Unlike impression, expand is not recorded in firedEvents, so each call sends its URLs again.
   */
  public final void fireExpand() {
    List<String> urlList = new ArrayList();
    Iterator iterator = vastData.expandTrackers.iterator();

    while(iterator.hasNext()) {
      TrackingEvent event = (TrackingEvent)iterator.next();
      urlList.add(event.url);
    }

    this.sendUrls(urlList);
    this.fireVideoEvent("onExpand");
  }

  public final void fireComplete() {
    List<String> urlList = new ArrayList();
    Iterator iterator = vastData.completeTrackers.iterator();

    while(iterator.hasNext()) {
      TrackingEvent vent = (TrackingEvent)iterator.next();
      urlList.add(vent.url);
    }

    this.sendUrls(urlList);
    this.fireVideoEvent("onComplete");
    // Clearing after completion lets a replay of the same ad fire impression, progress and
    // quartile events again.
    this.firedEvents.clear();
  }
}
