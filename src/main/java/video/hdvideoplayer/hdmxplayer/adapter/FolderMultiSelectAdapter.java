/*
 * Shows a list of AlbumItem folders in a RecyclerView, one item_folder_list row per item, with a
 * Glide-loaded cover, a size in KBs or MBs, a name and a video count. Rows whose item is in
 * selectedFolders are drawn highlighted. Both lists are held by reference and never changed here;
 * the highlight is worked out only in onBindViewHolder, so a change to selectedFolders shows only
 * after the caller makes the affected rows rebind.
 */
package video.hdvideoplayer.hdmxplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import app.media.player.model.AlbumItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

import video.hdvideoplayer.hdmxplayer.R;

public class FolderMultiSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ArrayList<AlbumItem> folders;
    /**
     * Membership is tested with contains, so whether a folder counts as selected follows
     * AlbumItem's equals.
     */
    public ArrayList<AlbumItem> selectedFolders;

    public FolderMultiSelectAdapter(Context context, ArrayList<AlbumItem> folders, ArrayList<AlbumItem> selectedFolders) {
        this.context = context;
        this.folders = folders;
        this.selectedFolders = selectedFolders;
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches holder views itself.
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String kilobytes;
        String megabytes;
        if (holder instanceof ListViewHolder) {
            ListViewHolder listHolder = (ListViewHolder) holder;
            AlbumItem mediaFolder = this.folders.get(position);
            Glide.with(this.context).load(mediaFolder.coverPath).into(listHolder.imgFolder);

            // The size is divided by 1024 once and shown in the larger unit once that reaches
            // 1024. For example, 5242880 gives kb 5120, so the row shows "5 MBs", while 1536 gives
            // 1.5 and shows "1.5 KBs". "#.##" keeps at most two decimals and drops trailing zeros,
            // so 0 shows "0 KBs".
            double size = mediaFolder.size;
            double kb = size / 1024.0d;
            if (kb >= 1024.0d) {
                megabytes = new DecimalFormat("#.##").format(kb / 1024.0d);
                listHolder.txtSize.setText(megabytes + " MBs");
            } else {
                kilobytes = new DecimalFormat("#.##").format(kb);
                listHolder.txtSize.setText(kilobytes + " KBs");
            }
            // Only a name exactly equal to "0" gets the fixed label; any other name is shown
            // unchanged.
            if (mediaFolder.name.equals("0")) {
                listHolder.folderName.setText("Internal Storage");
            } else {
                listHolder.folderName.setText(mediaFolder.name);
            }
            listHolder.filesCount.setText(mediaFolder.videoCount + " Videos");
            // Drawable.setTint exists from API 21, so only there is the shape icon tinted; on
            // older versions only the card background marks the selection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (this.selectedFolders.contains(FolderMultiSelectAdapter.this.folders.get(position))) {
                    Drawable draw = this.context.getResources().getDrawable(R.drawable.folder_shape);
                    draw.setTint(this.context.getResources().getColor(R.color.test));
                    listHolder.imgshape.setImageDrawable(draw);
                    listHolder.rlSelect.setBackgroundColor(this.context.getResources().getColor(R.color.test));
                } else {
                    Drawable draw2 = this.context.getResources().getDrawable(R.drawable.folder_shape);
                    draw2.setTint(this.context.getResources().getColor(R.color.white));
                    listHolder.imgshape.setImageDrawable(draw2);
                    // Both branches set the background and icon explicitly, because holders are
                    // recycled and a reused row would otherwise keep the highlight of the folder
                    // it showed before.
                    listHolder.rlSelect.setBackgroundColor(Color.parseColor("#00000000"));
                }
            } else if (this.selectedFolders.contains(FolderMultiSelectAdapter.this.folders.get(position))) {
                listHolder.rlSelect.setBackgroundColor(this.context.getResources().getColor(R.color.test));
            } else {
                listHolder.rlSelect.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        public ImageView cardImage;
        public TextView filesCount;
        public TextView folderName;
        public ImageView imgFolder;
        public ImageView imgshape;
        public LinearLayout llselect;
        public CardView rlSelect;
        public TextView txtSize;

        public ListViewHolder(View itemView) {
            super(itemView);
            // Fills the public view fields from itemView through the generated binding, so they
            // are set before onBindViewHolder reads them.
            ButterKnife.bind(this, itemView);
        }
    }
}
