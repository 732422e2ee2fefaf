/*
 * Parses a VAST NonLinearAds node. Each NonLinear child becomes one static resource, kept in
 * document order, and the tracking events come from the base element's parser.
 */
package briroro;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST NonLinearAds element.
 */
public final class NonLinearAds extends VastElement {

    /** The non-linear ads' resources and trackers. */
    public static final class Data {
        public List<StaticResource> resources = new ArrayList<>();
        public List<TrackingEvent> trackingEvents;
    }

    public final Data data = new Data();

    public NonLinearAds(Node node) {
        super(node);
        for (Node nonLinear : XmlUtils.getChildren(node, "NonLinear")) {
            data.resources.add(parseStaticResource(nonLinear));
        }
        // trackingEvents stays null until this line, which takes the list parsed from this node.
        data.trackingEvents = getTrackingEvents().events;
    }
}
