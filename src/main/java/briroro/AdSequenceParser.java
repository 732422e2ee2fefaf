/*
 * Turns one ad XML node into an AdParcel, all in the constructor: the id and numeric sequence
 * attributes, then the data of an InLine child and the template of a Wrapper child, when present.
 */
package briroro;

import org.w3c.dom.Node;

public final class AdSequenceParser {
  public AdParcel ad;
  public Node node;

  public AdSequenceParser(Node node) {
    MnetUtils.requireNonNull(node);
    this.node = node;
    this.ad = new AdParcel();
    // adId must be set before getInLine and getWrapper, which pass it on.
    this.ad.adId = XmlUtils.getAttribute(this.node, "id");
    String sequence = this.getSequence();
    // An empty sequence leaves position at its default, and non-numeric text throws
    // NumberFormatException.
    if (sequence.length() > 0) {
      this.ad.position = Integer.parseInt(sequence);
    }

    InlineAd inline = this.getInLine();
    if (inline != null) {
      this.ad.adData = inline.data;
    }

    // InLine and Wrapper are not exclusive, so a node with both children fills both adData and
    // template.
    WrapperAd wrapper = this.getWrapper();
    if (wrapper != null) {
      this.ad.template = wrapper.data;
    }

  }

  public final InlineAd getInLine() {
    Node inLineNode = XmlUtils.getChild(this.node, "InLine");
    return inLineNode != null ? new InlineAd(this.ad.adId, inLineNode) : null;
  }

  public final WrapperAd getWrapper() {
    Node wrapperNode = XmlUtils.getChild(this.node, "Wrapper");
    return wrapperNode != null ? new WrapperAd(wrapperNode, this.ad.adId) : null;
  }

  public final String getSequence() {
    return XmlUtils.getAttribute(this.node, "sequence");
  }
}
