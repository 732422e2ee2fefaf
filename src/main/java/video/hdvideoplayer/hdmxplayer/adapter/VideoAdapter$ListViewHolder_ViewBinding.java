/*
 * Fills the six view fields of VideoAdapter.ListViewHolder from an item_allvideo_list row by
 * resource id. ButterKnife.bind in the holder's constructor finds this class from the holder's
 * class name and runs it once per holder. The binding keeps no references, and unbind leaves the
 * fields set, so the holder owns its views for its whole life.
 */
package video.hdvideoplayer.hdmxplayer.adapter;

import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.hdvideoplayer.hdmxplayer.R;

public class VideoAdapter$ListViewHolder_ViewBinding implements Unbinder {
    @UiThread
    public VideoAdapter$ListViewHolder_ViewBinding(VideoAdapter.ListViewHolder holder, View view) {
        // Any missing id, or a view of the wrong type, throws IllegalStateException with the
        // quoted field description as soon as the holder is created.
        holder.folderName = Utils.findRequiredViewAsType(view, R.id.foldername, "field 'folderName'", TextView.class);
        holder.txtDuration = Utils.findRequiredViewAsType(view, R.id.txtDuration, "field 'txtDuration'", TextView.class);
        holder.rlSelect = Utils.findRequiredViewAsType(view, R.id.rlselect, "field 'rlSelect'", CardView.class);
        holder.imgFolder = Utils.findRequiredViewAsType(view, R.id.imgFolder, "field 'imgFolder'", ImageView.class);
        holder.imgshape = Utils.findRequiredViewAsType(view, R.id.imgshape, "field 'imgshape'", ImageView.class);
        holder.txtSize = Utils.findRequiredViewAsType(view, R.id.txtSize, "field 'txtSize'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
