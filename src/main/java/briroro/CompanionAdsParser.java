/*
 * Reads a CompanionAds node into a TrackingGroup. Its required attribute becomes the group name,
 * and each Companion child becomes one Companion item in document order, with its size attributes,
 * resources, tracking events and click URLs. The resource and tracking parsers are the shared
 * static helpers of VastElement.
 */
package briroro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public final class CompanionAdsParser extends VastElement {
  public final Node node2;
  public TrackingGroup companions;

  public CompanionAdsParser(Node node2) {
    // super stores the same node as VastElement.node, so inherited instance helpers such as
    // getExtensions work on this CompanionAds node.
    super(node2);
    MnetUtils.requireNonNull(node2);
    this.companions = new TrackingGroup();
    this.node2 = node2;
    this.companions.groupName = XmlUtils.getAttribute(this.node2, "required");
    List<Companion> list = new ArrayList<>();
    Iterator iterator = XmlUtils.getChildren(node2, "Companion").iterator();

    while(iterator.hasNext()) {
      Companion tmp = new Companion();
      Node node = (Node)iterator.next();
      tmp.id = XmlUtils.getAttribute(node, "id");
      String tmpVal = XmlUtils.getAttribute(node, "width");
      // Each size attribute is parsed only when present and non-empty, and the field keeps its
      // default otherwise. A value such as "300px" throws NumberFormatException from parseInt and
      // aborts the whole constructor.
      if (!StringUtils.isNullOrEmpty(tmpVal))
        tmp.width = Integer.parseInt(tmpVal);

      tmpVal = XmlUtils.getAttribute(node, "height");
      if (!StringUtils.isNullOrEmpty(tmpVal))
        tmp.height = Integer.parseInt(tmpVal);

      tmpVal = XmlUtils.getAttribute(node, "assetWidth");
      if (!StringUtils.isNullOrEmpty(tmpVal))
        tmp.assetWidth = Integer.parseInt(tmpVal);

      tmpVal = XmlUtils.getAttribute(node, "assetHeight");
      if (!StringUtils.isNullOrEmpty(tmpVal))
        tmp.assetHeight = Integer.parseInt(tmpVal);

      tmpVal = XmlUtils.getAttribute(node, "expandedHeight");
      if (!StringUtils.isNullOrEmpty(tmpVal))
        tmp.expandedHeight = Integer.parseInt(tmpVal);

      tmpVal = XmlUtils.getAttribute(node, "expandedWidth");
      if (!StringUtils.isNullOrEmpty(tmpVal))
        tmp.expandedWidth = Integer.parseInt(tmpVal);

      tmp.apiFramework = XmlUtils.getAttribute(node, "apiFramework");
      tmp.adSlotId = XmlUtils.getAttribute(node, "adSlotId");
      tmp.altText = XmlUtils.getAttribute(node, "AltText");
      tmp.staticResource = parseStaticResource(node);
      tmp.htmlResource = parseHtmlResource(node);
      tmp.iFrameResource = parseIFrameResource(node);
      tmp.trackingEvents = parseTrackingEvents(node);
      tmp.clickThrough = XmlUtils.getText(XmlUtils.getChild(node, "CompanionClickThrough"));
      tmp.clickTracking = XmlUtils.getText(XmlUtils.getChild(node, "CompanionClickTracking"));

      list.add(tmp);
    }
    // With no Companion children, items is an empty list, not null.
    companions.items = list;
  }
}
