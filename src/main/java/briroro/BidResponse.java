/*
 * Gson-mapped bid response with ads keyed by ad unit id. getAds removes any entry under the key
 * ext from the live map before returning it, so the removal persists; getAd does not remove it.
 */
package briroro;

import android.support.annotation.Nullable;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

final class BidResponse {
  @SerializedName("td") TargetingData targetingData;
  @SerializedName("ads") Map<String, AdResponse> ads;
  @SerializedName("ext") Map<String, Object> extras;

  @Nullable
  public final Map<String, AdResponse> getAds() {
    if (this.ads != null && this.ads.containsKey("ext")) {
      this.ads.remove("ext");
    }
    return this.ads;
  }

  @Nullable
  public final AdResponse getAd(String adUnitId) {
    return (this.ads == null) ? null : this.ads.get(adUnitId);
  }
}
