/*
 * Lists the callbacks a publisher gets over a rewarded video's life, from loading and showing to
 * completion with its reward, and the failures along the way.
 */
package net.almenex.android.base.pub.rewarded;

import net.almenex.android.base.pub.error.MNetError;

/**
 * A publisher's callbacks of a rewarded video.
 */
public interface RewardedVideoListener {

    void onRewardedVideoLoaded();

    void onRewardedVideoShown();

    void onRewardedVideoStarted();

    void onRewardedVideoClicked();

    void onRewardedVideoCompleted(MNetReward reward);

    /**
     * Playback failures report a plain message and code rather than an MNetError, unlike onError.
     */
    void onRewardedVideoPlaybackError(String message, int code);

    void onError(MNetError error);
}
