/*
 * Butterknife binding for VLMultiSelectAdapter$ListViewHolder that looks up the foldername
 * TextView in the given row. It stores nothing, so unbind has nothing to clear.
 */
package video.hdvideoplayer.hdmxplayer.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.hdvideoplayer.hdmxplayer.R;

public class VLMultiSelectAdapter$ListViewHolder_ViewBinding implements Unbinder {
    @UiThread
    public VLMultiSelectAdapter$ListViewHolder_ViewBinding(VLMultiSelectAdapter$ListViewHolder holder, View view) {
        // Throws IllegalStateException naming the field if the row lacks the foldername id or that
        // view is not a TextView.
        TextView folderName = Utils.findRequiredViewAsType(view, R.id.foldername, "field 'folderName'", TextView.class);
        throw null;
    }

    @Override
    public void unbind() {
    }
}
