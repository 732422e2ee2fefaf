package briroro;

/**
 * The callbacks of a rewarded video (RewardedVideoCore).
 */
public interface RewardedVideoEventListener {

    void onRewardedVideoLoaded();

    void onRewardedVideoShown();

    void onRewardedVideoStarted();

    void onRewardedVideoClicked();

    void onRewardedVideoCompleted(String name, String currency, int amount);

    void onRewardedVideoPlaybackError(String message, int code);

    void onError(String message, int code);
}
