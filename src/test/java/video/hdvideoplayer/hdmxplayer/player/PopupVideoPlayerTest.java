/*
 * Tests the floating popup player. A VideoPlayActivity is given a queue, sought to 2 s, and its
 * first toolbar action is fired, which must finish it and request the PopupVideoPlayer service.
 * popupFrom then builds that service from the requested intent and runs its start command. Setup
 * gives every media source a 5000 ms duration and grants overlay permission. The tests check the
 * overlay, the notification, the playlist position and the playback state, mostly through
 * assertPlaying.
 */
package video.hdvideoplayer.hdmxplayer.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import app.media.MediaLibrary;
import app.video.player.model.VideoItem;
import video.hdvideoplayer.hdmxplayer.Host;
import video.hdvideoplayer.hdmxplayer.R;
import video.hdvideoplayer.hdmxplayer.activity.MainActivity;
import video.hdvideoplayer.hdmxplayer.activity.VideoPlayActivity;

/** The popup started from the player screen's popup action, with a queue of two videos, at 2 s into the first. */
@RunWith(RobolectricTestRunner.class)
public class PopupVideoPlayerTest {
    static final String FIRST = "file:///sdcard/Movies/first.mp4";
    static final String SECOND = "file:///sdcard/Movies/second.mp4";
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mediaFiles() {
        // MediaInfo(5000, 100) means 5000 ms of media and a 100 ms preparation delay for any
        // source, so playback that starts at 2000 ms reaches the end of the first item after 3000
        // ms.
        ShadowMediaPlayer.setMediaInfoProvider(video -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Builds the DataSource key that ShadowMediaPlayer.addException matches, from the same URL
     * string the queue is built from.
     */
    DataSource source(String url) {
        return DataSource.toDataSource(context, Uri.parse(url));
    }

    /** The player screen as the Videos tab opens it, on a queue of two videos. */
    PopupVideoPlayer start() {
        // The queue and start index are set in MediaLibrary's static fields before the activity is
        // built, so playback begins on FIRST with SECOND after it.
        MediaLibrary.pendingVideos = new ArrayList<>(Arrays.asList(
            new VideoItem(new File(Uri.parse(FIRST).getPath())), new VideoItem(new File(Uri.parse(SECOND).getPath()))));
        MediaLibrary.startIndex = 0;
        return popupFrom(Robolectric.buildActivity(VideoPlayActivity.class,
            new Intent(context, VideoPlayActivity.class).putExtra("playid", "four")).setup().visible().get());
    }

    /** Presses the player screen's Popup action 2 s into its video and starts the service it asks for. */
    PopupVideoPlayer popupFrom(VideoPlayActivity screen) {
        // Seeks to 2000 ms and idles so the seek takes effect before the popup action runs; the
        // popup is expected to carry on from that position.
        screen.videoView.seekTo(2000);
        shadowOf(getMainLooper()).idle();
        Menu menu = screen.toolbar.getMenu();
        // The popup action is the first toolbar menu item.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(screen).getNextStartedService();
        ServiceController<PopupVideoPlayer> controller = Robolectric.buildService(PopupVideoPlayer.class, intent);
        // Runs onCreate, then onStartCommand with flags 0 and start id 1. The 500 ms of looper
        // time that follows covers the 100 ms preparation delay, so the player can be ready.
        controller.create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller.get();
    }

    List<?> overlays(PopupVideoPlayer popup) {
        // The views currently added through the popup's window manager, read from Robolectric's
        // shadow. The overlay counts as shown only while it is in this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(popup.windowManager)).getViews();
    }

    /**
     * Checks one position three ways (playlist index, ExoPlayer window index and the current media
     * URL), plus the ready state and the title shown in the overlay.
     */
    void assertPlaying(PopupVideoPlayer popup, int index, String url, String title) {
        assertEquals(index, popup.player.playlist.getIndex());
        assertEquals(index, popup.player.exoPlayer.getCurrentWindowIndex());
        assertEquals(Player.STATE_READY, popup.player.exoPlayer.getPlaybackState());
        assertEquals(url, popup.player.currentMedia.streamInfo.getUrl());
        assertEquals(title, ((TextView) popup.overlayView.findViewById(R.id.popupTitle)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsFromThePlayerScreenOfTheStartedApp() throws Exception {
        MainActivity main = Host.startMain();
        // Row 1 of the Videos tab is Clip.mp4, the middle of three videos, so the popup must start
        // at index 1 of a three-item playlist.
        Host.touch(Host.page(main, 0).getView().findViewById(R.id.recycle), 1, false);
        VideoPlayActivity screen = (VideoPlayActivity) Host.next(main);
        Host.shot(screen, "player");
        PopupVideoPlayer popup = popupFrom(screen);
        Host.save(popup.overlayView, "popup_overlay");
        assertTrue(overlays(popup).contains(popup.overlayView));
        assertNotNull(shadowOf(popup.notificationManager).getNotification(PopupVideoPlayer.NOTIFICATION_ID));
        assertEquals(3, popup.player.playlist.size());
        assertPlaying(popup, 1, Uri.fromFile(new File(screen.queue.get(1).path)).toString(), "Clip.mp4");
        assertTrue(popup.player.isPlaying());
        // At least 2000 ms, because the popup resumes from the seek made on the player screen.
        assertTrue(popup.player.exoPlayer.getCurrentPosition() >= 2000);
    }

    @Test
    public void playPauseButtonTogglesPlayback() {
        PopupVideoPlayer popup = start();
        // The same button pauses on its first press and resumes on its second.
        popup.overlayView.findViewById(R.id.popupPlayPause).performClick();
        assertFalse(popup.player.isPlaying());
        popup.overlayView.findViewById(R.id.popupPlayPause).performClick();
        assertTrue(popup.player.isPlaying());
    }

    @Test
    public void goesToTheNextItemWhenOneEnds() {
        PopupVideoPlayer popup = start();
        // Starting at 2000 ms, three more seconds reach the end of the 5000 ms first item, so
        // playback must have moved on to SECOND.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertPlaying(popup, 1, SECOND, "second.mp4");
    }

    @Test
    public void closeRemovesTheOverlayAndStopsTheService() {
        PopupVideoPlayer popup = start();
        popup.overlayView.findViewById(R.id.popupClose).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlays(popup).contains(popup.overlayView));
        // Both stopForeground and stopSelf must have been called.
        assertTrue(shadowOf(popup).isForegroundStopped());
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    @Test
    public void anUnreadableItemIsReportedAndSkipped() {
        // Preparing FIRST throws, so the popup must show player_stream_failure and go on to SECOND
        // within the waiting popupFrom already does.
        ShadowMediaPlayer.addException(source(FIRST), new IOException("unreadable"));
        PopupVideoPlayer popup = start();
        assertEquals(context.getString(R.string.player_stream_failure), ShadowToast.getTextOfLatestToast());
        assertPlaying(popup, 1, SECOND, "second.mp4");
    }
}
