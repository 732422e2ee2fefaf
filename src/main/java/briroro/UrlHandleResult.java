package briroro;

/**
 * What a URL handler did with a URL: whether it handled it, and whether that counts as a click.
 */
public final class UrlHandleResult {

    public final boolean handled;
    public final boolean shouldNotify;

    public UrlHandleResult(boolean handled, boolean shouldNotify) {
        this.handled = handled;
        this.shouldNotify = shouldNotify;
    }
}
