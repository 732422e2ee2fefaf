/*
 * Implements MediaItemPicker's picker callback and holds the popup ErrorHandler given at
 * construction; it declares no methods of its own.
 */
package player.popup;

import player.popup.media.MediaItemPicker;

import video.hdvideoplayer.hdmxplayer.player.PopupVideoPlayer;

public class PopupControlsAdapter
implements MediaItemPicker.PickerCallback
{
	public final PopupVideoPlayer.ErrorHandler popupListener;

	public PopupControlsAdapter(
		final PopupVideoPlayer.ErrorHandler popupListener)
	{
		this.popupListener = popupListener;
	}
}
