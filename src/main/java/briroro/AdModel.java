package briroro;

/**
 * One VAST Creative: its linear, companion and non-linear parts.
 */
public final class AdModel {
    public String id;
    public int sequence;
    public String adId;
    public String apiFramework;
    public LinearAd.Data linear;
    public TrackingGroup companionAds;
    public NonLinearAds.Data nonLinearAds;
}
