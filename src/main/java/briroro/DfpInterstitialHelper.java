/*
 * Bridges the SDK's interstitial events to a mediation listener that is reached only by
 * reflection. DfpInterstitialListener records an analytics event on the calling thread and posts
 * the listener call to the supplied Handler, so the listener runs on that handler's thread.
 * ErrorNotifier is a standalone runnable that delivers a given error code the same way.
 */
package briroro;

import android.os.Handler;

import java.lang.ref.WeakReference;

@SuppressWarnings({"unused"}) public final class DfpInterstitialHelper {

  public static Class adRequestClass = null;

  public InterstitialAd2 interstitial;

  static {
    adRequestClass = ReflectionHelper.findClass("com.google.android.gms.ads.AdRequest");
  }

  public static void sendUserInfo(Object request) {
    UserInfo userInfo = AdTargetingHelper.getUserInfo(request);
    if (userInfo == null) {
      return;
    }
    // Uses its own key, separate from the banner's dfp_user.
    SdkConfig.setUserInfo("dfp_instl_user", userInfo.gender, userInfo.birthYear, null, null);
  }

  public static void onResume() {
  }

  public static void onPause() {

  }

  // Each callback first checks the weak listener and does nothing if it has been collected.
  public static final class DfpInterstitialListener implements InterstitialAdListener2 {

    public WeakReference<Object> listenerRef;
    public Handler handler;

    public DfpInterstitialListener(Object listener, Handler handler) {
      listenerRef = new WeakReference<>(listener);
      this.handler = handler;
    }

    @Override
    public void onAdClicked() {
      Object listener = listenerRef.get();
      if (listener != null) {
        Analytics.getInstance().track(Event.EventFactory.create("gm_interstitial_ad_clicked"));
        // A click is forwarded as onAdClosed followed by onAdClicked, in that order.
        handler.post(new SafeRunnable() {
          @Override public void execute() {
            // The weak reference is read again when the runnable runs, which may be later than the
            // check above.
            ReflectionHelper.invokeMethod(listenerRef.get(), "onAdClosed", null);
            ReflectionHelper.invokeMethod(listenerRef.get(), "onAdClicked", null);
          }
        });
      }
    }

    @Override
    public void onAdClosed() {
      Object listener = listenerRef.get();
      if (listener != null) {
        Analytics.getInstance().track(Event.EventFactory.create("gm_interstitial_ad_closed"));
        handler.post(new SafeRunnable() {
          @Override
          public void execute() {
            ReflectionHelper.invokeMethod(listenerRef.get(), "onAdClosed", null);
          }
        });
      }
    }

    @Override
    public void onAdLoaded() {
      Object listener = listenerRef.get();
      if (listener != null) {
        // Here the listener call is posted before the analytics event is tracked, the reverse of
        // the other callbacks.
        handler.post(new SafeRunnable() {
          @Override
          public void execute() {
            ReflectionHelper.invokeMethod(listenerRef.get(), "onAdLoaded", null);
          }
        });
        Analytics.getInstance().track(Event.EventFactory.create("gm_interstitial_ad_loaded"));
      }
    }

    @Override
    public void onError(String error, int code) {
      Object listener = listenerRef.get();
      if (listener != null) {
        String msg = "interstitial load error: " + error;
        Analytics.getInstance().track(Event.EventFactory.create("gm_interstitial_ad_failed")
            .withParam("error", error));
        handler.post(new SafeRunnable() {
          @Override
          public void execute() {
            // Always reports code 1, whatever error and code were received.
            ReflectionHelper.invokeMethod(listenerRef.get(),
                "onAdFailedToLoad",
                new Class<?>[] { int.class },
                Integer.valueOf(1));
          }
        });
      }
    }

    @Override
    public void onInterstitialShown() {
      if (listenerRef.get() != null) {
        // Captured strongly in the runnable, unlike the other callbacks, which re-read the weak
        // reference at run time.
        final Object listener = listenerRef.get();
        Analytics.getInstance().track(Event.EventFactory.create("gm_interstitial_ad_shown"));
        handler.post(new SafeRunnable() {
          @Override
          public void execute() {
            ReflectionHelper.invokeMethod(listener, "onAdOpened", null);
          }
        });
      }
    }
  }

  public static final class ErrorNotifier extends SafeRunnable {
    public final DfpInterstitialHelper helper;
    public final Object target;
    public final Object errorCode;

    public ErrorNotifier(DfpInterstitialHelper helper, Object target, Object errorCode) {
      this.helper = helper;
      this.target = target;
      this.errorCode = errorCode;
    }

    @Override
    public void execute() {
      // errorCode must unbox to an int, because the method is looked up with an int parameter.
      ReflectionHelper.invokeMethod(target,
          "onAdFailedToLoad",
          new Class<?>[] { int.class },
          errorCode);
    }
  }
}
