package player.popup;

import android.graphics.Bitmap;

import d.b.a.s.i.f_2;
import d.b.a.s.j.b_2;

import video.hdvideoplayer.hdmxplayer.R;
import video.hdvideoplayer.hdmxplayer.player.PopupVideoPlayer;

/**
 *	Responsible to shoving a {@link Bitmap} to a notification.
 */
public class	NotificationCoverTarget
extends f_2
{
	public final PopupVideoPlayer popup;

	public NotificationCoverTarget(final PopupVideoPlayer popup) {
		super();
		this.popup = popup;
	}

	@Override
	public void a(final Object resource,
								final b_2 transition) {
		// Assumes the delivered resource is a Bitmap; anything else throws ClassCastException.
		final Bitmap resultBitmap = (Bitmap) resource;
		popup.notificationRemoteViews.setImageViewBitmap(
			R.id.notificationCover,
			resultBitmap);


		// Posting again with the same id replaces the shown notification, so it picks up the new
		// cover.
		popup.notificationManager.notify(
			40028922,
			popup.notificationBuilder.a());
	}
}
