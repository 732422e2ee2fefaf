package briroro;

/**
 * A VAST tracker URL (impression, error).
 */
public final class TrackerUrl {
    public final String url;

    public TrackerUrl(String url) {
        this.url = url;
    }
}
