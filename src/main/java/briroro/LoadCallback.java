package briroro;

/**
 * The end of an ad request: the server's answer for the ad unit, or the failure.
 */
public interface LoadCallback {

    void onBidResponse(AdResponse response);

    void onLoadFailed(AdException exception);
}
