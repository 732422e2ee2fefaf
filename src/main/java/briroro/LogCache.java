package briroro;

import java.util.Arrays;

/**
 * Holds the filler of the bid macros in logging URLs and server extras.
 */
final class LogCache {
  static LogCache instance;

  final TemplateFiller macroReplacer = new TemplateFiller.FillerBuilder()
          .addPlaceholders(Arrays.asList("${BID}", "${BIDDER_ID}", "${AD_ID}", "${CREATIVE_ID}",
                  "${AD_SIZE}", "${TIMESTAMP}")).filler;

  static LogCache getInstance() {
    if (instance == null) {
      instance = new LogCache();
    }
    return instance;
  }

  /**
   * Resolves the bid macros of LogCache from one bid.
   */
  static final class BidMacroResolver implements TemplateFiller.Resolver {
    final Ad2 ad;

    BidMacroResolver(Ad2 ad) {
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
}
