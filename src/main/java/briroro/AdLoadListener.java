package briroro;

/**
 * The end of a prefetch: the ad server answered, or the request failed.
 */
public interface AdLoadListener {

    void onAdLoaded();

    void onAdFailed();
}
