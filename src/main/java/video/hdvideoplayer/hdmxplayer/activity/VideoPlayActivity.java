/*
 * Fills queue from static lists in MediaLibrary or FolderFragment, chosen by the "playid" extra,
 * and plays it in a VideoView from the start index, moving on when each video completes. play
 * keeps index, the toolbar title and the saved "lastVideoUrl" in step with the item playing. The
 * popup menu action turns queue into PlaylistEntry objects, stores them as a PlayQueue in
 * ObjectCache, starts PopupVideoPlayer with the cache key and closes this screen. applyOrientation
 * runs before the layout is set, from the orientation that LockHelper stores.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import app.cache.ObjectCache;
import app.folder.FolderFragment;
import app.media.MediaLibrary;
import app.media.player.model.AlbumItem;
import app.video.player.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import player.popup.playqueue.PlayQueue;
import player.popup.playqueue.PlaylistEntry;
import video.hdvideoplayer.hdmxplayer.R;
import video.hdvideoplayer.hdmxplayer.player.PopupVideoPlayer;
import video.hdvideoplayer.hdmxplayer.prefs.AppPreferences;

/**
 * Plays a queue of videos with the platform's VideoView. "playid" "one" and "four" play
 * MediaLibrary.pendingVideos from MediaLibrary.startIndex; "three" plays the videos of the folders in
 * FolderFragment.folderList. Each video goes on to the next when it ends.
 */
public class VideoPlayActivity extends AppCompatActivity {

    /**
     * Videos in play order: filled once in onCreate, then only read by play, the completion
     * listener and openPopup.
     */
    public ArrayList<VideoItem> queue = new ArrayList<>();
    /**
     * Position in queue of the video now playing; set by play and handed to the popup as its
     * starting index.
     */
    public int index;
    public VideoView videoView;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MediaLibrary(this).applyTheme();
        applyOrientation();
        setContentView(R.layout.activity_video_play);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        videoView = findViewById(R.id.videoView);
        // The MediaController gives the video its play, pause and seek controls.
        videoView.setMediaController(new MediaController(this));
        // After the last video nothing more is started: with 3 videos and index 2, 3 < 3 is false,
        // so the view stays on the finished video.
        videoView.setOnCompletionListener(mp -> {
            if (index + 1 < queue.size()) {
                play(index + 1);
            }
        });

        if ("three".equals(getIntent().getStringExtra("playid"))) {
            // The play action adds a folder once per video it holds, so each folder is read once.
            for (AlbumItem album : new LinkedHashSet<>(FolderFragment.folderList)) {
                // listFiles returns null for a path that is not a readable directory, which the
                // loop guard skips; the files keep the unsorted order that listFiles gives.
                File[] children = new File(album.path).listFiles();
                for (int i = 0; children != null && i < children.length; i++) {
                    if (FolderFragment.isVideoFile(children[i].getPath())) {
                        queue.add(new VideoItem(children[i]));
                    }
                }
            }
            index = 0;
        } else {
            queue.addAll(MediaLibrary.pendingVideos);
            // A negative start index is clamped to 0; one past the end is caught just below.
            index = Math.max(MediaLibrary.startIndex, 0);
        }
        // An empty queue or a start index past its end leaves nothing to play, so the screen
        // closes before play would call queue.get with a bad index.
        if (index >= queue.size()) {
            finish();
            return;
        }
        play(index);
    }

    /**
     * A missing setting reads as "Auto", and every value other than "Portrait" or "Landscape"
     * follows the sensor.
     */
    public void applyOrientation() {
        AppPreferences prefs = new AppPreferences(this);
        switch (prefs.preferences.getString(prefs.orientationKey, "Auto")) {
            case "Portrait":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "Landscape":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }

    /**
     * Plays queue item i and remembers it as the recent video.
     */
    public void play(int i) {
        // index is set first so that the completion listener and openPopup work from the item now
        // playing.
        index = i;
        VideoItem video = queue.get(i);
        getSupportActionBar().setTitle(new File(video.path).getName());
        // The path is kept in the private "my" preferences under "lastVideoUrl"; apply writes it
        // in the background.
        getSharedPreferences("my", Context.MODE_PRIVATE).edit().putString("lastVideoUrl", video.path).apply();
        videoView.setVideoPath(video.path);
        // start can follow setVideoPath at once: VideoView begins playing when the media has been
        // prepared.
        videoView.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One always-shown menu item; the listener returns openPopup's result, true, so the click
        // counts as handled.
        menu.add(R.string.popup_action).setOnMenuItemClickListener(item -> openPopup())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Hands the queue, at the current video and position, to the popup player through ObjectCache
     * and closes; first asks for the overlay permission where the system has not granted it.
     */
    public boolean openPopup() {
        // From Android 6.0 an overlay window needs the user's grant: without it the settings
        // screen for this package opens and this screen stays, so the user can tap again after
        // granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return true;
        }
        ArrayList<PlaylistEntry> entries = new ArrayList<>();
        for (VideoItem video : queue) {
            String url = Uri.parse(video.path).getScheme() != null ? video.path : Uri.fromFile(new File(video.path)).toString();
            entries.add(new PlaylistEntry(url, new File(video.path).getName()));
        }
        PlayQueue popupQueue = new PlayQueue(entries, index);
        // Only the current item gets a recovery position, the VideoView's place in milliseconds;
        // every other entry starts from 0.
        popupQueue.setRecovery(index, videoView.getCurrentPosition());
        // The queue itself goes through ObjectCache; only its key travels in the Intent, and
        // PopupVideoPlayer.onStartCommand reads it back.
        String key = ObjectCache.getInstance().putWithNewKey(popupQueue, PlayQueue.class);
        // startForegroundService matches the service calling startForeground when it builds its
        // overlay; finish then closes this player so that only the popup plays.
        ContextCompat.startForegroundService(this, new Intent(this, PopupVideoPlayer.class).putExtra(PopupVideoPlayer.EXTRA_QUEUE_KEY, key));
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
