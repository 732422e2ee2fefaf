package briroro;

import java.util.List;

final class AdConfig {
  @z(a = "ad_unit_id") String adUnitId = "";
  @z(a = "bidder_ids") List<String> bidderIds;
  @z(a = "autorefresh_interval") long autoRefreshInterval;
  @z(a = "autorefresh_enabled") boolean autoRefreshEnabled;
  @z(a = "crid") String creativeId;
  /**
   * Units are enabled by default, and adUnitId starts empty rather than null.
   */
  @z(a = "enabled") boolean enabled = true;
}
