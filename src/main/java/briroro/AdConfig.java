/*
 * Gson-mapped settings for one ad unit. Missing JSON keys leave adUnitId empty and enabled true;
 * all other fields keep Java defaults.
 */
package briroro;

import java.util.List;

import com.google.gson.annotations.SerializedName;

final class AdConfig {
  @SerializedName("ad_unit_id") String adUnitId = "";
  @SerializedName("bidder_ids") List<String> bidderIds;
  @SerializedName("autorefresh_interval") long autoRefreshInterval;
  @SerializedName("autorefresh_enabled") boolean autoRefreshEnabled;
  @SerializedName("crid") String creativeId;
  @SerializedName("enabled") boolean enabled = true;
}
