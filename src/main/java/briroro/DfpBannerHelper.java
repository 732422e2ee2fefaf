/*
 * Bridges the SDK's banner events to a mediation listener that is reached only through reflection.
 * The AdListener2 and AdLoadListener implementations forward to the listener's onAdClicked,
 * onAdLoaded(View) or onAdFailedToLoad(int), and DfpBannerListener also records analytics.
 * Failures are mapped by name to the AdRequest class's error-code constants in reportLoadFailure.
 * sendUserInfo passes targeting data to SdkConfig under a fixed key.
 */
package briroro;

import android.view.View;

import java.lang.ref.WeakReference;

import ads.core.cache.store.AdInfoStore;

@SuppressWarnings({"unused"}) public final class DfpBannerHelper {

  // Resolved once in the static block; reportLoadFailure reads error-code constants from it.
  public static Class adRequestClass = null;

  public BannerAdInfo bannerInfo;

  static {
    adRequestClass = ReflectionHelper.findClass("com.google.android.gms.ads.AdRequest");
  }

  public static void sendUserInfo(Object request) {
    UserInfo userInfo = AdTargetingHelper.getUserInfo(request);
    if (userInfo == null) {
      return;
    }
    // Only gender and birth year are forwarded; the two trailing slots are left null.
    SdkConfig.setUserInfo("dfp_user", userInfo.gender, userInfo.birthYear, null, null);
  }

  public static void onResume() {

  }

  public static void onPause() {

  }

  public static void onDestroy() {

  }

  public static void reportError(Object mediationInstance, String error) {
    reportLoadFailure(mediationInstance, error);
  }

  // Looks up a static field named by errorCode, e.g. "ERROR_CODE_INTERNAL_ERROR", on the AdRequest
  // class and passes its value to onAdFailedToLoad(int); if the lookup yields null the listener
  // gets 0 instead.
  public static void reportLoadFailure(final Object mediationInstance, final String errorCode) {
    Object constant = ReflectionHelper.getStaticField(adRequestClass, errorCode);

    ReflectionHelper.invokeMethod(mediationInstance,
        "onAdFailedToLoad",
        new Class<?>[] { int.class },
        constant != null ? constant : Integer.valueOf(0));
  }

  // Holds the helper, mediation listener and banner info weakly, so a callback that arrives after
  // they were collected is dropped instead of keeping them alive. Each callback catches all
  // exceptions and only logs them.
  public static final class DfpBannerListener implements AdListener2 {

    public WeakReference<DfpBannerHelper> helperRef;
    public WeakReference<Object> listenerRef;
    public WeakReference<BannerAdInfo> bannerInfoRef;

    public DfpBannerListener(final DfpBannerHelper helper, Object listener, BannerAdInfo bannerInfo) {
      helperRef = new WeakReference<>(helper);
      listenerRef = new WeakReference<>(listener);
      bannerInfoRef = new WeakReference<>(bannerInfo);
    }


    @Override
    public void onAdClicked() {
      try {
        DebugLog.logDebug("##AcmeDfpBanner##", "ad clicked");
        Analytics.getInstance().track(Event.EventFactory.create("gm_ad_clicked"));
        Object listener = listenerRef.get();
        if (listener == null) {
          return;
        }
        ReflectionHelper.invokeMethod(listener, "onAdClicked", null);
      } catch (Exception e) {
        DebugLog.logError("##AcmeDfpBanner##", e.getMessage(),
            e.getCause());
      }
    }

    @Override
    public void onAdClosed() {
      try {
        DebugLog.logDebug("##AcmeDfpBanner##", "ad closed");
        Analytics.getInstance().track(Event.EventFactory.create("gm_ad_closed"));
        Object listener = listenerRef.get();
        if (listener == null) {
          return;
        }
        ReflectionHelper.invokeMethod(listener, "onAdClosed", null);
      } catch (Exception e) {
        DebugLog.logError("##AcmeDfpBanner##", e.getMessage(),
            e.getCause());
      }
    }

    @Override
    public void onAdLoaded() {
      try {
        DebugLog.logDebug("##AcmeDfpBanner##", "acme dfp ad loaded");
        Analytics.getInstance().track(Event.EventFactory.create("gm_ad_load"));
        Object listener = listenerRef.get();
        BannerAdInfo info = bannerInfoRef.get();
        // All three must still exist to deliver a view; otherwise the load is recorded as a
        // failure with reason dfp_timeout and the listener hears nothing.
        if (listener == null || info == null || info.adView == null) {
          DebugLog.logDebug("##AcmeDfpBanner##",
              "!!!!!! not sending ad loaded, as listener " + (listener == null) + " info "
                  + (info == null));
          Analytics.getInstance()
              .track(
                  Event.EventFactory.create("gm_ad_failed").withParam("error", "dfp_timeout"));
          return;
        }
        DebugLog.logDebug("##AcmeDfpBanner##", "acme dfp ad loaded callback returned");
        ReflectionHelper.invokeMethod(listener, "onAdLoaded",
            new Class<?>[] { View.class }, info.adView);

        // The stored ad info is released only after the view has been handed to the listener.
        AdInfoStore.getInstance().release(info.adInfo);
      } catch (Exception e) {
        DebugLog.logError("##AcmeDfpBanner##", e.getMessage(), e.getCause());
      }
    }

    @Override
    public void onError(String error, int code) {
      try {
        Analytics.getInstance().track(Event.EventFactory.create("gm_ad_failed")
            .withParam("error", error));
        DebugLog.logEvent("##AcmeDfpBanner##", "ad failed: " + error);
        Object listener = listenerRef.get();
        DfpBannerHelper helper = helperRef.get();
        // Reporting and release both need the listener and the helper alive; if either is gone,
        // only the analytics event is recorded.
        if (listener != null && helper != null) {
          reportError(listener, "ERROR_CODE_INTERNAL_ERROR");
          BannerAdInfo info = bannerInfoRef.get();
          if (info != null) {
            AdInfoStore.getInstance().release(info.adInfo);
          }
        }
      } catch (Exception e) {
        DebugLog.logError("##AcmeDfpBanner##", e.getMessage(),
            e.getCause());
      }
    }
  }

  // Unlike DfpBannerListener, keeps strong references and forwards events with no analytics or
  // exception handling; onAdClosed is ignored.
  public static final class BannerViewListener implements AdListener2 {
    public final DfpBannerHelper helper;
    public final Object target;
    public final MNetView adView;

    public BannerViewListener(DfpBannerHelper helper, Object target, MNetView adView) {
      this.helper = helper;
      this.target = target;
      this.adView = adView;
    }

    @Override
    public void onAdClicked() {
      ReflectionHelper.invokeMethod(target, "onAdClicked", null);
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLoaded() {
      ReflectionHelper.invokeMethod(target, "onAdLoaded", new Class<?>[]{View.class}, adView);
    }

    @Override
    public void onError(String error, int code) {
      DfpBannerHelper.reportError(target, "ERROR_CODE_INTERNAL_ERROR");
    }
  }

  // Two-step load: a successful ad load calls load() on the view, and a failure is reported to
  // target as an internal error.
  public static final class BannerLoadCallback implements AdLoadListener {
    public final DfpBannerHelper helper;
    public final MNetView adView;
    public final Object target;

    public BannerLoadCallback(DfpBannerHelper helper, MNetView adView, Object target) {
      this.helper = helper;
      this.adView = adView;
      this.target = target;
    }

    @Override
    public void onAdLoaded() {
      adView.load();
    }

    @Override
    public void onAdFailed() {
      DfpBannerHelper.reportError(target, "ERROR_CODE_INTERNAL_ERROR");
    }
  }
}
