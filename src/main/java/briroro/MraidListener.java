/*
 * Callbacks a host implements to act on MRAID requests raised by an ad's script, such as resize,
 * expand, close and URL opening. MraidController also uses it to report viewability changes of its
 * view.
 */
package briroro;

public interface MraidListener {
    void onResize(int width, int height, int offsetX, int offsetY,
                  ClosePosition customClosePosition, boolean allowOffscreen);

    void onExpand(String url, boolean shouldUseCustomClose);

    void onPlayVideo(String url);

    void onOpenVideo(String url);

    void onOpenUrl(String url);

    void onStorePicture(String url);

    void onOrientationChange(boolean allowOrientationChange,
                             Orientation forceOrientation);

    void onCreateCalendarEvent(String url);

    void onViewableChange(boolean isVisible);

    void onClose();

    void onDownPickView(String title);

    void onUseCustomClose(boolean useCustomClose);
}
