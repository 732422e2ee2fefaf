/*
 * Tests the Folders tab of the started app and the list of one folder's videos. open starts the
 * app with Host.startMain, selects tab 1, and keeps the FolderFragment and its RecyclerView (id
 * recycle) in public fields for the tests. The tests drive that list with Host.touch, where true
 * is the touch that starts selection, as the selection test shows, and they check what is shown
 * through the texts returned by Host.texts. Row 0 is the Camera folder and row 1 is Movies.
 */
package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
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

import app.folder.FolderFragment;
import app.video.player.RefreshEvent;
import app.video.player.model.HiddenVideo;
import app.media.MediaLibrary;
import video.hdvideoplayer.hdmxplayer.activity.AllVideoActivity;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;

/** The Folders tab of the started app and a folder's video list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoldersTest {

    /**
     * Set by open(); still null in a test that has not called it.
     */
    public MainActivity main;
    public FolderFragment folders;
    public RecyclerView list;

    public void open() throws Exception {
        main = Host.startMain();
        // Tab 1 is the folders tab, the second of the three tabs AppStart shows.
        main.tabLayout.getTabAt(1).select();
        folders = (FolderFragment) Host.page(main, 1);
        list = folders.getView().findViewById(R.id.recycle);
        Host.until(() -> true);
    }

    /**
     * Selects the row, so the rename button acts on that folder, then types the name and confirms;
     * checking the outcome is left to the caller.
     */
    public void selectAndRename(int position, String name) throws Exception {
        Host.touch(list, position, true);
        folders.renameImage.performClick();
        // The latest dialog is the rename dialog that the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vidname)).setText(name);
        dialog.findViewById(R.id.rename).performClick();
    }

    @Test
    public void tapShowsTheAdThenOpensTheFolder() throws Exception {
        open();
        // A plain tap on Movies first shows an ad dialog, which is dismissed before the folder
        // activity is picked up.
        Host.touch(list, 1, false);
        ShadowDialog.getLatestDialog().dismiss();
        AllVideoActivity folder = (AllVideoActivity) Host.next(main);
        Host.until(() -> true);
        Host.shot(folder, "folder-movies");
        assertEquals("Movies", folder.getSupportActionBar().getTitle());
        // Each video row shows name, duration and size; durations under an hour use mm:ss and
        // longer ones h:mm:ss, and 8 KB plus 7.5 KB give the folder's 15.5 KBs.
        assertEquals(Arrays.asList("Birthday.mp4", "01:35", "8 KB", "Holiday.mp4", "1:02:05", "7.5 KB"),
                Host.texts(folder.findViewById(R.id.recycle)));
    }

    @Test
    public void refreshEventRecountsTheFolders() throws Exception {
        open();
        Host.shot(main, "folders");
        // Hides the first MediaLibrary video, then posts RefreshEvent on App.eventBus, after which
        // the rows are recounted.
        new HiddenVideo(MediaLibrary.videos.get(0).id).save();
        App.eventBus.post(new RefreshEvent());
        Host.until(() -> true);
        assertEquals(Arrays.asList("Camera", "1 Videos", "6 KBs", "Movies", "1 Videos", "15.5 KBs"), Host.texts(list));
    }

    @Test
    public void renameMovesTheFolder() throws Exception {
        open();
        selectAndRename(1, "Trips");
        Host.until(() -> Host.texts(list).contains("Trips"));
        // Renaming Movies to Trips must move Holiday.mp4 on external storage as well as rename the
        // row.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Trips/Holiday.mp4").exists());
    }

    @Test
    public void renameRefusesAnEmptyOrTakenName() throws Exception {
        open();
        selectAndRename(1, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name leaves an error on the field instead of renaming.
        assertEquals("Please Enter Folder Name!", ((EditText) dialog.findViewById(R.id.vidname)).getError());
        ((EditText) dialog.findViewById(R.id.vidname)).setText("Camera");
        dialog.findViewById(R.id.rename).performClick();
        assertEquals("Name Already Exist", ((EditText) dialog.findViewById(R.id.vidname)).getError());
        // Camera is already the name of row 0, which gives a different error, and the dialog stays
        // open either way.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void longPressSelectsTapsToggleAndSelectAllSelectsAllOrNone() throws Exception {
        open();
        Host.touch(list, 0, true);
        // Selecting row 0 switches the fragment into selection mode.
        assertTrue(folders.selectionActive);
        Host.touch(list, 1, false);
        // In selection mode, a tap on row 1 adds it (two selected) and a second tap removes it
        // again (one selected).
        assertEquals(2, folders.selectedFolders.size());
        Host.touch(list, 1, false);
        assertEquals(1, folders.selectedFolders.size());
        folders.selectImage.performClick();
        // selectImage selects all (two folders) when not all are selected, and clears the
        // selection (zero) when all are.
        assertEquals(2, folders.selectedFolders.size());
        folders.selectImage.performClick();
        assertEquals(0, folders.selectedFolders.size());
    }

    @Test
    public void afterPlayingTheSelectionATapActsOnTheTappedFolder() throws Exception {
        open();
        Host.touch(list, 0, true);
        folders.playImage.performClick();
        // Plays the selection, then returns from the player activity to main.
        Host.back(Host.next(main), main);
        Host.shot(main, "folders-after-play");
        Host.touch(list, 1, false);
        // Index 1 holding Movies shows that the tap on row 1 selected that row's own folder after
        // playback.
        assertEquals("Movies", folders.selectedFolders.get(1).name);
        // The adapter must hold the same list object as the static FolderFragment.folderList.
        assertSame(folders.adapter.folders, FolderFragment.folderList);
    }

    @Test
    public void deleteRemovesTheFoldersVideos() throws Exception {
        open();
        Host.touch(list, 0, true);
        folders.deleteImage.performClick();
        Host.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting Camera after confirming leaves only the Movies row with its two videos.
        Host.until(() -> Host.texts(list).equals(Arrays.asList("Movies", "2 Videos", "15.5 KBs")));
        // The Camera video is also removed from storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Camera/Clip.mp4").exists());
    }

    @Test
    public void fabsPlayTheRecentVideoAndAStream() throws Exception {
        open();
        folders.recentFab.performClick();
        // Nothing has been played in the test, so the recent button only shows a toast.
        assertEquals("No recent video available. Choose a video to play", ShadowToast.getTextOfLatestToast());
        folders.networkFab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_1)).setText("http://127.0.0.1/live.mp4");
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the network dialog starts VideoPlayActivity with the typed URL as the path of
        // its first queue entry.
        assertEquals("http://127.0.0.1/live.mp4", ((VideoPlayActivity) Host.next(main)).queue.get(0).path);
    }
}
