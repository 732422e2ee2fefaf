package briroro;

/**
 * Step 6: ties the answer to its request and ad cycle.
 */
public final class SixthChainAdapter extends ChainAdapter {

    @Override
    public void handle(DefaultAdapterChain.Call call) {
        AdResponse response = call.adResponse;
        response.request = call.request;
        if (response.adCycle == null) {
            response.adCycle = new AdResponse.AdCycle(call.request.adCycleId);
        }
        call.proceed();
    }
}
