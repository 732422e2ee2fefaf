package briroro;

/**
 * Resolves the bid macros of LogCache from one bid.
 */
final class LogCache$1 implements TemplateFiller.Resolver {
  final Ad2 ad;

  LogCache$1(Ad2 ad) {
    this.ad = ad;
  }

  @Override
  public Object resolve(String placeholder) {
    switch (placeholder) {
      case "${BID}": return ad.bid;
      case "${BIDDER_ID}": return ad.bidderId;
      case "${AD_ID}": return ad.adId;
      case "${CREATIVE_ID}": return ad.creativeId;
      case "${AD_SIZE}": return ad.width + "x" + ad.height;
      case "${TIMESTAMP}": return System.currentTimeMillis();
      default: return placeholder;
    }
  }
}
