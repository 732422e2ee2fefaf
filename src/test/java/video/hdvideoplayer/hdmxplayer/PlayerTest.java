/*
 * Plays videos from the started app's tabs and checks the path the player's VideoView was given,
 * read back through Robolectric's ShadowVideoView. Tests reach the player by touching list rows
 * and then build the started activity with Host.next. Rows are in name order: Birthday, Clip,
 * Holiday on the Videos tab, and Camera, Movies on the Folders tab.
 */
package video.hdvideoplayer.hdmxplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import app.video.player.model.VideoItem;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;
import video.hdvideoplayer.hdmxplayer.prefs.LockHelper;

/** The player screen, reached from the tabs of the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

    public static String playing(VideoPlayActivity player) {
        // Returns only the file name of the video view's path, so tests compare against names such
        // as Clip.mp4.
        return new File(((ShadowVideoView) shadowOf(player.videoView)).getVideoPath()).getName();
    }

    @Test
    public void tapPlaysFromTheTappedVideoAndGoesOnWhenItEnds() throws Exception {
        MainActivity main = Host.startMain();
        Host.touch(Host.page(main, 0).getView().findViewById(R.id.recycle), 1, false);
        VideoPlayActivity player = (VideoPlayActivity) Host.next(main);
        Host.shot(player, "player");
        assertEquals("Clip.mp4", playing(player));
        assertEquals("Clip.mp4", player.getSupportActionBar().getTitle());
        // Tapping row 1 queues the whole list with the tapped video at index 1, and that entry's
        // path is stored under lastVideoUrl.
        assertEquals(player.queue.get(1).path, main.getSharedPreferences("my", Context.MODE_PRIVATE).getString("lastVideoUrl", null));
        ((ShadowVideoView) shadowOf(player.videoView)).getOnCompletionListener().onCompletion(null);
        // Firing the completion listener moves playback to the next queued entry, Holiday.mp4.
        assertEquals("Holiday.mp4", playing(player));
    }

    @Test
    public void playingSelectedFoldersQueuesTheirVideos() throws Exception {
        MainActivity main = Host.startMain();
        main.tabLayout.getTabAt(1).select();
        RecyclerView folders = Host.page(main, 1).getView().findViewById(R.id.recycle);
        // A long press on row 1, Movies, selects that folder, so the play button queues only its
        // two videos.
        Host.touch(folders, 1, true);
        Host.page(main, 1).getView().findViewById(R.id.imgPlay).performClick();
        VideoPlayActivity player = (VideoPlayActivity) Host.next(main);
        HashSet<String> names = new HashSet<>();
        for (VideoItem v : player.queue) {
            names.add(new File(v.path).getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Birthday.mp4", "Holiday.mp4")), names);
    }

    @Test
    public void orientationSettingIsApplied() throws Exception {
        MainActivity main = Host.startMain();
        // The orientation is stored before the tap, so the player reads Landscape when it is
        // created.
        new LockHelper(main).setOrientation("Landscape");
        Host.touch(Host.page(main, 0).getView().findViewById(R.id.recycle), 0, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Host.next(main).getRequestedOrientation());
    }
}
