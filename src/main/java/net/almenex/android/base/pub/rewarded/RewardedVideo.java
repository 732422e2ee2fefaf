/*
 * Wraps a RewardedVideoCore so that several app listeners can follow its events through one proxy.
 * The first addRewardedVideoListener call creates a single RewardedVideoEventListener and
 * registers it with the core. Each core callback then runs a fire method that loops over the
 * shared listener list. Removing the last listener, or removing all, detaches that proxy, so a
 * later add registers a new one. Calls into the core are guarded by a null check on it and by a
 * catch that passes the exception to Logger.notify instead of rethrowing.
 */
package net.almenex.android.base.pub.rewarded;

import java.util.ArrayList;
import java.util.List;

import briroro.SdkInitChecker;
import briroro.RewardedVideoCore;
import briroro.RewardedVideoEventListener;

import net.almenex.android.base.pub.error.MNetError;
import net.almenex.android.base.pub.logging.Logger;
import net.almenex.android.base.pub.logging.MNetLog;

public final class RewardedVideo {

    public static final String TAG = "##RewardedVideo";
    /**
     * May be null; the public methods then return at once, and isReady reports false.
     */
    public RewardedVideoCore mRewardedVideoObject;
    /**
     * Null until the first listener is added; the core gets at most one proxy at a time through
     * this field.
     */
    public RewardedVideoEventListener mProxyListenerObject;
    /**
     * An ArrayList, so a listener added twice is kept twice and receives each event twice.
     */
    public List<RewardedVideoListener> mRewardedVideoListeners;

    public RewardedVideo(RewardedVideoCore rewardedVideo) {
        this.mRewardedVideoListeners = new ArrayList<>();
        this.mRewardedVideoObject = rewardedVideo;
    }

    private void fireOnAdClicked() {
        if (mRewardedVideoListeners == null)
            return;
        for (RewardedVideoListener listener : mRewardedVideoListeners) {
            listener.onRewardedVideoClicked();
        }
    }

    private void fireOnAdClosed() {
    }

    private void fireOnAdLoaded() {
        if (mRewardedVideoListeners == null)
            return;
        for (RewardedVideoListener listener : mRewardedVideoListeners) {
            listener.onRewardedVideoLoaded();
        }
    }

    private void fireOnError(String errorMessage, int errorCode) {
        if (mRewardedVideoListeners == null)
            return;
        for (RewardedVideoListener listener : mRewardedVideoListeners) {
            listener.onError(new MNetError(errorMessage, errorCode));
        }
    }

    private void fireOnPlaybackError(String errorMessage, int errorCode) {
        if (mRewardedVideoListeners == null)
            return;
        for (RewardedVideoListener listener : mRewardedVideoListeners) {
            listener.onRewardedVideoPlaybackError(errorMessage, errorCode);
        }
    }

    private void fireOnRewardedVideoShown() {
        if (mRewardedVideoListeners == null)
            return;
        for (RewardedVideoListener listener : mRewardedVideoListeners) {
            listener.onRewardedVideoShown();
        }
    }

    private void fireOnVideoCompleted(String name, String currency, int amount) {
        if (mRewardedVideoListeners == null)
            return;
        for (RewardedVideoListener listener : mRewardedVideoListeners) {
            // A new MNetReward is built for each listener, so listeners do not share one reward
            // object.
            listener.onRewardedVideoCompleted(
                    new MNetReward.MNetRewardBuilder().withName(name).withCurrency(currency).withAmount(amount).build());
        }
    }

    private void fireOnVideoStarted() {
        if (mRewardedVideoListeners == null)
            return;
        for (RewardedVideoListener listener : mRewardedVideoListeners) {
            listener.onRewardedVideoStarted();
        }
    }

    public final void load() {
        // Checks initialization before the core null check, so an uninitialized SDK logs an error
        // even when the core is missing.
        if (SdkInitChecker.isNotInitialized()) {
                MNetLog.error("Initialize SDK with MNet.Init()");
                return;
            }
        if(this.mRewardedVideoObject == null)
            return;
        try {
            this.mRewardedVideoObject.load();
        } catch (Exception e) {
            Logger.notify(e);
        }
    }

    public final void addRewardedVideoListener(RewardedVideoListener listener) {
        // Without a core the listener is not stored at all.
        if(this.mRewardedVideoObject == null)
            return;
        this.mRewardedVideoListeners.add(listener);
        // Only the first add, or the first one after the proxy was cleared, builds and registers a
        // proxy; later adds just extend the list that the proxy reads.
        if (mProxyListenerObject == null) {
            try {
                this.mProxyListenerObject = new RewardedVideoEventListener() {

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        fireOnError(errorMessage, errorCode);
                    }

                    @Override
                    public void onRewardedVideoClicked() {
                        fireOnAdClicked();
                    }

                    @Override
                    public void onRewardedVideoCompleted(String name,
                                                            String currency,
                                                            int amount) {
                        fireOnVideoCompleted(name,currency,amount);
                    }

                    @Override
                    public void onRewardedVideoLoaded() {
                        fireOnAdLoaded();
                    }

                    public void onRewardedVideoPlaybackError(String errorMessage, int errorCode) {
                        fireOnPlaybackError(errorMessage, errorCode);
                    }

                    @Override
                    public void onRewardedVideoShown() {
                        fireOnRewardedVideoShown();
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        fireOnVideoStarted();
                    }
                };
                mRewardedVideoObject.addListener(mProxyListenerObject);
            } catch (Exception e) {
                Logger.notify(e);
            }
        }
    }

    public final void removeRewardedVideoListener(RewardedVideoListener listener) {
        if (this.mRewardedVideoObject == null) {
            return;
        }
        if (mRewardedVideoListeners == null)
            return;
        // List.remove drops only the first matching entry, so a listener added twice needs two
        // removals.
        this.mRewardedVideoListeners.remove(listener);
        // Detaches the proxy only once no listeners remain and only when one was registered;
        // clearing the field lets the next add register a new proxy.
        if (mProxyListenerObject != null && mRewardedVideoListeners.isEmpty()) {
            try {
                if (mRewardedVideoObject.listeners != null) {
                    mRewardedVideoObject.listeners.remove(mProxyListenerObject);
                }
            } catch (Exception e) {
                Logger.notify(e);
            }
            mProxyListenerObject = null;
        }
    }

    public final void removeAllListeners() {
        if(this.mRewardedVideoObject == null)
            return;
        if (this.mRewardedVideoListeners != null)
            this.mRewardedVideoListeners.clear();
        try {
            // The app list is already cleared, so no fire method reaches the old listeners even if
            // this core call fails.
            this.mRewardedVideoObject.removeAllListeners();
        } catch (Exception e) {
            Logger.notify(e);
        }
        // The core no longer holds the proxy, so the next add registers a fresh one.
        mProxyListenerObject = null;
    }

    public final void setKeywords(String keywords) {
        if(this.mRewardedVideoObject == null)
            return;
        try {
            this.mRewardedVideoObject.adController.setKeywords(keywords);
        } catch (Exception e) {
            Logger.notify(e);
        }
    }

    public final void setReward(MNetReward reward) {
        if(this.mRewardedVideoObject == null)
            return;
        try {
            // A null reward throws inside the try, so it is only logged and the core's setReward
            // is never called.
            this.mRewardedVideoObject.setReward(reward.getName(), reward.getCurrency(), reward.getAmount());
        } catch (Exception e) {
            Logger.notify(e);
        }
    }

    public final void show() {
        if(this.mRewardedVideoObject == null)
            return;
        try {
            // Any failure from the controller is logged and show returns normally, so callers get
            // no error signal here.
            this.mRewardedVideoObject.adController.show();
        } catch (Exception e) {
            Logger.notify(e);
        }
    }

    public final boolean isReady() {
        if (this.mRewardedVideoObject == null)
            return false;
        try {
            // Any exception from the readiness check counts as not ready.
            return mRewardedVideoObject.adController.isReady();
        } catch (Exception e) {
            Logger.notify(e);
            return false;
        }
    }
}
