/*
 * Reads a VAST InLine node into VastAdData at construction: the ad system, title and description
 * texts, the impression URLs and one parsed ad per Creative element. The trackers and linearAds
 * helpers take any node, and getImpressions and getLinearAds rescan the node on each call rather
 * than reading the stored data.
 */
package briroro;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST InLine element: the ad itself, with its impressions and creatives.
 */
public final class InlineAd extends VastElement {

    public final String controllerId;
    public final VastAdData data = new VastAdData();

    public InlineAd(String controllerId, Node node) {
        super(node);
        this.controllerId = controllerId;
        data.adSystem = XmlUtils.getText(XmlUtils.getChild(node, "AdSystem"));
        data.adTitle = XmlUtils.getText(XmlUtils.getChild(node, "AdTitle"));
        data.description = XmlUtils.getText(XmlUtils.getChild(node, "Description"));
        for (TrackerUrl impression : getImpressions()) {
            data.impressions.add(impression.url);
        }
        for (Node creative : XmlUtils.getChildren(XmlUtils.getChild(node, "Creatives"), "Creative")) {
            // Each Creative is parsed by VastAdParser whatever its kind, while linearAds keeps
            // only creatives with a Linear child.
            data.creatives.add(new VastAdParser(creative).ad);
        }
    }

    public List<TrackerUrl> getImpressions() {
        return trackers(node, "Impression");
    }

    public List<LinearAd> getLinearAds() {
        return linearAds(node);
    }

    /** An inline ad is the end of a wrapper chain and names no further document. */
    public String getAdTagUrl() {
        return null;
    }

    static List<TrackerUrl> trackers(Node node, String name) {
        List<TrackerUrl> result = new ArrayList<>();
        for (Node tracker : XmlUtils.getChildren(node, name)) {
            String url = XmlUtils.getText(tracker);
            // Elements without text are skipped, so the list can be shorter than the element
            // count.
            if (url != null) {
                result.add(new TrackerUrl(url));
            }
        }
        return result;
    }

    static List<LinearAd> linearAds(Node node) {
        List<LinearAd> result = new ArrayList<>();
        for (Node creative : XmlUtils.getChildren(XmlUtils.getChild(node, "Creatives"), "Creative")) {
            Node linear = XmlUtils.getChild(creative, "Linear");
            if (linear != null) {
                result.add(new LinearAd(linear));
            }
        }
        return result;
    }
}
