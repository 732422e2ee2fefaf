package briroro;

/**
 * What a page in an SDK web view does: started, loaded, a link clicked, its progress, closed.
 */
public interface WebPageListener {

    void onPageStarted(String url);

    void onPageLoaded(String url);

    void onPageClicked(String url);

    default void onProgress(int progress) {
    }

    default void onClose() {
    }
}
