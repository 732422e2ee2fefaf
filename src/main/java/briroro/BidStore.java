package briroro;

import java.util.List;
import java.util.Map;

/**
 * Bids kept for later requests, by ad unit and bidder.
 */
public interface BidStore {

    List<Ad2> getBids(String adUnitId);

    List<Ad2> getBids(String adUnitId, List<AdSize2> sizes, String cacheKey);

    Map<String, Map<String, Integer>> getBidCounts();

    void addBids(String adUnitId, List<Ad2> ads);

    Map<String, Integer> getBidCount(String adUnitId);
}
