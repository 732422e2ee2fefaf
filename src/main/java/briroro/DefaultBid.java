package briroro;

/**
 * A bid the app config gives an ad unit for when the server has none ("default_bids").
 */
public final class DefaultBid {
    @z(a = "ad_unit_id")
    public String adUnitId;
    @z(a = "bid")
    public Ad2 bid;
}
