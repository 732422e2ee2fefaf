package player.popup.media;

/** Picking a media item for the player. */
public class MediaItemPicker {
    /** Told of a pick; the popup's controls need no call of it. */
    public interface PickerCallback {
    }
}
