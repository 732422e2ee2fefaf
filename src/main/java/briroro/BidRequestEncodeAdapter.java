package briroro;

/**
 * The third step of an ad request: the bid request as JSON.
 */
public final class BidRequestEncodeAdapter extends ChainAdapter {

    @Override
    public void handle(DefaultAdapterChain.Call call) {
        call.body = GsonProvider.getGson().toJson(call.bidRequest);
        call.proceed();
    }
}
