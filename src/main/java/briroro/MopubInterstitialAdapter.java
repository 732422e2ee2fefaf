/*
 * Connects SDK interstitial events to a MoPub custom event interstitial listener by reflection.
 * The MoPub error code class is looked up by name once. hasRequiredKeys checks server extras, and
 * trackInterstitialUser stores parsed targeting under mopub_instl_user. MopubInterstitialListener
 * holds the MoPub listener weakly, tracks each event in Analytics and posts the matching MoPub
 * call to the supplied handler. It drops events once the listener is gone, and through the
 * dismissed flag it reports dismissal at most once, whether it comes from a click or a close.
 */
package briroro;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Forwards interstitial ad events to the MoPub custom event interstitial listener through
 * reflection.
 */

public final class MopubInterstitialAdapter {

    public InterstitialAd2 interstitial;
    public static Class errorCodeClass =
            ReflectionHelper.findClass("com.mopub.mobileads.MoPubErrorCode");
    public static Class dataKeysClass = ReflectionHelper.findClass("com.mopub.common.DataKeys");

    public static Class getErrorCodeClass() {
        return errorCodeClass;
    }

    /**
     * errorField names a MoPubErrorCode constant. Unlike the listener's reports, this call runs on
     * the caller's thread rather than being posted.
     */
    public static void notifyInterstitialFailed(final Object listener, final String errorField) {
        Object errorCode =
                ReflectionHelper.getStaticField(getErrorCodeClass(),
                                                errorField);

        ReflectionHelper.invokeMethod(listener,
                "onInterstitialFailed",
                new Class[]{getErrorCodeClass()},
                errorCode);
    }

    /**
     * All three keys must be present, and a null map returns false. Only presence is checked, so
     * an empty value passes.
     */
    public static boolean hasRequiredKeys(Map<String, String> serverExtras) {
        if (serverExtras == null) {
            return false;
        }
        if (!serverExtras.containsKey("adUnitID")) {
            return false;
        }
        if (!serverExtras.containsKey("adHeight")) {
            return false;
        }
        if (!serverExtras.containsKey("adWidth")) {
            return false;
        }
        return true;
    }

    public static void trackInterstitialUser(Map<String, Object> map) {
        UserInfo userInfo = TargetingKeywordParser.parseTargeting(map);
        if (userInfo == null) {
            return;
        }
        SdkConfig.setUserInfo("mopub_instl_user", userInfo.gender,
                userInfo.age, null, null);
    }

    public static final class MopubInterstitialListener implements InterstitialAdListener2 {
        public WeakReference<Object> adRef;
        public Handler mainHandler;
        /** Set once dismissed is reported, so MoPub hears of it once. */
        public boolean dismissed;

        /**
         * Every report is posted to mainHandler, so the calls reach MoPub in posting order on its
         * looper. The dismissed flag is only read and written inside those tasks.
         */
        public MopubInterstitialListener(Object ad, Handler mainHandler) {
            adRef = new WeakReference<>(ad);
            this.mainHandler = mainHandler;
        }

        @Override
        public void onAdLoaded() {
            if (adRef.get() == null) {
                return;
            }

            Analytics.getInstance().track(Event.EventFactory.create("mp_interstitial_ad_loaded"));
            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    ReflectionHelper.
                            invokeMethod(adRef.get(),
                                    "onInterstitialLoaded", null);
                }
            });
        }

        @Override
        public void onError(String message, int code) {
            if (adRef.get() == null) {
                return;
            }

            Analytics.getInstance().track(Event.EventFactory.create("mp_interstitial_ad_failed"));
            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    Object ad = adRef.get();
                    Object errorCode =
                            ReflectionHelper.getStaticField(getErrorCodeClass(), "UNSPECIFIED");

                    ReflectionHelper.invokeMethod(ad,
                            "onInterstitialFailed",
                            new Class[]{getErrorCodeClass()},
                            errorCode);
                }

            });
        }

        @Override
        public void onInterstitialShown() {
            if (adRef.get() == null) {
                return;
            }

            Analytics.getInstance().track(Event.EventFactory.create("mp_interstitial_ad_shown"));

            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    ReflectionHelper.
                            invokeMethod(adRef.get(),
                                    "onInterstitialShown", null);
                }
            });
        }

        @Override
        public void onAdClicked() {
            if (adRef.get() == null) {
                return;
            }

            Analytics.getInstance().track(Event.EventFactory.create("mp_interstitial_ad_clicked"));
            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    // A click is reported as clicked and then dismissed, in that order, as an
                    // HTML interstitial closes on a click. A later onAdClosed reports nothing more.
                    ReflectionHelper.invokeMethod(adRef.get(), "onInterstitialClicked", null);
                    dismissed = true;
                    ReflectionHelper.invokeMethod(adRef.get(), "onInterstitialDismissed", null);
                }
            }
                            );
        }

        @Override
        public void onAdClosed() {
            if (adRef.get() == null) {
                return;
            }

            Analytics.getInstance().track(Event.EventFactory.create("mp_interstitial_ad_closed"));
            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    if (!dismissed) {
                        dismissed = true;
                        ReflectionHelper.invokeMethod(adRef.get(), "onInterstitialDismissed", null);
                    }
                }
            });
        }
    }
}
