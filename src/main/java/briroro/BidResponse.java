package briroro;

import android.support.annotation.Nullable;

import java.util.Map;

final class BidResponse {
  @z(a = "td") TargetingData targetingData;
  @z(a = "ads") Map<String, AdResponse> ads;
  @z(a = "ext") Map<String, Object> extras;

  @Nullable
  public final Map<String, AdResponse> getAds() {
    // Drops an "ext" entry from the held map itself, so a later getAd("ext") returns null.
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
