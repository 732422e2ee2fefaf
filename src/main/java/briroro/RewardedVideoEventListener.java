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

    /** A listener that keeps no playback errors apart hears them as errors. */
    default void onRewardedVideoPlaybackError(String message, int code) {
        onError(message, code);
    }

    void onError(String message, int code);
}
