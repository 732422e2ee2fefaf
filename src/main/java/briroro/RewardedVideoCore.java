/*
 * Wraps an interstitial set to the rewarded format and relays its ad and video callbacks to a list
 * of rewarded listeners. load first calls prepare, which registers this object with the
 * interstitial, then resets shown. shown becomes true when the interstitial is displayed and
 * decides whether a later error is a playback error or a load error. On completion, listeners
 * receive the reward stored by setReward.
 */
package briroro;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A rewarded video: an InterstitialAd2 of the rewarded type (5) and the reward its completion
 * earns. Its events go to the RewardedVideoEventListeners; an error after the video was shown is a
 * playback error.
 */
public final class RewardedVideoCore implements InterstitialAdListener2, VideoListener {

    public static final int AD_FORMAT_REWARDED = 5;

    public final InterstitialAd2 adController;
    public List<RewardedVideoEventListener> listeners = new ArrayList<>();
    public String rewardName;
    public String rewardCurrency;
    public int rewardAmount;
    public boolean prepared;
    public boolean shown;

    public RewardedVideoCore(InterstitialAd2 adController) {
        this.adController = adController;
    }

    public static RewardedVideoCore create(Context context, String adUnitId) {
        InterstitialAd2 ad = new InterstitialAd2(context, adUnitId);
        ad.adFormat = AD_FORMAT_REWARDED;
        return new RewardedVideoCore(ad);
    }

    /**
     * The values are read only when the video completes, so a reward set after load still applies.
     * If it is never set, listeners get null, null and 0.
     */
    public void setReward(String name, String currency, int amount) {
        rewardName = name;
        rewardCurrency = currency;
        rewardAmount = amount;
    }

    /** Registers with the interstitial, once. */
    public void prepare() {
        // The flag keeps repeated loads from registering this object with the interstitial more
        // than once.
        if (prepared) {
            return;
        }
        prepared = true;
        adController.addListener(this);
        adController.addVideoListener(this);
    }

    public void load() {
        prepare();
        // Reset on each load so that an error of the new load is reported as a load error, not as
        // a playback error of the previous ad.
        shown = false;
        adController.load();
    }

    public void addListener(RewardedVideoEventListener listener) {
        listeners.add(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    @Override
    public void onAdLoaded() {
        // Each dispatch loops over a copy, so a listener may add or remove listeners during its
        // callback without a ConcurrentModificationException.
        for (RewardedVideoEventListener listener : new ArrayList<>(listeners)) {
            listener.onRewardedVideoLoaded();
        }
    }

    @Override
    public void onInterstitialShown() {
        shown = true;
        for (RewardedVideoEventListener listener : new ArrayList<>(listeners)) {
            listener.onRewardedVideoShown();
        }
    }

    @Override
    public void onVideoStarted() {
        for (RewardedVideoEventListener listener : new ArrayList<>(listeners)) {
            listener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onAdClicked() {
        for (RewardedVideoEventListener listener : new ArrayList<>(listeners)) {
            listener.onRewardedVideoClicked();
        }
    }

    @Override
    public void onVideoCompleted() {
        for (RewardedVideoEventListener listener : new ArrayList<>(listeners)) {
            listener.onRewardedVideoCompleted(rewardName, rewardCurrency, rewardAmount);
        }
    }

    @Override
    public void onError(String message, int code) {
        for (RewardedVideoEventListener listener : new ArrayList<>(listeners)) {
            if (shown) {
                listener.onRewardedVideoPlaybackError(message, code);
            } else {
                listener.onError(message, code);
            }
        }
    }

    /**
     * Closing is not relayed; listeners only hear of completion or errors.
     */
    @Override
    public void onAdClosed() {
    }
}
