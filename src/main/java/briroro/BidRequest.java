/*
 * Assembles the bid request for one AdRequest. create copies the ad type, cycle id, impression,
 * device data, stored adx detail and prior ads, then calls populate. populate adds test, user,
 * flag, regulatory and app data from singleton stores, and it can run with a null AdRequest, which
 * skips only the source_fd extra. Version and consent fields are read when the object is
 * constructed.
 */
package briroro;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

final class BidRequest {
  @SerializedName("app") App2 app;
  @SerializedName("device") DeviceInfo device;
  @SerializedName("test") int test;
  @SerializedName("test_device_id") String testDeviceId;
  @SerializedName("ad_cycle_id") String adCycleId;
  @SerializedName("regs") CoppaConfig regs;
  @SerializedName("bidders") List<AdBid> bidders;
  /**
   * Read from SdkConfig when the instance is constructed.
   */
  @SerializedName("external_ver_name") String externalVerName = SdkConfig.getSdkInfo().externalVerName();
  @SerializedName("external_ver_code") int externalVerCode = SdkConfig.getSdkInfo().externalVerCode();
  @SerializedName("internal_ver_name") String internalVerName = "1.2.5";
  @SerializedName("internal_ver_code") int internalVerCode = 35;
  @SerializedName("supported_ads") int[] supportedAds;
  @SerializedName("activity_name") String activityName;
  @SerializedName("launcher_activity") boolean launcherActivity;
  @SerializedName("gdpr") int gdpr;
  /**
   * Read when the object is constructed: 1 if consent was given, otherwise 0.
   */
  @SerializedName("gdprconsent") int gdprConsent = (ContextHolder.getInstance().hasConsent()) ? 1 : 0;
  @SerializedName("gdprstring") String gdprString = ContextHolder.getInstance().getConsentString();
  @SerializedName("acttime") int actTime;
  @SerializedName("uid") String userId;
  @SerializedName("cbidinfo") Map<String, Map<String, Integer>> bidInfo;

  @SerializedName("ext") Map<String, Object> ext = new HashMap<>();
  @SerializedName("adx_details") AdxDetail adxDetails;
  @SerializedName("capabilities") Map<String, Boolean> capabilities;
  @SerializedName("visit_id") String visitId;
  @SerializedName("mnet_user") UserInfo user;
  @SerializedName("f_logs") LogSettings logs;

  @SerializedName("imp") List<Impression> imps = new ArrayList<>();

  /**
   * ads may be null, which yields an empty bidder list rather than null; each given ad becomes one
   * AdBid.
   */
  static BidRequest create(AdRequest adRequest, List<Ad2> ads) {
    BidRequest bidRequest = new BidRequest();

    // Set supported ads.
    bidRequest.setSupportedAds(adRequest.adType);

    // Set ad cycle id.
    bidRequest.adCycleId = adRequest.adCycleId;

    // Add the impression.
    Impression.ImpressionBuilder builder = new Impression.ImpressionBuilder()
            .setTagId(adRequest.adUnitId);
    // Set on the builder's impression directly because there is no setter; true maps to 1, false
    // to 0.
    builder.impression.interstitial = adRequest.interstitial ? 1 : 0;
    // setSizes reads FlagStore, so banner and video entries appear only when those flags are on at
    // this moment.
    bidRequest.addImpression(builder
            .setExt(new SourceFd(adRequest.fdEnabled))
            .setSizes(adRequest.adSizes).impression);

    Content content = adRequest.targeting;
    if (content != null) {
      // Writes onto the Content object the request holds, not a copy, so the slot name stays on
      // that object after this call.
      content.adSlotName = adRequest.adSlotName;
    }

    boolean forceLocation = adRequest.forceLocation;
    // When GDPR applies, location is forced even if the request did not ask for it.
    if (ContextHolder.getInstance().isGdprApplicable()) {
      forceLocation = true;
    }

    // Set device information.
    bidRequest.device = DataStore.getInstance().getDevice(forceLocation, adRequest.location);
    // Keyed by ad unit id; null when nothing was stored under it.
    bidRequest.adxDetails = AdxDetail.load(adRequest.adUnitId);

    List<AdBid> bids = new ArrayList<>();
    if (ads != null) {
      for (Ad2 ad : ads) {
        bids.add(AdBid.fromAd(ad));
      }
    }
    bidRequest.bidders = bids;

    return populate(bidRequest, content, adRequest);
  }

  static BidRequest populate(BidRequest bidRequest, Content content, AdRequest adRequest) {
    bidRequest.test = SdkConfig.isTestMode() ? 1 : 0;
    bidRequest.testDeviceId = SdkConfig.getTestDeviceId();

    // Set user information.
    bidRequest.user = SdkConfig.getUser();
    bidRequest.visitId = PreferenceStore.getInstance().get("visit_id");

    // Set flags.
    bidRequest.capabilities = FlagStore.getInstance().flags;
    bidRequest.regs = new CoppaConfig(ContextHolder.getInstance().coppa);

    // Set gdpr.
    bidRequest.gdpr = ContextHolder.getInstance().isGdprApplicable() ? 1 : 0;

    // Set user id.
    bidRequest.userId = PreferenceStore.getInstance().get("uid");

    DataStore dataStore = DataStore.getInstance();
    App2.AppBuilder appBuilder = new App2.AppBuilder();
    appBuilder.app.bundleId = dataStore.getString("app_package");
    // The version code is stored as text, e.g. 35 becomes "35".
    appBuilder.app.extras.put("ver_code", String.valueOf(dataStore.getInt("app_version_code")));
    appBuilder.app.version = dataStore.getString("app_version_name");
    appBuilder.app.foreground = foreground(ContextHolder.getInstance().getContext());
    Publisher publisher = new Publisher(SdkConfig.getPublisherId());
    App2 app = appBuilder.app;
    app.publisher = publisher;
    app.content = content;
    bidRequest.app = app;

    if (adRequest != null) {
      // Inverted against the flag: fdEnabled true sends 0, false sends 1, matching SourceFd.
      bidRequest.ext.put("source_fd", (adRequest.fdEnabled) ? 0 : 1);
    }
    return bidRequest;
  }

  // True if a foreground process belongs to this app's package.
  private static boolean foreground(Context context) {
    if (context == null) {
      return false;
    }
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> ps = am.getRunningAppProcesses();
    // getRunningAppProcesses can return null, which counts as not foreground.
    if (ps != null) {
      for (ActivityManager.RunningAppProcessInfo p : ps) {
        if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          // Matches when the process name is contained in the package name: package com.a.b with
          // process com.a.b matches, but process com.a.b:remote does not.
          if (context.getPackageName().contains(p.processName)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Ad type 1 sends {1}, 3 sends {2} and 5 sends {4}; any other value, e.g. 0, sends {1, 2, 4}.
   */
  private void setSupportedAds(int supportedAds) {
    switch (supportedAds) {
      case 1:
        this.supportedAds = new int[]{1};
        break;
      case 3:
        this.supportedAds = new int[]{2};
        break;
      case 5:
        this.supportedAds = new int[]{4};
        break;
      default:
        this.supportedAds = new int[]{1, 2, 4};
        break;
    }
  }

  private void addImpression(Impression imp) {
    this.imps.add(imp);
  }
}
