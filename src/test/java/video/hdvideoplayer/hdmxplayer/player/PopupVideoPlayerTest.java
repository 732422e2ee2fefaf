package video.hdvideoplayer.hdmxplayer.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import app.cache.ObjectCache;
import player.popup.playqueue.PlayQueueItem;
import player.popup.playqueue.PlaylistEntry;
import video.hdvideoplayer.hdmxplayer.R;

/** The popup started as the player screen starts it: a two-video queue handed over through ObjectCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupVideoPlayerTest {
    static final String FIRST = "file:///sdcard/Movies/first.mp4";
    static final String SECOND = "file:///sdcard/Movies/second.mp4";
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mediaFiles() {
        ShadowMediaPlayer.addMediaInfo(source(FIRST), new ShadowMediaPlayer.MediaInfo(5000, 100));
        ShadowMediaPlayer.addMediaInfo(source(SECOND), new ShadowMediaPlayer.MediaInfo(7000, 100));
    }

    DataSource source(String url) {
        return DataSource.toDataSource(context, Uri.parse(url));
    }

    PopupVideoPlayer start() {
        PlayQueueItem queue = new PlayQueueItem(Arrays.asList(
            new PlaylistEntry(FIRST, "first.mp4"), new PlaylistEntry(SECOND, "second.mp4")), 0);
        String key = ObjectCache.getInstance().putWithNewKey(queue, PlayQueueItem.class);
        Intent intent = new Intent(context, PopupVideoPlayer.class).putExtra(PopupVideoPlayer.EXTRA_QUEUE_KEY, key);
        ServiceController<PopupVideoPlayer> controller = Robolectric.buildService(PopupVideoPlayer.class, intent);
        controller.create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller.get();
    }

    List<?> overlays(PopupVideoPlayer popup) {
        return ((ShadowWindowManagerImpl) Shadow.extract(popup.windowManager)).getViews();
    }

    void assertPlaying(PopupVideoPlayer popup, int index, String url, String title) {
        assertEquals(index, popup.player.playlist.getIndex());
        assertEquals(index, popup.player.exoPlayer.getCurrentWindowIndex());
        assertEquals(Player.STATE_READY, popup.player.exoPlayer.getPlaybackState());
        assertEquals(url, popup.player.currentMedia.streamInfo.getUrl());
        assertEquals(title, ((TextView) popup.overlayView.findViewById(R.id.popupTitle)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsWithOverlayNotificationAndFirstItem() throws IOException {
        PopupVideoPlayer popup = start();
        Bitmap shot = Bitmap.createBitmap(popup.overlayView.getWidth(), popup.overlayView.getHeight(), Bitmap.Config.ARGB_8888);
        popup.overlayView.draw(new Canvas(shot));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/popup_overlay.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(overlays(popup).contains(popup.overlayView));
        assertNotNull(shadowOf(popup.notificationManager).getNotification(PopupVideoPlayer.NOTIFICATION_ID));
        assertPlaying(popup, 0, FIRST, "first.mp4");
        assertTrue(popup.player.isPlaying());
    }

    @Test
    public void goesToTheNextItemWhenOneEnds() {
        PopupVideoPlayer popup = start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertPlaying(popup, 1, SECOND, "second.mp4");
    }

    @Test
    public void closeRemovesTheOverlayAndStopsTheService() {
        PopupVideoPlayer popup = start();
        popup.overlayView.findViewById(R.id.popupClose).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlays(popup).isEmpty());
        assertTrue(shadowOf(popup).isForegroundStopped());
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    @Test
    public void anUnreadableItemIsReportedAndSkipped() {
        ShadowMediaPlayer.addException(source(FIRST), new IOException("unreadable"));
        PopupVideoPlayer popup = start();
        assertEquals(context.getString(R.string.player_stream_failure), ShadowToast.getTextOfLatestToast());
        assertPlaying(popup, 1, SECOND, "second.mp4");
    }
}
