package app.folder;

import app.media.LoadTask;

/**
 * Refreshes the Folders tab once the media library has been reloaded.
 */
public class DeleteCallback implements LoadTask.LoadCallback {
    public final FolderFragment fragment;

    public DeleteCallback(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinish() {
        fragment.loadFolders();
        fragment.updateAdapter();
    }
}
