/*
 * Keeps bids in memory, grouped first by ad unit id and then by bidder id, with each bidder's bids
 * in a list in the order they were added. addBids appends bids, and getBids consumes them: a bid
 * it returns, or finds invalid, is removed from its list. The injected BidValidator decides
 * validity at read time, so an expired bid is dropped only when a read reaches it. A single lock
 * object serializes list changes and the count snapshots.
 */
package briroro;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BidCache implements BidStore {
    /**
     * Guards the compound read-and-remove steps on the bidder lists; the concurrent maps alone
     * would not make those steps atomic.
     */
    public final Object lock = new Object();
    /**
     * ad unit id -> bidder id -> bids, oldest first; emptied lists stay in the map.
     */
    public Map<String, Map<String, List<Ad2>>> adCache = new ConcurrentHashMap<String, Map<String, List<Ad2>>>();
    public BidValidator validator;

    public BidCache(BidValidator validator) {
        this.validator = validator;
    }

    // Takes bids from the head of primary until a valid one is found; taken bids also leave secondary.
    @Nullable
    private Ad2 pollValid(List<Ad2> primary, List<Ad2> secondary) {
        Ad2 ad = null;
        // Bids are taken from the head, so the oldest valid bid wins; for example, with [expired
        // A, valid B, C], both A and B leave both lists, B is returned and C stays.
        while (primary.size() != 0) {
            ad = primary.get(0);
            primary.remove(0);
            secondary.remove(ad);
            if (validator.isValid(ad)) {
                return ad;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public List<Ad2> getBids(String adUnitid) {
        return getBids(adUnitid, null, null);
    }

    @Nullable
    @Override
    public List<Ad2> getBids(String adUnitid, List<AdSize2> sizes, String cache_key) {
        if (TextUtils.isEmpty(adUnitid))
            return null;
        // The outer map is read before the lock is taken; an unknown ad unit returns null at once.
        Map<String, List<Ad2>> bidderIdToAdUnits = adCache.get(adUnitid);
        if (bidderIdToAdUnits == null)
            return null;
        synchronized (lock) {
            List<Ad2> fullMatch = new ArrayList<>();
            for (Map.Entry<String, List<Ad2>> entry : bidderIdToAdUnits.entrySet()) {
                List<Ad2> bidList = entry.getValue();
                List<Ad2> validAdUnit = new ArrayList<>();

                // bids of bidder "10000" are narrowed to those with the requested cache key
                if ("10000".equalsIgnoreCase(entry.getKey())
                        && !TextUtils.isEmpty(cache_key)) {
                    // Only bids whose cacheKey matches are checked; a matching bid that fails
                    // validation is deleted from the cache, and the rest of this bidder's bids are
                    // left alone.
                    Iterator<Ad2> iterator = bidList.iterator();
                    while (iterator.hasNext()) {
                        Ad2 ad = iterator.next();
                        if (cache_key.equalsIgnoreCase(ad.cacheKey)) {
                            if (validator.isValid(ad)) {
                                validAdUnit.add(ad);
                            } else {
                                iterator.remove();
                            }
                        }
                    }
                }

                // When no bid matched the cache key, or no key was given, every bid of the bidder
                // is a candidate.
                if (validAdUnit.isEmpty()) {
                    validAdUnit.addAll(bidList);
                }

                if (sizes == null || sizes.isEmpty()) {
                    Ad2 validBid = pollValid(validAdUnit, bidList);
                    if (null != validBid) {
                        fullMatch.add(validBid);
                    }
                } else {
                    // Each requested size is used up once it matches; with sizes [320x50] and bids
                    // A(320x50), B(320x50), only A is taken and B stays cached, while sizes
                    // [320x50, 320x50] take both.
                    List<Ad2> sizeMatch = new ArrayList<>();
                    List<AdSize2> sizesCopy = new ArrayList<>(sizes);
                    Iterator<Ad2> iterator = validAdUnit.iterator();
                    while (iterator.hasNext()) {
                        Ad2 ad = iterator.next();
                        // Matching relies on AdSize2 equality through indexOf.
                        int pos = sizesCopy.indexOf(ad.getSize());
                        if (pos != -1) {
                            if (validator.isValid(ad)) {
                                sizeMatch.add(ad);
                                sizesCopy.remove(pos);
                                iterator.remove();
                                bidList.remove(ad);
                            } else {
                                // An invalid bid of a requested size is removed without using up
                                // that size, so a later bid of the same size can still fill it.
                                bidList.remove(ad);
                                iterator.remove();
                            }
                        }
                    }

                    if (!sizeMatch.isEmpty()) {
                        fullMatch.addAll(sizeMatch);
                    }
                }
            }

            if (!fullMatch.isEmpty()) {
                return fullMatch;
            } else {
                return null;
            }
        }
    }

    @Override
    public Map<String, Map<String, Integer>> getBidCounts() {
        Map<String, Map<String, Integer>> counts = new HashMap<>();
        synchronized (lock) {
            for (Map.Entry<String, Map<String, List<Ad2>>> entry : adCache.entrySet()) {
                Map<String, List<Ad2>> value = entry.getValue();
                if (value == null) {
                    continue;
                }
                Map<String, Integer> tmp = new HashMap<>();
                for (Map.Entry<String, List<Ad2>> subEntry : value.entrySet()) {
                    tmp.put(subEntry.getKey(), subEntry.getValue().size());
                }
                counts.put(entry.getKey(), tmp);
            }
        }
        return counts;
    }

    @Override
    public void addBids(String adUnit, List<Ad2> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        for (Ad2 ad : ads) {
            if (TextUtils.isEmpty(adUnit) || ad == null) {
                continue;
            }
            String bidderId = ad.bidderId;

            synchronized (lock) {
                Map<String, List<Ad2>> bidderIdToAdUnit = adCache.get(adUnit);
                if (bidderIdToAdUnit == null) {
                    // The second lookup under the class lock keeps two callers from each putting a
                    // new map for the same ad unit.
                    synchronized (BidCache.class) {
                        bidderIdToAdUnit = adCache.get(adUnit);
                        if (bidderIdToAdUnit == null) {
                            bidderIdToAdUnit = new ConcurrentHashMap<String, List<Ad2>>();
                            adCache.put(adUnit, bidderIdToAdUnit);
                        }
                    }
                }

                List<Ad2> bidderBids = bidderIdToAdUnit.get(bidderId);
                if (bidderBids == null) {
                    // New bidder lists are synchronized lists, so a single add or remove on them
                    // is atomic even outside the lock.
                    bidderBids = Collections.synchronizedList(new ArrayList<Ad2>());
                    bidderBids.add(ad);
                    bidderIdToAdUnit.put(bidderId, bidderBids);
                } else {
                    bidderBids.add(ad);
                }
            }
        }
    }

    @Override
    public Map<String, Integer> getBidCount(String adUnitId) {
        Map<String, Integer> map = new HashMap<>();
        if (TextUtils.isEmpty(adUnitId)) {
            return map;
        }

        Map<String, List<Ad2>> bidderIdToAdUnit = adCache.get(adUnitId);
        if (bidderIdToAdUnit == null) {
            return map;
        }

        synchronized (lock) {
            for (Map.Entry<String, List<Ad2>> entry : bidderIdToAdUnit.entrySet()) {
                map.put(entry.getKey(), entry.getValue().size());
            }
        }
        return map;
    }
}
