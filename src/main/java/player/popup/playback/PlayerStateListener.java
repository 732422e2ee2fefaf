package player.popup.playback;

/** The player states that BasePlayer.setState reports. */
public interface PlayerStateListener {
    void onLoading();

    void onPlaying();

    void onBuffering();

    void onPaused();

    void onError();

    void onEnded();
}
