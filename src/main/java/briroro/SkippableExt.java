package briroro;

/**
 * The skippable ad type of a VAST extension.
 */
public final class SkippableExt {
    public final String type;

    public SkippableExt(String type) {
        this.type = type;
    }
}
