package briroro;

import java.util.List;

/**
 * AdResponse wrapper for creative.
 */
final class Creative {

  @z(a = "creative_type") String creativeType;
  @z(a = "adcode") String adCode;
  @z(a = "adurl") String adUrl;
  @z(a = "size") String size;
  @z(a = "winner") boolean winner;
  @z(a = "logging_pixels") List<String> loggingPixels;

  /**
   * Parameter order differs from field order: winner comes before loggingPixels, and size is last.
   */
  public Creative(String creativeType, String adCode, String adUrl, boolean winner, List<String> loggingPixels, String size) {
    this.creativeType = creativeType;
    this.adCode = adCode;
    this.adUrl = adUrl;
    this.winner = winner;
    this.loggingPixels = loggingPixels;
    this.size = size;
  }
}
