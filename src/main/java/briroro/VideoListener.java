package briroro;

/**
 * Told when a video ad starts and when it completes.
 */
public interface VideoListener {

    void onVideoStarted();

    void onVideoCompleted();
}
