package app.folder;

import android.os.Environment;
import android.widget.Toast;

import app.video.player.folder.SavedStatusFragment;
import app.video.player.model.VideoItem;

import java.io.File;
import java.io.IOException;

/**
 * RECENT page of the WhatsApp status screen: the video statuses in WhatsApp's status folder; a tap
 * plays one, a long press saves it into the saved-status folder.
 */
public class RecentStatusFragment extends SavedStatusFragment {

    @Override
    public File folder() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    @Override
    public void onStatusLongClick(VideoItem status) {
        File source = new File(status.path);
        try {
            FolderFragment.copyFile(source, new File(savedFolder(), source.getName()));
            Toast.makeText(getActivity(), "Status saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
