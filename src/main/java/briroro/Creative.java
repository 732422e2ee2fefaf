/*
 * Holds one creative from a response: its type, ad code or URL, size string, winner flag and
 * logging pixel list, mapped to JSON keys by Gson. The constructor stores each argument unchanged,
 * with size as the last parameter.
 */
package briroro;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * AdResponse wrapper for creative.
 */
final class Creative {

  @SerializedName("creative_type") String creativeType;
  @SerializedName("adcode") String adCode;
  @SerializedName("adurl") String adUrl;
  @SerializedName("size") String size;
  @SerializedName("winner") boolean winner;
  @SerializedName("logging_pixels") List<String> loggingPixels;

  public Creative(String creativeType, String adCode, String adUrl, boolean winner, List<String> loggingPixels, String size) {
    this.creativeType = creativeType;
    this.adCode = adCode;
    this.adUrl = adUrl;
    this.winner = winner;
    this.loggingPixels = loggingPixels;
    this.size = size;
  }
}
