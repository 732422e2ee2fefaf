package briroro;

/**
 * The last step of an ad request ties the answer to its request and ad cycle. An interstitial's web
 * view is kept (reuse) for the ad activity to show.
 */
public final class AdResponseLinkAdapter extends ChainAdapter {

    @Override
    public void handle(DefaultAdapterChain.Call call) {
        AdResponse response = call.adResponse;
        response.request = call.request;
        response.reuse = call.request.interstitial;
        if (response.adCycle == null) {
            response.adCycle = new AdResponse.AdCycle(call.request.adCycleId);
        }
        call.proceed();
    }
}
