/*
 * Wraps one VAST Linear node. The constructor copies its duration, skip offset, tracking events
 * and click-through into data once, while each getter walks the node's children again on every
 * call.
 */
package briroro;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST Linear element: its media files, trackers and clicks.
 */
public final class LinearAd extends VastElement {

    /** What a Linear element holds, for the parcelled ad model. */
    public static final class Data {
        public String duration;
        public String skipOffset;
        public List<TrackingEvent> trackingEvents;
        public String clickThrough;
    }

    public final Data data = new Data();

    public LinearAd(Node node) {
        super(node);
        data.duration = XmlUtils.getText(XmlUtils.getChild(node, "Duration"));
        data.skipOffset = XmlUtils.getAttribute(node, "skipoffset");
        data.trackingEvents = getTrackingEvents().events;
        data.clickThrough = getVideoClickThrough();
    }

    public List<MediaNode> getMediaFiles() {
        List<MediaNode> result = new ArrayList<>();
        for (Node file : XmlUtils.getChildren(XmlUtils.getChild(node, "MediaFiles"), "MediaFile")) {
            result.add(new MediaNode(file));
        }
        return result;
    }

    /**
     * The event name must match exactly, including case, and trackers without a URL are dropped;
     * event must not be null, since equals is called on it.
     */
    public List<TrackingEvent> getTrackers(String event) {
        List<TrackingEvent> result = new ArrayList<>();
        for (TrackingEvent tracker : getTrackingEvents().events) {
            if (event.equals(tracker.event) && tracker.url != null) {
                result.add(tracker);
            }
        }
        return result;
    }

    public List<ClickTracker> getClickTrackers() {
        List<ClickTracker> result = new ArrayList<>();
        // Only ClickTracking children under VideoClicks count, and an element whose text is null
        // is skipped.
        for (Node tracker : XmlUtils.getChildren(XmlUtils.getChild(node, "VideoClicks"), "ClickTracking")) {
            String url = XmlUtils.getText(tracker);
            if (url != null) {
                result.add(new ClickTracker(url));
            }
        }
        return result;
    }

    /**
     * The constructor stores this same value in data.clickThrough.
     */
    public String getVideoClickThrough() {
        return XmlUtils.getText(XmlUtils.getChild(XmlUtils.getChild(node, "VideoClicks"), "ClickThrough"));
    }
}
