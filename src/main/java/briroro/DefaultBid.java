package briroro;

import com.google.gson.annotations.SerializedName;

/**
 * A bid the app config gives an ad unit for when the server has none ("default_bids").
 */
public final class DefaultBid {
    @SerializedName("ad_unit_id")
    public String adUnitId;
    @SerializedName("bid")
    public Ad2 bid;
}
