/*
 * Fills each view field of FolderMultiSelectAdapter.ListViewHolder from its inflated row by
 * resource id. ButterKnife.bind in the holder's constructor finds this class from the holder's
 * class name plus "_ViewBinding", and the constructor runs once for each created holder. The
 * binding keeps no references, and unbind leaves the holder's fields set.
 */
package video.hdvideoplayer.hdmxplayer.adapter;

import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import video.hdvideoplayer.hdmxplayer.R;

public class FolderMultiSelectAdapter$ListViewHolder_ViewBinding implements Unbinder {
    @UiThread
    public FolderMultiSelectAdapter$ListViewHolder_ViewBinding(FolderMultiSelectAdapter.ListViewHolder holder, View view) {
        // Each lookup throws IllegalStateException quoting its field description if the id is
        // absent from the row or the view has another type, so a layout mismatch fails when the
        // holder is created rather than at bind time.
        holder.folderName = Utils.findRequiredViewAsType(view, R.id.foldername, "field 'folderName'", TextView.class);
        holder.filesCount = Utils.findRequiredViewAsType(view, R.id.filescount, "field 'filesCount'", TextView.class);
        holder.txtSize = Utils.findRequiredViewAsType(view, R.id.txtSize, "field 'txtSize'", TextView.class);
        holder.cardImage = Utils.findRequiredViewAsType(view, R.id.cardimage, "field 'cardImage'", ImageView.class);
        holder.llselect = Utils.findRequiredViewAsType(view, R.id.llselect, "field 'llselect'", LinearLayout.class);
        holder.rlSelect = Utils.findRequiredViewAsType(view, R.id.rlselect, "field 'rlSelect'", CardView.class);
        holder.imgshape = Utils.findRequiredViewAsType(view, R.id.imgshape, "field 'imgshape'", ImageView.class);
        holder.imgFolder = Utils.findRequiredViewAsType(view, R.id.imgFolder, "field 'imgFolder'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
