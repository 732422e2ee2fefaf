package briroro;

/**
 * Sends an ad request to the ad server and answers through the callback.
 */
public interface AdapterChain {

    void requestAd(AdRequest request, LoadCallback callback);
}
