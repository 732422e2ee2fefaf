/*
 * Base for VAST element parsers. It keeps one XML node and offers helpers that read common VAST
 * children: tracking events, static, HTML and iframe resources, and extensions. The static helpers
 * take any node, so subclasses such as CompanionAdsParser also use them on child elements, while
 * getTrackingEvents and getExtensions read the stored node. Each helper returns an empty result
 * rather than null when its child element is absent.
 */
package briroro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public abstract class VastElement {
  public Node node;

  public VastElement(Node node) {
    this.node = node;
  }

  /**
   * Collects each Tracking child of the node's TrackingEvents child as a TrackingEvent built from
   * its text as URL and its event and offset attributes.
   */
  public static TrackingEvents parseTrackingEvents(Node node) {
    TrackingEvents out = new TrackingEvents();
    Node trackingNode = XmlUtils.getChild(node, "TrackingEvents");

    ArrayList list;
    // Without a TrackingEvents child the result still has a non-null, empty events list.
    if (trackingNode == null) {
      out.events = new ArrayList<>();
      return out;
    } else {
      List trackingNodes = XmlUtils.getChildren(trackingNode, "Tracking");
      list = new ArrayList<>();

      TrackingEvent trackingEvent;
      // The add sits in the update clause, so it runs after each body and every Tracking child is
      // added in document order. Two children give two events.
      for (Iterator trackingNodeIterator = trackingNodes.iterator(); trackingNodeIterator.hasNext();list.add(trackingEvent)) {
        Node node2 = (Node) trackingNodeIterator.next();
        String url = XmlUtils.getText(node2);
        String event = XmlUtils.getAttribute(node2, "event");
        String offset = XmlUtils.getAttribute(node2, "offset");
        trackingEvent = new TrackingEvent(url, event, offset);
      }

      out.events = list;
      return out;
    }
  }

  /**
   * Gives an empty StaticResource with default fields when the child is missing, and otherwise
   * fills in its creativeType attribute and text content.
   */
  public static StaticResource parseStaticResource(Node node) {
    StaticResource staticResource = new StaticResource();

    Node staticResourceNode = XmlUtils.getChild(node, "StaticResource");
    if (staticResourceNode == null) {
      return staticResource;
    } else {
      staticResource.creativeType = XmlUtils.getAttribute(staticResourceNode, "creativeType");
      staticResource.content = XmlUtils.getText(staticResourceNode);
      return staticResource;
    }
  }

  public static HtmlResource parseHtmlResource(Node node) {
    HtmlResource htmlResource = new HtmlResource();

    Node htmlResourceNode = XmlUtils.getChild(node, "HtmlResource");
    if (htmlResourceNode == null) {
      return htmlResource;
    } else {
      String xmlEncodedStr = XmlUtils.getAttribute(htmlResourceNode, "xmlEncoded");
      // Only "true" or "false", in any letter case, set the flag. Any other value, such as "1",
      // leaves xmlEncoded at its default.
      if(xmlEncodedStr.equalsIgnoreCase("true"))
        htmlResource.xmlEncoded = true;
      else if (xmlEncodedStr.equalsIgnoreCase("false"))
        htmlResource.xmlEncoded = false;

      htmlResource.content = XmlUtils.getText(htmlResourceNode);
      return htmlResource;
    }
  }

  public static String parseIFrameResource(Node node) {
    Node iFrameResourceNode = XmlUtils.getChild(node, "IFrameResource");
    // An absent IFrameResource gives an empty string, never null.
    return iFrameResourceNode == null ? "" : XmlUtils.getText(iFrameResourceNode);
  }

  /**
   * Runs the same steps as parseTrackingEvents, applied to this element's own node.
   */
  public final TrackingEvents getTrackingEvents() {
    TrackingEvents out = new TrackingEvents();
    Node trackingNode = XmlUtils.getChild(node, "TrackingEvents");

    ArrayList list;
    if (trackingNode == null) {
      out.events = new ArrayList<>();
      return out;
    } else {
      List trackingNodes = XmlUtils.getChildren(trackingNode, "Tracking");
      list = new ArrayList<>();

      TrackingEvent trackingEvent;
      for (Iterator trackingNodeIterator = trackingNodes.iterator(); trackingNodeIterator.hasNext();list.add(trackingEvent)) {
        Node node2 = (Node) trackingNodeIterator.next();
        String url = XmlUtils.getText(node2);
        String event = XmlUtils.getAttribute(node2, "event");
        String offset = XmlUtils.getAttribute(node2, "offset");
        trackingEvent = new TrackingEvent(url, event, offset);
      }

      out.events = list;
      return out;
    }
  }

  /**
   * Turns each Extension child of the Extensions child into one VastExtension, in document order.
   * With no Extensions child the list is empty.
   */
  public final List<VastExtension> getExtensions() {
    Node extensionsNode = XmlUtils.getChild(node, "Extensions");
    List<VastExtension> vastExtensionList = new ArrayList<>();
    if (extensionsNode == null) {
      return vastExtensionList;
    } else {
      List extensionNodes = XmlUtils.getChildren(extensionsNode, "Extension");
      Iterator extensionNodeIterator = extensionNodes.iterator();

      while (extensionNodeIterator.hasNext()) {
        Node ext = (Node) extensionNodeIterator.next();
        VastExtension vExt = new VastExtension();
        Node node = XmlUtils.getChild(ext, "Country");
        // Country, Bandwidth, BandwidthKbps, SkippableAdType and CustomTracking are each optional,
        // and a missing one leaves its VastExtension field unset.
        if (node != null) {
          vExt.country = new CountryExt(XmlUtils.getText(node));
        }

        node = XmlUtils.getChild(ext, "Bandwidth");
        if (node != null) {
          vExt.bandwidth = new ValueParcel(XmlUtils.getText(node));
        }

        node = XmlUtils.getChild(ext, "BandwidthKbps");
        if (node != null) {
          vExt.bandwidthKbps = new TextParcel(XmlUtils.getText(node));
        }

        node = XmlUtils.getChild(ext, "SkippableAdType");
        if (node != null) {
          vExt.skippableAdType = new SkippableExt(XmlUtils.getText(node));
        }

        node = XmlUtils.getChild(ext, "CustomTracking");
        if (node != null) {
          List trackingList = XmlUtils.getChildren(node, "Tracking");
          ArrayList trackEventList = new ArrayList();

          if (trackingList != null) {
            Iterator trackingNodeIterator = trackingList.iterator();

            while (trackingNodeIterator.hasNext()) {
              Node node2 = (Node) trackingNodeIterator.next();
              String event = XmlUtils.getAttribute(node2, "event");
              String url = XmlUtils.getText(node2);
              // Custom tracking events carry no offset, so an empty string is passed in its place.
              TrackingEvent customEvent = new TrackingEvent(url, event, "");
              trackEventList.add(customEvent);
            }
          }

          CustomTracking customTracking = new CustomTracking();
          customTracking.events = trackEventList;
          vExt.customTracking = customTracking;
        }

        vExt.fallbackIndex = XmlUtils.getAttribute(ext, "fallback_index");
        // The extension's own text and its fallback_index and type attributes are read for every
        // Extension, whether or not it has any of the known children.
        vExt.value = XmlUtils.getText(ext);
        vExt.type = XmlUtils.getAttribute(ext, "type");
        vastExtensionList.add(vExt);
      }

      return vastExtensionList;
    }
  }
}
