/*
 * Reads a VAST Wrapper node once, in its constructor, into a TemplateData: the AdSystem text, the
 * wrapped document's VASTAdTagURI, and the URLs of its Impression and Error trackers. The getters
 * read the node again on every call, through XmlUtils and InlineAd's shared helpers.
 */
package briroro;

import org.w3c.dom.Node;

import java.util.List;

/**
 * A VAST Wrapper element: the URL of the document it wraps, and its own trackers.
 */
public final class WrapperAd extends VastElement {

    public final String controllerId;
    public final TemplateData data = new TemplateData();

    public WrapperAd(Node node, String controllerId) {
        super(node);
        this.controllerId = controllerId;
        data.adSystem = XmlUtils.getText(XmlUtils.getChild(node, "AdSystem"));
        // This is null when VASTAdTagURI is missing or blank, because getText returns null in that
        // case.
        data.adTagUri = getRedirectUrl();
        for (TrackerUrl impression : InlineAd.trackers(node, "Impression")) {
            data.impressions.add(impression.url);
        }
        // Error trackers are read through the same method callers use, so data.errors and
        // getErrorTrackers agree.
        for (TrackerUrl error : getErrorTrackers()) {
            data.errors.add(error.url);
        }
    }

    public String getRedirectUrl() {
        return XmlUtils.getText(XmlUtils.getChild(node, "VASTAdTagURI"));
    }

    public String getAdTagUrl() {
        return getRedirectUrl();
    }

    public List<TrackerUrl> getErrorTrackers() {
        return InlineAd.trackers(node, "Error");
    }

    public List<LinearAd> getLinearAds() {
        return InlineAd.linearAds(node);
    }
}
