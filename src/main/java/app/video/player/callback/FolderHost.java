package app.video.player.callback;

/**
 * Marks the pages of the main screen that list the media library.
 */
public interface FolderHost {
}
