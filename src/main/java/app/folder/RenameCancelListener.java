package app.folder;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the video rename dialog: closes the dialog and leaves the file as it is.
 */
public class RenameCancelListener implements View.OnClickListener {
    public final VideoListFragment fragment;
    public final Dialog dialog;

    public RenameCancelListener(VideoListFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
