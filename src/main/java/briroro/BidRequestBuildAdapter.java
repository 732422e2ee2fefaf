package briroro;

import java.util.Arrays;

/**
 * The second step of an ad request builds the bid request; the bids cached for the ad unit (taken
 * out of the cache) go with it as its bidders, with the counts of all cached bids.
 */
public final class BidRequestBuildAdapter extends ChainAdapter {

    @Override
    public void handle(DefaultAdapterChain.Call call) {
        BidStore store = BidStoreHolder.getStore();
        call.cachedBids = store.getBids(call.request.adUnitId,
                call.request.adSizes != null ? Arrays.asList(call.request.adSizes) : null, null);
        call.bidRequest = BidRequest.create(call.request, call.cachedBids);
        call.bidRequest.bidInfo = store.getBidCounts();
        call.proceed();
    }
}
