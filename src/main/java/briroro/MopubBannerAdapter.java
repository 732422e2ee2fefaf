/*
 * Connects SDK banner events to a MoPub custom event banner listener by reflection. MoPub's error
 * code and data key classes are looked up by name into static fields. Failures are reported by
 * passing a named MoPubErrorCode constant to onBannerFailed. hasAdSize and trackBannerUser read
 * the MoPub extras map. MopubBannerListener holds the adapter, the MoPub listener and the banner
 * container weakly and forwards load, error and click events. On load and on error it also writes
 * the container's tracking info to the audit log.
 */
package briroro;

import android.support.annotation.NonNull;
import android.view.View;

import audit.logging.core.AuditLog.AuditLogger;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Forwards banner ad events to the MoPub custom event banner listener through reflection.
 */
public final class MopubBannerAdapter {

    public static Class errorCodeClass =
            ReflectionHelper.findClass("com.mopub.mobileads.MoPubErrorCode");
    public static Class dataKeysClass = ReflectionHelper.findClass("com.mopub.common.DataKeys");
    /**
     * The key names are read as fields of a DataKeys instance rather than written out here. Both
     * values must be Integer, so a width given as the string "320" returns false.
     */
    public static boolean hasAdSize(@NonNull Map<String, Object> map) {
        Object dataKeys = ReflectionHelper.newInstance(dataKeysClass, (Class[]) null, new Object[0]);
        String adWidth = (String) ReflectionHelper.getField(dataKeys,"AD_WIDTH");
        String adHeight = (String) ReflectionHelper.getField(dataKeys,"AD_HEIGHT");

        return map.get(adWidth) instanceof  Integer &&
                map.get(adHeight) instanceof  Integer;
    }

    /**
     * errorField names a MoPubErrorCode constant such as UNSPECIFIED. onBannerFailed(code) runs on
     * the calling thread.
     */
    public static void notifyBannerFailed(final Object listener, final String errorField) {
        Object errorCode =
                ReflectionHelper.getStaticField(errorCodeClass,
                        errorField);

        ReflectionHelper.invokeMethod(listener,
                "onBannerFailed",
                new Class[]{errorCodeClass},
                errorCode);
    }

    public static void notifyBannerError(final Object ad, String error) {
        notifyBannerFailed(ad, error);
    }

    /**
     * Stores gender and birth year parsed from the mopub keywords under mopub_banner_user. Nothing
     * is stored when parsing yields null.
     */
    public static void trackBannerUser(Map<String, Object> map) {
        UserInfo userInfo = TargetingKeywordParser.parseTargeting(map);
        if (userInfo == null) {
            return;
        }
        SdkConfig.setUserInfo("mopub_banner_user", userInfo.gender,
                userInfo.age, null, null);
    }

    public static final class MopubBannerListener implements AdListener2 {
        public WeakReference<MopubBannerAdapter> adapterRef;
        public WeakReference<Object> adRef;
        public WeakReference<BannerAdInfo> containerRef;

        public MopubBannerListener(MopubBannerAdapter adapter,
                                   Object ad,
                                   BannerAdInfo container) {
            adapterRef = new WeakReference<>(adapter);
            adRef = new WeakReference<>(ad);
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void onAdLoaded() {
            DebugLog.logDebug("##MediaMoPubBanner##", "ad loaded");
            Analytics.getInstance().track(Event.EventFactory.create("mp_ad_loaded"));

            Object ad = adRef.get();
            if (ad == null) {
                return;
            }

            View view;

            BannerAdInfo container = containerRef.get();
            if (container != null) {
                view = container.view;
                ReflectionHelper.invokeMethod(ad, "onBannerLoaded", new Class[] {View.class}, view);
                AuditLogger.getInstance().log(container.trackingInfo);
            }
        }

        @Override
        public void onError(String message, int code) {
            DebugLog.logEvent("##MediaMoPubBanner##", "Ad failed: " + message);

            Analytics.getInstance()
                    .track(Event.EventFactory.create("mp_ad_failed").withParam("error", message));

            Object ad = adRef.get();
            MopubBannerAdapter adapter = adapterRef.get();
            if (ad == null || adapter == null) {
                return;
            }

            notifyBannerError(ad, "UNSPECIFIED");
            BannerAdInfo container = containerRef.get();
            if (container != null) {
                AuditLogger.getInstance().log(container.trackingInfo);
            }
        }

        @Override
        public void onAdClicked() {
            DebugLog.logDebug("##MediaMoPubBanner##", "Ad clicked");
            Analytics.getInstance().track(Event.EventFactory.create("mp_ad_clicked"));

            Object ad = adRef.get();
            if (ad == null) {
                return;
            }

            // onBannerClicked takes no arguments, so no parameter types are given.
            ReflectionHelper.invokeMethod(ad, "onBannerClicked", null);

        }

        @Override
        public void onAdClosed() {
            DebugLog.logDebug("##MediaMoPubBanner##", "Ad closed");
            Analytics.getInstance().track(Event.EventFactory.create("mp_ad_closed"));
        }
    }
}
