/*
 * Builds an AdModel from a VAST ad node in the constructor: the id, sequence, AdID and
 * apiFramework attributes, plus the parsed data of optional Linear, CompanionAds and NonLinearAds
 * children. A missing child leaves its field at the default.
 */
package briroro;

import org.w3c.dom.Node;

public final class VastAdParser {
  public AdModel ad;
  public Node node;

  public VastAdParser(Node node) {
    MnetUtils.requireNonNull(node);
    this.node = node;
    this.ad = new AdModel();
    // The Linear child is parsed before any attribute is read, so an exception inside LinearAd
    // stops construction with no attribute set.
    Node linearAdNode = XmlUtils.getChild(this.node, "Linear");
    LinearAd linearAd = null;

    if (linearAdNode != null) {
      linearAd = new LinearAd(linearAdNode);
    }

    this.ad.id = XmlUtils.getAttribute(this.node, "id");
    String sequence = XmlUtils.getAttribute(this.node, "sequence");
    // Parsed only when non-empty, and text such as "first" throws NumberFormatException.
    if(!StringUtils.isNullOrEmpty(sequence))
      this.ad.sequence = Integer.parseInt(sequence);

    // AdID is a separate attribute from the lower-case id read above, and each goes to its own
    // field.
    this.ad.adId = XmlUtils.getAttribute(this.node, "AdID");
    this.ad.apiFramework = XmlUtils.getAttribute(this.node, "apiFramework");

    if (linearAd != null) {
      this.ad.linear = linearAd.data;
    }

    CompanionAdsParser companionAdsParser = null;
    Node companionAdsNode = XmlUtils.getChild(this.node, "CompanionAds");
    if (companionAdsNode != null) {
      companionAdsParser = new CompanionAdsParser(companionAdsNode);
    }

    if(companionAdsParser != null) {
      this.ad.companionAds = companionAdsParser.companions;
    }

    NonLinearAds nonLinearAds = null;
    Node nonLinearAdsNode = XmlUtils.getChild(this.node, "NonLinearAds");
    if (nonLinearAdsNode != null) {
      nonLinearAds = new NonLinearAds(nonLinearAdsNode);
    }

    if (nonLinearAds != null) {
      this.ad.nonLinearAds = nonLinearAds.data;
    }
  }
}
