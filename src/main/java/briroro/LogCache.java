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
}
