/*
 * Wraps a parsed VAST Document, which must be assigned before either method is called, and turns
 * the root's direct Ad children into AdSequenceParsers in document order.
 */
package briroro;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VAST document: its ads and its document-level error tracker.
 */
public final class XmlManager {

    public Document document;

    public List<AdSequenceParser> getAdSequences() {
        List<AdSequenceParser> result = new ArrayList<>();
        for (Node ad : XmlUtils.getChildren(document.getDocumentElement(), "Ad")) {
            result.add(new AdSequenceParser(ad));
        }
        return result;
    }

    public TrackerUrl getErrorTracker() {
        String url = XmlUtils.getText(XmlUtils.getChild(document.getDocumentElement(), "Error"));
        // Only the root's first direct Error child counts; a missing or blank one gives null
        // rather than a tracker.
        return url != null ? new TrackerUrl(url) : null;
    }
}
