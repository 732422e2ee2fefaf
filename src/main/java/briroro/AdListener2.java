package briroro;

/**
 * The callbacks of a banner ad view.
 */
public interface AdListener2 {

    void onAdLoaded();

    void onAdClicked();

    void onAdClosed();

    void onError(String message, int code);
}
