/*
 * Declares a RecyclerView view holder type that has only a protected no-argument constructor and
 * no fields.
 */
package video.hdvideoplayer.hdmxplayer.adapter;

import android.support.v7.widget.RecyclerView;

public class VLMultiSelectAdapter$ListViewHolder extends RecyclerView.ViewHolder {
    protected VLMultiSelectAdapter$ListViewHolder() {
        super(null);
    }
}
