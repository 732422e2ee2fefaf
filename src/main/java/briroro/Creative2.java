package briroro;

/**
 * A VAST click tracker.
 */
public final class Creative2 {
    public final String url;

    public Creative2(String url) {
        this.url = url;
    }
}
