/*
 * Lists VideoItem entries in a RecyclerView and narrows them by a text query through Filterable.
 * allVideos holds the full list and videos the shown one; both start as the same list, and only
 * publishResults replaces videos, with either allVideos itself or a new list of matches. Each
 * bound row shows a Glide thumbnail from the video path, the duration, the on-disk file size and
 * the file name, and it is highlighted when the item is in selectedVideos. A BannerAdHolder, when
 * bound, starts an ad request instead.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.video.player.model.VideoItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import video.hdvideoplayer.hdmxplayer.R;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public ArrayList<VideoItem> allVideos;
    public Context context;
    public ArrayList<VideoItem> selectedVideos;
    public ArrayList<VideoItem> videos;
    /**
     * Every position reports this one value, and onCreateViewHolder builds a list row only for a
     * request of this same type.
     */
    public int viewType = 0;

    public VideoAdapter(Context context, ArrayList<VideoItem> videos, ArrayList<VideoItem> selectedVideos) {
        this.allVideos = videos;
        this.videos = videos;
        this.context = context;
        this.selectedVideos = selectedVideos;
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, so RecyclerView can reuse any holder for any position.
        return this.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allvideo_list, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListViewHolder) {
            ListViewHolder listViewHolder = (ListViewHolder) holder;
            VideoItem video = this.videos.get(position);
            Glide.with(this.context).load(video.path).into(listViewHolder.imgFolder);
            long millis = video.duration;
            // Minutes within the hour and seconds, with the hours in front from one hour on. For
            // example, 3725000 ms (1 h 2 min 5 s) shows "1:02:05".
            String timeString = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            // Hours are neither padded nor wrapped, so 36000000 ms shows "10:00:00", while 65000
            // ms stays "01:05".
            if (TimeUnit.MILLISECONDS.toHours(millis) > 0) timeString = TimeUnit.MILLISECONDS.toHours(millis) + ":" + timeString;
            // The size comes from the file on disk at bind time, not from the item. File.length
            // gives 0 for a missing file, which the size text below shows as "0".
            long size = new File(video.path).length();

            listViewHolder.txtDuration.setText(timeString);

            // Human-readable file size in 1024-based units
            String byteSize;
            if (size <= 0) {
                byteSize = "0";
            } else {
                String[] units = {"B", "KB", "MB", "GB", "TB"};
                // digitGroups is the floor of the size's base-1024 logarithm and picks the unit.
                // For example, 500 gives 0 and "500 B", 1536 gives 1 and "1.5 KB", and 3145728
                // gives 2 and "3 MB". "#,##0.#" keeps one decimal and adds grouping separators.
                int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0d));
                byteSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0d, digitGroups)) + " " + units[digitGroups];
            }
            listViewHolder.txtSize.setText(byteSize);

            // Shows only the last path segment, so two videos in different folders can show the
            // same name.
            listViewHolder.folderName.setText(new File(video.path).getName());
            // Tinting needs API 21; older versions mark the selection with the card background
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!this.selectedVideos.contains(this.videos.get(position))) {
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other drawables loaded from the same resource.
                    Drawable draw2 = this.context.getResources().getDrawable(R.drawable.folder_shape).mutate();
                    draw2.setTint(this.context.getResources().getColor(R.color.white));
                    listViewHolder.imgshape.setImageDrawable(draw2);
                    listViewHolder.rlSelect.setBackgroundColor(Color.parseColor("#00000000"));
                    // The early return keeps the selected styling below from overwriting the
                    // unselected one.
                    return;
                }
                Drawable draw = this.context.getResources().getDrawable(R.drawable.folder_shape).mutate();
                draw.setTint(this.context.getResources().getColor(R.color.test));
                listViewHolder.imgshape.setImageDrawable(draw);
                listViewHolder.rlSelect.setBackgroundColor(this.context.getResources().getColor(R.color.test));
            } else if (!this.selectedVideos.contains(this.videos.get(position))) {
                listViewHolder.rlSelect.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                listViewHolder.rlSelect.setBackgroundColor(this.context.getResources().getColor(R.color.test));
            }
        } else if (holder instanceof BannerAdHolder) {
            BannerAdHolder bannerAdHolder = (BannerAdHolder) holder;
            // A new ad request is sent each time this holder is bound, including when a recycled
            // holder is bound again.
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdHolder.adView.loadAd(adRequest);
        }
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; Android runs performFiltering on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            public Filter.FilterResults performFiltering(CharSequence constraint) {
                String value = constraint.toString().toLowerCase();
                // Runs off the main thread, so the shown list changes only in publishResults.
                ArrayList<VideoItem> filtered;
                // An empty query restores allVideos itself, not a copy, so the shown list is again
                // the caller's original list.
                if (value.isEmpty()) {
                    filtered = VideoAdapter.this.allVideos;
                } else {
                    // Matches go into a new list, so allVideos keeps every item for later queries.
                    // For example, the query "Cam" becomes "cam" and matches
                    // "/sdcard/DCIM/Camera/a.mp4".
                    ArrayList<VideoItem> matches = new ArrayList<>();
                    Iterator it = VideoAdapter.this.allVideos.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            VideoItem mediaFile = (VideoItem) it.next();
                            // The lower-cased query is matched as a substring of the lower-cased
                            // path.
                            if (mediaFile.path.toLowerCase().contains(value)) {
                                matches.add(mediaFile);
                            }
                        } else {
                            break;
                        }
                    }
                    filtered = matches;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // After the swap, getItemCount and every position refer to the filtered list, and
                // notifyDataSetChanged rebinds all rows against it.
                VideoAdapter.this.videos = (ArrayList) results.values;
                VideoAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * The public view fields are filled by the generated binding during ButterKnife.bind, before
     * any bind call reads them.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder {
        public TextView folderName;
        public ImageView imgFolder;
        public ImageView imgshape;
        public CardView rlSelect;
        public TextView txtDuration;
        public TextView txtSize;

        public ListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class BannerAdHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        protected BannerAdHolder() {
            super(null);
        }
    }
}
