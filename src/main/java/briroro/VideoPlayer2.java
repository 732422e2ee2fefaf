/*
 * Wraps one MediaPlayer for a video URL, using the locally cached file when CacheManager lists it,
 * and passes player events to the listeners list as integer status codes. Preparation is
 * asynchronous: the constructor starts prepareAsync, and the prepared callback rewinds to the
 * start before signalling listeners. After that, play, pause, mute and restart control playback.
 * Listeners are read at each callback, so the list can be set after construction; while it is
 * null, events are dropped.
 */
package briroro;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

public final class VideoPlayer2 {
    public MediaPlayer mediaPlayer;
    public List<MediaPlayerCache.PlayerListener> listeners;
    /**
     * Tracks the last mute() or unmute() call; the constructor itself does not change the volume,
     * so a new player plays at full volume and is not muted.
     */
    public boolean muted = false;


    public VideoPlayer2(Context context, String url) throws IOException {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        String cacheFileName = CacheUtils.getCacheFilePath(context, url);
        Uri uri;

        // Example: if cachedFiles holds the path that CacheUtils gives for this url, the player
        // reads that path; otherwise it streams the url itself. The list is the one shared by
        // CacheManager.
        if (!CacheManager.getInstance(context).cachedFiles.contains(cacheFileName)) {
            DebugLog.logDebug("##MNetMediaPlayer", "cache miss");
            uri = Uri.parse(url);
        } else {
            DebugLog.logDebug("##MNetMediaPlayer", "cache hit " + cacheFileName);
            uri = Uri.parse(cacheFileName);
        }
        // If setDataSource or prepareAsync throws, the player is released before the exception is
        // rethrown, so a failed constructor leaves no player holding resources.
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                DebugLog.logDebug("##MNetMediaPlayer", "onPrepared listener called...");
                if (listeners != null) {
                    // Seeks to 0 first, so listeners see status 1 with the position at the start.
                    restart();
                    for (MediaPlayerCache.PlayerListener listener : listeners) {
                        DebugLog.logDebug("##MNetMediaPlayer", "firing prepared event to a listener");
                        listener.onPlayerStatus(1);
                    }
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                if (listeners == null) {
                    return true;
                }

                // Other info codes are ignored. Rendering start sends 0, buffering start sends 3,
                // buffering end sends 4, and completion elsewhere sends 2.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        for (MediaPlayerCache.PlayerListener listener : listeners) {
                            listener.onPlayerStatus(0);
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        for (MediaPlayerCache.PlayerListener listener : listeners) {
                            listener.onPlayerStatus(3);
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        for (MediaPlayerCache.PlayerListener listener : listeners) {
                            listener.onPlayerStatus(4);
                        }
                        break;
                }

                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (listeners == null) {
                    return;
                }

                for (MediaPlayerCache.PlayerListener listener: listeners) {
                    listener.onPlayerStatus(2);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // An error whose what is -38 is returned as handled, without logging or notifying
                // listeners.
                if (what == -38) {
                    return true;
                }
                DebugLog.logDebug("##MNetMediaPlayer", " " + what + " " + extra);
                if(listeners == null) {
                    return true;
                }
                for(MediaPlayerCache.PlayerListener listener : listeners) {
                    // Example: an extra of -1004 or Integer.MIN_VALUE reports 400 to each
                    // listener; any other extra, such as 1, reports 405.
                    listener.onPlayerError(extra == Integer.MIN_VALUE || extra == -1004 ? 400 : 405);
                }
                // Returning true tells MediaPlayer the error was handled, so it does not also call
                // the completion listener.
                return true;
            }
        });
    }

    private boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public final void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public final void setVideoSizeListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    /**
     * With force, playback starts whenever the player is not already playing. Without force, it
     * starts only when RemoteConfig's mnet_video_auto_play flag is true. Example: play(false) on a
     * paused player with the flag false leaves it paused.
     */
    public final void play(boolean force) {
        if (force && !isPlaying()) {
            mediaPlayer.start();
        } else {
            if (!isPlaying() && RemoteConfig.getInstance().getBoolean("mnet_video_auto_play")) {
                mediaPlayer.start();
            }
        }
    }

    public final void mute() {
        DebugLog.logDebug("##MNetMediaPlayer", "muting audio stream");
        // A volume of 0 on both channels silences the output without stopping playback; unmute
        // sets both back to full volume 1.
        mediaPlayer.setVolume(0, 0);
        muted = true;
    }

    public final void unmute() {
        DebugLog.logDebug("##MNetMediaPlayer", "un-muting audio stream");
        mediaPlayer.setVolume(1, 1);
        muted = false;
    }

    public final void restart() {
        if(mediaPlayer == null) {
            return;
        }
        // seekTo only moves the position and does not start playback, so a paused player stays
        // paused.
        mediaPlayer.seekTo(0);
    }
}
