package briroro;

/**
 * The current content: the app itself (by package) unless a link was given with the request.
 */
public final class Registry {

    public static Content getContent() {
        return new Content(DataStore.getInstance().getString("app_package"), null);
    }
}
