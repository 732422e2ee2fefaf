package briroro;

/**
 * A VAST click tracker.
 */
public final class ClickTracker {
    public final String url;

    public ClickTracker(String url) {
        this.url = url;
    }
}
