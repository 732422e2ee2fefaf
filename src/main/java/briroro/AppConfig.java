/*
 * Remote app settings keyed by JsonKey, with ad units, default bids, loader settings and several
 * feature switches. The initial values below are what a new instance holds until something
 * overwrites them.
 */
package briroro;

import java.util.List;
import java.util.Map;

public final class AppConfig {

    @JsonKey(name = "ad_units")
    public List<AdConfig> adUnits;
    @JsonKey(name = "default_bids")
    public List<DefaultBid> defaultBids;
    @JsonKey(name = "enabled")
    public boolean enabled = true;
    @JsonKey(name = "adview_reuse_enabled")
    public boolean adviewReuseEnabled = true;
    /**
     * Defaults to 30 and caps at 3 cached ad views; the code does not give a unit for the timeout.
     */
    @JsonKey(name = "adview_cache_timeout")
    public int adviewCacheTimeout = 30;
    @JsonKey(name = "adview_cache_max")
    public int adviewCacheMax = 3;
    @JsonKey(name = "mnet_inapp_browsing_enabled")
    public boolean inappBrowsingEnabled = true;
    @JsonKey(name = "append_keywords_requrl")
    public boolean appendKeywordsRequrl = false;
    @JsonKey(name = "mnet_ag_bid_enabled")
    public boolean agBidEnabled = true;
    @JsonKey(name = "mnet_should_shimmer")
    public boolean shouldShimmer = false;
    @JsonKey(name = "should_use_gzip")
    public boolean useGzip = true;
    @JsonKey(name = "loaders")
    public Map<String, Object> loaders;
    /**
     * No initializer, so unlike most switches here it starts false.
     */
    @JsonKey(name = "is_rtc_enabled")
    public boolean rtcEnabled;
    @JsonKey(name = "eudnt")
    public boolean euDnt = true;
    @JsonKey(name = "disable_ads_without_consent")
    public boolean disableAdsWithoutConsent = true;
}
