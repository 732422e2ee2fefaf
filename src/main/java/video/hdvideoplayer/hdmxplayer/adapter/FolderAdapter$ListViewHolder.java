/*
 * Declares a RecyclerView view holder type that has only a protected no-argument constructor.
 */
package video.hdvideoplayer.hdmxplayer.adapter;

import android.support.v7.widget.RecyclerView;

public class FolderAdapter$ListViewHolder extends RecyclerView.ViewHolder {
    protected FolderAdapter$ListViewHolder() {
        super(null);
    }
}
