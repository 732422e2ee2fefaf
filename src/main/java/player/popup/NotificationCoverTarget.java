/*
 * A Glide target that puts a loaded image into the popup's notification. The bitmap goes into the
 * cover view of the popup's RemoteViews, and the notification is then rebuilt and posted again
 * under the popup's fixed ID, so the new cover appears.
 */
package player.popup;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import video.hdvideoplayer.hdmxplayer.R;
import video.hdvideoplayer.hdmxplayer.player.PopupVideoPlayer;

/**
 *	Responsible to shoving a {@link Bitmap} to a notification.
 */
public class	NotificationCoverTarget
extends SimpleTarget
{
	public final PopupVideoPlayer popup;

	public NotificationCoverTarget(final PopupVideoPlayer popup) {
		super();
		this.popup = popup;
	}

	@Override
	public void onResourceReady(final Object resource,
								final Transition transition) {
		// The cast assumes the request loaded a Bitmap; any other resource type throws
		// ClassCastException here.
		final Bitmap resultBitmap = (Bitmap) resource;
		popup.notificationRemoteViews.setImageViewBitmap(
			R.id.notificationCover,
			resultBitmap);


		popup.notificationManager.notify(
			PopupVideoPlayer.NOTIFICATION_ID,
			popup.notificationBuilder.build());
	}
}
