package player.popup.playback;

import android.os.Handler;

import player.popup.BasePlayer;
import player.popup.playqueue.PlayQueue;

/**
 * Tries the queue's current item again after a short delay: selecting it anew makes the player prepare
 * it from its recovery position.
 */
public class RetryTask implements Runnable {
    public static final long DELAY_MS = 1000;

    public final BasePlayer player;
    public final PlayQueue playlist;
    public final Handler handler = new Handler();

    public RetryTask(final BasePlayer player, final PlayQueue playlist) {
        this.player = player;
        this.playlist = playlist;
        handler.postDelayed(this, DELAY_MS);
    }

    @Override
    public void run() {
        if (player.exoPlayer != null && playlist.getItem() != null) {
            playlist.setIndex(playlist.getIndex());
        }
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }
}
