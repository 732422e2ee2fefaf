/*
 * Gathers what a player needs for one video ad: its media file, skip offset, click URLs and a
 * separate tracker list for each playback event. Every list starts empty and never null, so
 * callers can add to it or loop over it without checks. The quartile getters turn tracker lists
 * into plain URL lists through urls. Each instance gets its own random request id when it is
 * built.
 */
package briroro;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A video ad ready to play: its media file and the trackers of each playback event.
 */
public final class VastData {

    /** Identifies this ad's tracking requests. */
    public static final class RequestInfo {
        /**
         * A fresh random UUID string is made for each RequestInfo, and so for each VastData.
         */
        public String id = UUID.randomUUID().toString();
    }

    public final RequestInfo requestInfo = new RequestInfo();
    public MediaFile mediaFile;
    public String adTagUrl;
    public int skipOffsetMillis;
    public List<TrackingEvent> impressions = new ArrayList<>();
    public List<String> clickThroughUrls = new ArrayList<>();
    public List<String> clickTrackers = new ArrayList<>();
    public List<TrackingEvent> errorTrackers = new ArrayList<>();
    public List<TrackingEvent> startTrackers = new ArrayList<>();
    public List<TrackingEvent> pauseTrackers = new ArrayList<>();
    public List<TrackingEvent> resumeTrackers = new ArrayList<>();
    public List<TrackingEvent> rewindTrackers = new ArrayList<>();
    public List<TrackingEvent> completeTrackers = new ArrayList<>();
    public List<TrackingEvent> closeTrackers = new ArrayList<>();
    public List<TrackingEvent> skipTrackers = new ArrayList<>();
    public List<TrackingEvent> firstQuartileTrackers = new ArrayList<>();
    public List<TrackingEvent> midpointTrackers = new ArrayList<>();
    public List<TrackingEvent> thirdQuartileTrackers = new ArrayList<>();
    public List<TrackingEvent> muteTrackers = new ArrayList<>();
    public List<TrackingEvent> unmuteTrackers = new ArrayList<>();
    public List<TrackingEvent> createViewTrackers = new ArrayList<>();
    public List<TrackingEvent> progressTrackers = new ArrayList<>();
    public List<TrackingEvent> expandTrackers = new ArrayList<>();
    public List<TrackingEvent> collapseTrackers = new ArrayList<>();

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    /**
     * Appends the given trackers in order and keeps duplicates; addAll throws on a null list.
     */
    public void addExpandTrackers(List<TrackingEvent> trackers) {
        expandTrackers.addAll(trackers);
    }

    public void addCollapseTrackers(List<TrackingEvent> trackers) {
        collapseTrackers.addAll(trackers);
    }

    /**
     * Builds a new list on every call, so changes to the result do not reach
     * firstQuartileTrackers.
     */
    public List<String> getFirstQuartileUrls() {
        return urls(firstQuartileTrackers);
    }

    public List<String> getMidpointUrls() {
        return urls(midpointTrackers);
    }

    public List<String> getThirdQuartileUrls() {
        return urls(thirdQuartileTrackers);
    }

    /**
     * Copies each tracker's url into a new list in the same order, keeping nulls and duplicates
     * and dropping offsets. For example, trackers for a and b at 25% give [a, b]; an empty input
     * gives an empty list.
     */
    static List<String> urls(List<TrackingEvent> trackers) {
        List<String> result = new ArrayList<>();
        for (TrackingEvent tracker : trackers) {
            result.add(tracker.url);
        }
        return result;
    }
}
