/*
 * Bridges the SDK's rewarded video callbacks to a Google Mobile Ads mediation rewarded adapter
 * without a compile-time dependency. The Google classes are looked up by name into static fields,
 * and each callback is made through ReflectionHelper.invokeMethod with the mediation listener as
 * first argument. DfpRewardedListener holds the adapter and listener weakly and drops events once
 * the adapter is gone. It logs each event, tracks all but the start in Analytics, and posts every
 * reflective call to the main looper. Failures are reported as a named static error constant of
 * AdRequest, whose value is read before posting.
 */
package briroro;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Forwards rewarded video events to the Google Mobile Ads rewarded video mediation listener
 * through reflection.
 */

public final class DfpRewardedAdapter {
    public RewardedVideoCore rewardedVideo;
    public AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Resolved once when the class initializes. The signatures passed to invokeMethod below use
     * rewardedAdapterClass as the listener parameter type.
     */
    public static Class adRequestClass = ReflectionHelper.findClass("com.google.android.gms.ads.AdRequest");
    public static Class rewardedAdapterClass = ReflectionHelper.findClass("com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter")
            ;

    public static Class getRewardedAdapterClass() {
        return rewardedAdapterClass;
    }


    public static Class getAdRequestClass() {
        return adRequestClass;
    }

    /**
     * Reads gender and age from the ad request through AdTargetingHelper and stores them under
     * dfp_rewarded_user. Nothing is stored when no user info is found.
     */
    public static void trackRewardedUser(Object adRequest) {
        UserInfo userInfo = AdTargetingHelper.getUserInfo(adRequest);
        if (userInfo == null) {
            return;
        }
        SdkConfig.setUserInfo("dfp_rewarded_user", userInfo.gender,
                userInfo.age, null, null);
    }

    /**
     * errorField names a static AdRequest constant such as ERROR_CODE_INTERNAL_ERROR. Its value is
     * read on the calling thread and passed as the int argument of
     * onInitializationFailed(listener, code) on the main thread.
     */
    public final void notifyInitFailed(final Object adapter, final String errorField, final Object listener)
            {
        final Object errorCode = ReflectionHelper.getStaticField(adRequestClass, errorField);
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void execute() {

                ReflectionHelper.
                        invokeMethod(adapter,
                                "onInitializationFailed",
                                new Class[] {rewardedAdapterClass, Integer.TYPE},
                                listener, errorCode);
            }
        });
    }

    public static void onDestroy() {

    }

    public static void onPause() {

    }

    public static void onResume() {

    }

    public static Map<String, String> parseParams(String response) {
        Map<String, String> map = new HashMap<>();
        StringTokenizer tokenizer = new StringTokenizer(response, ",");

        while (tokenizer.hasMoreTokens()) {
            String[] tokens = tokenizer.nextToken().split(":");
            map.put(tokens[0], tokens[1]);
        }

        return map;
    }

    /**
     * Weak references let the mediation adapter and listener be collected while the SDK still
     * holds this object. Each event checks the adapter first and is ignored once it is gone.
     */
    public static final class DfpRewardedListener implements RewardedVideoEventListener {
        public WeakReference<Object> adRef;
        public WeakReference<Object> listenerRef;
        public Handler mainHandler;

        public DfpRewardedListener(Object adapter, Object listener) {
            adRef = new WeakReference<>(adapter);
            listenerRef = new WeakReference<>(listener);
            mainHandler = new Handler(Looper.getMainLooper());
        }
        @Override
        public final void onRewardedVideoLoaded() {
            if (adRef.get() == null) {
                return;
            }
            DebugLog.logDebug("##MediaDfpRewardedVideo", "reward video ad loaded");
            Analytics.getInstance().track(Event.EventFactory.create("gm_reward_video_ad_loaded"));

            // The call runs later on the main looper and re-reads both references there. So they
            // may have been cleared between the check above and the call.
            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    ReflectionHelper.
                            invokeMethod(adRef.get(),
                                    "onAdLoaded",
                                    new Class[] {rewardedAdapterClass},
                                    listenerRef.get());
                }
            });

        }

        /**
         * Reports the reward and then the close, in that order, within one main-thread task:
         * onRewarded with a RewardItem proxy, then onAdClosed.
         */
        @Override
        public void onRewardedVideoCompleted(final String rewardType,
                                             final String rewardName,
                                             final int rewardAmount) {
            if (adRef.get() == null) {
                return;
            }
            DebugLog.logDebug("##MediaDfpRewardedVideo", "reward video ad completed");
            Analytics.getInstance().track(Event.EventFactory.create("gm_reward_video_ad_completed"));

            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    // RewardItem is resolved at delivery time. If it cannot be found, the
                    // completion is reported as a load failure with the internal error code
                    // instead of a reward.
                    Class rewardItemClass =
                            ReflectionHelper.findClass("com.google.android.gms.ads.reward.RewardItem");
                    if (rewardItemClass == null) {
                        notifyLoadFailed(DfpRewardedListener.this, adRef.get(), "ERROR_CODE_INTERNAL_ERROR", listenerRef.get());
                        return;
                    }

                    // The proxy answers getType with rewardType and getAmount with rewardAmount.
                    // For example, type "coins" with amount 10 yields "coins" and 10. Every other
                    // method returns null.
                    Object dynamicProxy =
                            ReflectionHelper.getInstance().createProxy(rewardItemClass, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) {
                                    switch (method.getName()) {
                                        case "getType":
                                            return rewardType;
                                        case "getAmount":
                                            return rewardAmount;
                                        default:
                                            break;
                                    }

                                    return null;
                                }
                            });

                    ReflectionHelper.
                            invokeMethod(adRef.get(),
                                    "onRewarded",
                                    new Class[] {rewardedAdapterClass, rewardItemClass},
                                    listenerRef.get(), dynamicProxy);

                    ReflectionHelper.
                            invokeMethod(adRef.get(),
                                    "onAdClosed",
                                    new Class[] {rewardedAdapterClass},
                                    listenerRef.get());
                }
            });

        }

        @Override
        public void onRewardedVideoShown() {
            if (adRef.get() == null) {
                return;
            }
            DebugLog.logDebug("##MediaDfpRewardedVideo", "reward video ad shown");
            Analytics.getInstance().track(Event.EventFactory.create("gm_reward_video_ad_shown"));
            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    ReflectionHelper.
                            invokeMethod(adRef.get(),
                                    "onAdOpened",
                                    new Class[] {rewardedAdapterClass},
                                    listenerRef.get());
                }
            });

        }

        /**
         * Unlike the other events, a start is logged but not tracked in Analytics.
         */
        @Override
        public void onRewardedVideoStarted() {
            if (adRef.get() == null) {
                return;
            }
            DebugLog.logDebug("##MediaDfpRewardedVideo", "reward video started");
            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    ReflectionHelper.
                            invokeMethod(adRef.get(),
                                    "onVideoStarted",
                                    new Class[] {rewardedAdapterClass},
                                    listenerRef.get());
                }
            });
        }

        /**
         * Every error is reported as ERROR_CODE_INTERNAL_ERROR, whatever its message or code. The
         * posted task calls notifyLoadFailed, which posts again, so onAdFailedToLoad runs one
         * main-loop turn later.
         */
        @Override
        public void onError(String message, int code) {
            if (adRef.get() == null) {
                return;
            }
            DebugLog.logDebug("##MediaDfpRewardedVideo", "reward video ad load error: " + message);
            Analytics.getInstance().track(Event.EventFactory.create("gm_reward_video_ad_load_error"));

            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    notifyLoadFailed(DfpRewardedListener.this, adRef.get(), "ERROR_CODE_INTERNAL_ERROR", listenerRef.get());
                }
            }
                            );
        }

        @Override
        public void onRewardedVideoClicked() {
            if (adRef.get() == null) {
                return;
            }
            DebugLog.logDebug("##MediaDfpRewardedVideo", "reward video ad clicked");
            Analytics.getInstance().track(Event.EventFactory.create("gm_reward_video_ad_clicked"));

            mainHandler.post(new SafeRunnable() {
                @Override
                public void execute() {
                    ReflectionHelper.
                            invokeMethod(adRef.get(),
                                    "onAdClicked",
                                    new Class[] {rewardedAdapterClass},
                                    listenerRef.get());
                }
            }
                            );

        }

        /**
         * Resolves errorField as a static AdRequest constant on the calling thread. It then posts
         * onAdFailedToLoad(listener, code) to the main looper.
         */
        public static void notifyLoadFailed(final DfpRewardedListener eventListener,
                                      final Object adapter,
                                      final String errorField,
                                      final Object listener) {
            final Object errorCode = ReflectionHelper.getStaticField(adRequestClass, errorField);
            new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
                @Override
                public void execute() {

                    ReflectionHelper.
                            invokeMethod(adapter,
                                    "onAdFailedToLoad",
                                    new Class[]{rewardedAdapterClass, Integer.TYPE},
                                    listener, errorCode);
                }
            });
        }
    }
}
