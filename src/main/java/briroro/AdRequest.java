/*
 * Collects one ad request's settings through a fluent builder that writes into a single private
 * AdRequest. build stamps a fresh cycle id, chooses targeting content and returns that same
 * object, whose fields BidRequest.create later reads.
 */
package briroro;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest implements Cloneable {
  String adUnitId;
  boolean fdEnabled = true;

  AdSize2[] adSizes;
  int priority = 0;
  String adSlotName;
  Content targeting;
  boolean interstitial = false;
  int adType;
  Location location;
  boolean forceLocation;

  String placement;

  String adCycleId;
  boolean mediation;

  Map<String, String> extras = new HashMap<>();

  private AdRequest() { }

  public static final class Builder {
    private AdRequest request;
    /**
     * This is assigned directly, not through a setter, and copied into the request only inside
     * build, so assigning it after build leaves the built request unchanged.
     */
    public Content targeting;

    public Builder() {
      this.request = new AdRequest();
    }

    public final Builder setAdType(int type) {
      request.adType = type;
      return this;
    }

    public final Builder setLocation(Location loc) {
      request.location = loc;
      return this;
    }

    public final Builder setInterstitial(boolean isInterstitial) {
      request.interstitial = isInterstitial;
      return this;
    }

    public final Builder setAdUnitId(String adUnitId) {
      // Trimming turns " abc " into "abc"; null is kept as null.
      request.adUnitId = adUnitId == null ? null : adUnitId.trim();
      return this;
    }

    public final Builder setFdEnabled(boolean enabled) {
      request.fdEnabled = enabled;
      return this;
    }

    public final Builder setAdSlotName(String adSlotName) {
      request.adSlotName = adSlotName;
      return this;
    }

    public final Builder setAdSizes(AdSize2... sizes) {
      request.adSizes = sizes;
      return this;
    }

    /** Marks a request made inside another ad SDK's mediation. */
    public final Builder setMediation(boolean mediation) {
      request.mediation = mediation;
      return this;
    }

    public final AdRequest build() {
      // Each build call draws a new id, so building twice gives the same request a different cycle
      // id.
      request.adCycleId = MraidUtils.generateUuid();

      // Fall back to the default content when no usable one was given.
      if (targeting == null || (targeting.id == null
              && (targeting.details == null || targeting.details.id == null))) {
        request.targeting = Registry.getContent();
      } else {
        // For example, a Content whose own id is null but whose details.id is set is kept as
        // given.
        request.targeting = targeting;
      }

      return request;
    }
  }
}
