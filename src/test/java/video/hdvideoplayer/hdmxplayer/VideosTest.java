/*
 * Exercises the Videos tab of a started MainActivity, whose list holds Birthday.mp4, Clip.mp4 and
 * Holiday.mp4 in that order. Each test first calls open, which sets the shared fields main, videos
 * and list that the helpers read. It then selects rows with Host.touch and presses the tab's
 * select, play, rename, delete, hide, recent or network controls. Results are checked through
 * names, the files on external storage, the Sugar database, toasts, or the player started next.
 */
package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.orm.SugarRecord;

import app.folder.FolderFragment;
import app.folder.VideoListFragment;
import app.media.MediaLibrary;
import app.video.player.model.HiddenVideo;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;

/** The Videos tab of the started app (Birthday, Clip, Holiday). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

    /**
     * Set by open and read by names and rename, so all three are null until open has run.
     */
    public MainActivity main;
    public VideoListFragment videos;
    public RecyclerView list;

    public void open() throws Exception {
        main = Host.startMain();
        // Page 0 of the main pager is the Videos tab, and its recycle list is the view Host.touch
        // acts on.
        videos = (VideoListFragment) Host.page(main, 0);
        list = videos.getView().findViewById(R.id.recycle);
        Host.until(() -> true);
    }

    /**
     * Gives the file name of each item the adapter currently holds, in adapter order, taken from
     * the item's path. After a filter it lists only the matching items, e.g. just Holiday.mp4 for
     * HOLI.
     */
    public java.util.List<String> names() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < videos.adapter.videos.size(); i++) {
            names.add(new File(videos.adapter.videos.get(i).path).getName());
        }
        return names;
    }

    /**
     * Opens the rename dialog for the current selection, types name and presses rename. It returns
     * the input field so the caller can read the error set on it. A refused name leaves the dialog
     * as the latest one, which is how the refusal test reaches its cancel button.
     */
    public EditText rename(String name) {
        videos.renameImage.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.vidname);
        input.setText(name);
        dialog.findViewById(R.id.rename).performClick();
        return input;
    }

    @Test
    public void searchIgnoresCase() throws Exception {
        open();
        // Upper-case HOLI must still match Holiday.mp4. Android filters run asynchronously, so the
        // test waits for the count to drop to one.
        videos.adapter.getFilter().filter("HOLI");
        Host.until(() -> videos.adapter.getItemCount() == 1);
        assertEquals(Arrays.asList("Holiday.mp4"), names());
    }

    @Test
    public void selectionModeSelectAllAndNone() throws Exception {
        open();
        // A true flag on the first row enters selection mode, as the title Selected: 1 shows;
        // elsewhere a false flag opens the touched item instead.
        Host.touch(list, 0, true);
        Host.shot(main, "videos-selection");
        assertEquals("Selected: 1", main.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, videos.toolLayout.getVisibility());
        assertEquals(View.GONE, videos.fabMenu.getVisibility());
        // selectImage toggles: the first press selects all three rows, and the second clears the
        // selection.
        videos.selectImage.performClick();
        assertEquals("Selected: 3", main.getSupportActionBar().getTitle());
        assertEquals(3, videos.selectedIds.size());
        videos.selectImage.performClick();
        assertEquals(0, videos.selectedIds.size());
    }

    @Test
    public void playSelectedPlaysTheSelection() throws Exception {
        open();
        // Only the third row, Holiday.mp4, is selected, so the player's queue holds exactly that
        // one video.
        Host.touch(list, 2, true);
        videos.playImage.performClick();
        VideoPlayActivity player = (VideoPlayActivity) Host.next(main);
        assertEquals(1, player.queue.size());
        assertEquals("Holiday.mp4", PlayerTest.playing(player));
    }

    @Test
    public void renameRenamesTheFile() throws Exception {
        open();
        Host.touch(list, 0, true);
        rename("Party.mp4");
        Host.until(() -> names().contains("Party.mp4"));
        // Birthday.mp4 lies under Movies, and the rename must change the file there on disk, not
        // only the list.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies/Party.mp4").exists());
        assertFalse(names().contains("Birthday.mp4"));
    }

    @Test
    public void renameRefusesAnEmptyOrTakenName() throws Exception {
        open();
        Host.touch(list, 0, true);
        // Holiday.mp4 is already taken, so the name is refused. Each refusal leaves the dialog
        // open, so cancel is pressed before the next attempt.
        assertEquals("Name Already Exist", rename("Holiday.mp4").getError());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("Please Enter Folder Name !", rename("").getError());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // A name longer than the file system takes: the rename fails and the video stays listed.
        char[] longName = new char[300];
        Arrays.fill(longName, 'a');
        // A 300-character name plus .mp4 is longer than common file systems allow for one name
        // (255 bytes), so renaming the file fails.
        assertEquals("Rename Failed", rename(new String(longName) + ".mp4").getError());
        Host.until(() -> true);
        // The dialog stays open, and the list keeps all three videos in their old order.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Birthday.mp4", "Clip.mp4", "Holiday.mp4"), names());
    }

    @Test
    public void deleteRemovesTheVideo() throws Exception {
        open();
        Host.touch(list, 1, true);
        videos.deleteImage.performClick();
        // Confirms with the positive button; once the list drops Clip.mp4, its file under Camera
        // must be gone as well.
        Host.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> names().equals(Arrays.asList("Birthday.mp4", "Holiday.mp4")));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Camera/Clip.mp4").exists());
    }

    @Test
    public void afterPlayingTheSelectionADeleteLeavesTheShownListWithoutTheVideo() throws Exception {
        open();
        Host.touch(list, 2, true);
        videos.playImage.performClick();
        // Comes back from the player to main with the earlier selection still in place, so the
        // delete that follows removes Holiday.mp4, the played video.
        Host.back(Host.next(main), main);
        Host.shot(main, "videos-after-play");
        videos.deleteImage.performClick();
        Host.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> names().equals(Arrays.asList("Birthday.mp4", "Clip.mp4")));
    }

    @Test
    public void hideHidesTheVideoAndRecountsFolders() throws Exception {
        open();
        Host.touch(list, 0, true);
        videos.hideImage.performClick();
        Host.until(() -> true);
        assertEquals(Arrays.asList("Clip.mp4", "Holiday.mp4"), names());
        // The hidden video is kept as exactly one HiddenVideo row in the Sugar database.
        assertEquals(1, SugarRecord.count(HiddenVideo.class));
        // Page 1 is the folder list; its text at index 4 must read 1 Videos once the hide has been
        // counted.
        assertEquals("1 Videos", Host.texts(Host.page(main, 1).getView().findViewById(R.id.recycle)).get(4));
    }

    @Test
    public void recentPlaysTheLastVideoOrSaysThereIsNone() throws Exception {
        open();
        videos.recentButton.performClick();
        assertEquals("No recent video available. Choose a video to play", ShadowToast.getTextOfLatestToast());
        String clip = new File(Environment.getExternalStorageDirectory(), "Camera/Clip.mp4").getPath();
        // Stores Clip's path under lastVideoUrl in the my preferences file; the same press that
        // only toasted before now plays that video.
        main.getSharedPreferences("my", Context.MODE_PRIVATE).edit().putString("lastVideoUrl", clip).apply();
        videos.recentButton.performClick();
        assertEquals("Clip.mp4", PlayerTest.playing((VideoPlayActivity) Host.next(main)));
    }

    @Test
    public void onlineStreamPlaysTheUrlOrRefusesAnEmptyOne() throws Exception {
        open();
        videos.networkButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.shot(main, "videos-stream");
        // Pressing OK with the field left empty is refused with a toast, so the dialog is fetched
        // afresh for the second try.
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("No URL Entered", ShadowToast.getTextOfLatestToast());
        videos.networkButton.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_1)).setText("http://127.0.0.1/live.mp4");
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        VideoPlayActivity player = (VideoPlayActivity) Host.next(main);
        // The URL is played as given, as the first queue item, and kept under lastStreamUrl in the
        // my preferences file.
        assertEquals("http://127.0.0.1/live.mp4", player.queue.get(0).path);
        assertEquals("http://127.0.0.1/live.mp4", main.getSharedPreferences("my", Context.MODE_PRIVATE).getString("lastStreamUrl", null));
    }
}
