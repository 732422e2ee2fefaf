package briroro;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The ad server's answer for one ad unit: its bids, and the one chosen to show.
 */
public final class AdResponse {
    @SerializedName("ads")
    public List<Ad2> ads = new ArrayList<>();
    @SerializedName("participants")
    public List<String> participants;
    @SerializedName("client_side_auction")
    public boolean clientSideAuction;
    @SerializedName("ad_cycle")
    public AdCycle adCycle;
    @SerializedName("impression_delay")
    public long impressionDelay;
    @SerializedName("default_ad_loaded")
    public boolean defaultAdLoaded;

    /** The request this answers, set by the adapter chain. */
    public transient AdRequest request;
    /** Whether the ad is an interstitial, whose loaded view the ad activity takes over. */
    public transient boolean reuse;
    public transient Ad2 winningBid;
    public transient boolean bidSelected;

    public static final class AdCycle {
        @SerializedName("id")
        public String id;

        public AdCycle(String id) {
            this.id = id;
        }
    }
}
