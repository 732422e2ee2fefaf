/*
 * Short bid summary built from an Ad2 by fromAd, carrying the ad's identifier, numeric bidder id,
 * bid value, bid info and a Creative made from the ad's markup fields.
 */
package briroro;

import java.util.Map;

public final class AdBid {

    @JsonKey(name = "id")
    public String adId;
    @JsonKey(name = "bidder_id")
    public int bidderId;
    @JsonKey(name = "m_bid")
    public double mBid;
    @JsonKey(name = "bid_info")
    public Map<String, Object> bidInfo;
    @JsonKey(name = "bid_details")
    public Creative bidDetails;

    public AdBid(String adId, String bidderId, double mBid, Map<String, Object> bidInfo, Creative bidDetails) {
        this.adId = adId;
        // Integer.valueOf throws NumberFormatException if bidderId is null or not a whole number,
        // for example "abc".
        this.bidderId = Integer.valueOf(bidderId);
        this.mBid = mBid;
        this.bidInfo = bidInfo;
        this.bidDetails = bidDetails;
    }

    public static AdBid fromAd(final Ad2 ad) {
        // The ad's sessionId, not its adId, is used as the bid's id; getAdCode makes sure the
        // Creative gets "" rather than a null code.
        return new AdBid(ad.sessionId, ad.bidderId, ad.mBid, ad.bidInfo, new Creative(ad.creativeType, ad.getAdCode(), ad.adUrl, ad.flagged, ad.loggingPixels, ad.size));
    }
}
