package briroro;

/**
 * What an ad's web view reports: loaded, clicked (with the link) or failed.
 */
public interface AdEventCallback {

    void onAdLoaded();

    void onAdClicked(String url);

    void onAdFailed(Throwable error);
}
