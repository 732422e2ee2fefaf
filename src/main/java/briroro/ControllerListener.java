package briroro;

/**
 * What the video controls ask of the player view.
 */
public interface ControllerListener {

    boolean isMuted();

    void onMute();

    void onUnmute();

    void onEnterFullScreen();

    void onCollapse();

    void onRestart();

    void onResume();
}
