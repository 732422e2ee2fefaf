package briroro;

/**
 * The callbacks of an interstitial ad.
 */
public interface InterstitialAdListener2 {

    void onAdLoaded();

    void onAdClicked();

    void onAdClosed();

    void onError(String message, int code);

    void onInterstitialShown();
}
