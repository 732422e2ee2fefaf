/*
 * Handles the confirm button of the rename dialog. It rejects an empty name or one already used by
 * an entry in the video's folder, renames the file on disk, removes the old path's MediaStore row
 * and asks the media scanner to index the new path. It then clears the fragment's selection,
 * closes the dialog and rebuilds the library behind the fragment's progress dialog. It uses the
 * fragment's loader, adapter and listFileNames, so it only works once the fragment's view has been
 * created.
 */
package app.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import app.media.LoadTask;
import app.video.player.model.VideoItem;

import java.io.File;

public class RenameListener implements View.OnClickListener {
    public final VideoListFragment fragment;
    public final EditText nameInput;
    public final VideoItem video;
    public final Activity activity;
    public final Dialog dialog;

    public RenameListener(VideoListFragment fragment, EditText editText, VideoItem videoItem, Activity activity, Dialog dialog) {
        this.fragment = fragment;
        this.nameInput = editText;
        this.video = videoItem;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String message;
        // Only a zero-length name is rejected here; the text is not trimmed, so a name made only
        // of spaces passes this check.
        if (nameInput.getText().toString().isEmpty()) {
            message = "Please Enter Folder Name !";
        } else {
            String prefix = "FetchFolder : ";
            String siblingNames = String.valueOf(fragment.listFileNames(new File(video.path).getParent()));

            // message doubles as the outcome flag, and the match against sibling names is exact
            // and case-sensitive. Example: the folder holds a.mp4 and b.mp4; typing b.mp4 gives
            // "Name Already Exist", while typing c.mp4 gives "FetchFolder : [a.mp4, b.mp4]".
            message = !fragment.listFileNames(new File(video.path).getParent()).contains(nameInput.getText().toString()) ? new StringBuilder().append(prefix).append(siblingNames).toString() : "Name Already Exist";
            // Only the free-name branch can produce prefix plus listing, so this test selects the
            // rename path. A duplicate name falls through to setError at the end.
            if (message.equals(prefix + siblingNames)) {
                File file = new File(new File(video.path).getParent(), new File(video.path).getName());
                // The typed text is the whole new file name, extension included, because the field
                // is prefilled with the old file name.
                File file2 = new File(new File(video.path).getParent(), nameInput.getText().toString());
                // A failed rename keeps the dialog, the index row and the selection.
                if (file.exists() && !file.renameTo(file2)) {
                    nameInput.setError("Rename Failed");
                    return;
                }
                // The old path's index row is removed even when the file did not exist, and the
                // scan request then indexes the new path.
                VideoListFragment.deleteFromMediaStore(activity, file);
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file2)));
                fragment.clearSelection();
                dialog.dismiss();
                fragment.loader.show();
                // The library reload starts 1000 ms later. The loader stays up until
                // onLoadFinish refreshes the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new LoadTask(fragment.getActivity(), new LoadTask.LoadCallback() {
                            @Override
                            public void onLoadFinish() {
                                fragment.loader.dismiss();
                                fragment.loadVideos();
                                fragment.adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onLoadStart() {
                            }
                        }, 1).execute(new Void[0]);
                    }
                }, 1000);
                return;
            }
        }
        // Reached only for an empty or taken name; the dialog stays open with the error shown on
        // the field.
        nameInput.setError(message);
        nameInput.requestFocus();
    }
}
