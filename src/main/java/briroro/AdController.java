package briroro;

/**
 * Renders one ad (banner, interstitial, video, MRAID) and reports to its listener.
 */
public interface AdController {

    void setListener(AdControllerListener listener);

    /** Takes the ad server's answer and loads its winning bid. */
    void bindAdData(AdResponse response);

    boolean canShow();

    /** Shows a loaded interstitial. */
    void start();

    void resetForReuse();

    void logReuseImpression(boolean reuse);

    /** The host view's attach, visibility and size changed. */
    default void onViewStateChanged(ViewState viewState) {
    }

    void destroy();
}
