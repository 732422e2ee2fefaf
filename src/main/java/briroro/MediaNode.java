package briroro;

import org.w3c.dom.Node;

/**
 * A VAST MediaFile element.
 */
public final class MediaNode {
    public final Node node;

    public MediaNode(Node node) {
        this.node = node;
    }
}
