package briroro;

/**
 * What an ad's web view reports to its controller: page progress, a clicked link, the loaded
 * page, a page error.
 */
public interface JsBridgeListener {

    void onProgressChanged(int progress);

    default void onLinkClicked(String url) {
    }

    void onPageLoaded(String url);

    default void onPageError(String url) {
    }
}
