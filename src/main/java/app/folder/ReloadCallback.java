package app.folder;

import app.media.LoadTask;

/**
 * Refreshes the Videos tab once the media library has been reloaded.
 */
public class ReloadCallback implements LoadTask.LoadCallback {
    public final VideoListFragment fragment;

    public ReloadCallback(VideoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinish() {
        fragment.loadVideos();
        fragment.adapter.notifyDataSetChanged();
    }
}
