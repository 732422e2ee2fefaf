/*
 * Tears down the popup when its close animation finishes. Both callbacks remove the overlay view
 * from the window manager, take the service out of the foreground while removing its notification,
 * and stop the service.
 */
package player.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import video.hdvideoplayer.hdmxplayer.player.PopupVideoPlayer;

public class PopupCloseListener extends AnimatorListenerAdapter {
    public final PopupVideoPlayer popup;

    public PopupCloseListener(final PopupVideoPlayer popup) {
        super();
        this.popup = popup;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        popup.windowManager.removeView(
            popup.overlayView);
        popup.stopForeground(
            true);
        popup.stopSelf();
    }

    /**
     * A cancelled animation takes the same path, so the popup still closes when the animation
     * never reaches its end.
     */
    @Override
    public void onAnimationCancel(final Animator animation) {
        popup.windowManager.removeView(
            popup.overlayView);
        popup.stopForeground(
            true);
        popup.stopSelf();
    }

}
