/*
 * Renames an album's folder to the name typed in the given field, then points each moved video's
 * MediaStore row at its new path and album name. run does the file and database work on whatever
 * thread calls it. It then hands closing the progress dialog, resetting the fragment and reloading
 * the library to the activity's main thread.
 */
package app.folder;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.EditText;

import app.media.LoadTask;
import app.media.player.model.AlbumItem;

import java.io.File;

/**
 * Renames a folder to the typed name beside it, moves its videos' MediaStore rows to the new
 * paths, then, on the main thread, closes the "Please Wait" dialog and reloads the library.
 */
public class RenameFolderTask implements Runnable {
    public final FolderFragment fragment;
    public final AlbumItem album;
    public final EditText nameInput;
    public final Activity activity;

    public RenameFolderTask(FolderFragment fragment, AlbumItem album, EditText nameInput, Activity activity) {
        this.fragment = fragment;
        this.album = album;
        this.nameInput = nameInput;
        this.activity = activity;
    }

    @Override
    public void run() {
        File folder = new File(album.path);
        // The new folder keeps the old parent, so only the last path part changes: /sdcard/Movies
        // renamed to Clips becomes /sdcard/Clips.
        File renamed = new File(folder.getParent(), nameInput.getText().toString());
        // When renameTo returns false, no MediaStore row is touched, but the main-thread steps
        // below still run.
        if (folder.renameTo(renamed)) {
            for (Object child : FolderFragment.listFolderVideos(fragment, renamed.getPath())) {
                File file = new File((String) child);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getPath());
                values.put(MediaStore.Video.Media.ALBUM, renamed.getName());
                // Each row is matched by the video's old path, rebuilt from the old folder plus
                // the file name, because the list being walked comes from the renamed folder.
                activity.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                        "_data=?", new String[]{new File(folder, file.getName()).getPath()});
            }
        }
        // The reload's DeleteCallback reloads and redraws the folder list once loading finishes.
        activity.runOnUiThread(() -> {
            fragment.progressDialog.dismiss();
            FolderFragment.resetFragment(fragment);
            new LoadTask(activity, new DeleteCallback(fragment), 4).execute();
        });
    }
}
