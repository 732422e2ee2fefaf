/*
 * Lists the video files of one folder in a vertical RecyclerView and plays the tapped one in
 * VideoPlayActivity. Subclasses change which folder is listed by overriding folder(), and what a
 * long press does by overriding onStatusLongClick. The statuses list is the same object the
 * adapter shows, so loadStatuses refills it in place and then notifies the adapter. onCreateView
 * must run before loadStatuses, which needs the adapter.
 */
package app.video.player.folder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.folder.FolderFragment;
import app.media.MediaLibrary;
import app.video.player.model.VideoItem;
import ui.dialog.RecyclerItemTouchListener;

import java.io.File;
import java.util.ArrayList;

import video.hdvideoplayer.hdmxplayer.R;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;
import video.hdvideoplayer.hdmxplayer.adapter.VideoAdapter;

/**
 * SAVED page of the WhatsApp status screen: the videos in the app's saved-status folder; a tap
 * plays one.
 */
public class SavedStatusFragment extends Fragment {

    /**
     * Must be cleared and refilled, never replaced, or the adapter would keep showing the old
     * list.
     */
    public ArrayList<VideoItem> statuses = new ArrayList<>();
    public VideoAdapter adapter;

    public static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Video Player/Status");
    }

    /**
     * The folder this page lists.
     */
    public File folder() {
        return savedFolder();
    }

    public void loadStatuses() {
        statuses.clear();
        File[] files = folder().listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the loop condition
        // then leaves the list empty; only paths that isVideoFile accepts are kept, and subfolders
        // are not entered.
        for (int i = 0; files != null && i < files.length; i++) {
            if (FolderFragment.isVideoFile(files[i].getPath())) {
                statuses.add(new VideoItem(files[i]));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Long press on a row: nothing on this page.
     */
    public void onStatusLongClick(VideoItem status) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new VideoAdapter(getActivity(), statuses, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The player gets a copy of the list, so a later reload of this page does not
                // change what is queued.
                MediaLibrary.pendingVideos = new ArrayList<>(statuses);
                MediaLibrary.startIndex = position;
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("playid", "four");
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int position) {
                onStatusLongClick(statuses.get(position));
            }
        }));
        // Fills the page at once, since visibility hints arriving before this point skip loading.
        loadStatuses();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null until onCreateView has run, so an earlier hint is ignored; after
        // that, each time the page becomes visible the folder is read again.
        if (isVisibleToUser && adapter != null) {
            loadStatuses();
        }
    }
}
