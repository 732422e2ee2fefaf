package briroro;

import java.util.ArrayList;
import java.util.Map;

/**
 * The fifth step of an ad request parses the bid response. The ad unit's answer gets the cached
 * bids that went with the request; the bids for other ad units go into the bid cache.
 */
public final class BidResponseParseAdapter extends ChainAdapter {

    @Override
    public void handle(DefaultAdapterChain.Call call) {
        call.bidResponse = GsonProvider.getGson().fromJson(call.responseBody, BidResponse.class);
        String adUnitId = call.request.adUnitId;
        AdResponse response = call.bidResponse != null ? call.bidResponse.getAd(adUnitId) : null;
        if (response == null) {
            response = new AdResponse();
        }
        BidStore store = BidStoreHolder.getStore();
        if (call.bidResponse != null && call.bidResponse.getAds() != null) {
            for (Map.Entry<String, AdResponse> unit : call.bidResponse.getAds().entrySet()) {
                if (!unit.getKey().equals(adUnitId) && unit.getValue() != null && unit.getValue().ads != null) {
                    store.addBids(unit.getKey(), unit.getValue().ads);
                }
            }
        }
        if (response.ads == null) {
            response.ads = new ArrayList<>();
        }
        if (call.cachedBids != null) {
            response.ads.addAll(call.cachedBids);
        }
        call.adResponse = response;
        call.proceed();
    }
}
