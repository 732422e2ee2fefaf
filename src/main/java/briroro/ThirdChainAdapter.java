package briroro;

/**
 * Step 3: the bid request as JSON.
 */
public final class ThirdChainAdapter extends ChainAdapter {

    @Override
    public void handle(DefaultAdapterChain.Call call) {
        call.body = GsonProvider.getGson().toJson(call.bidRequest);
        call.proceed();
    }
}
