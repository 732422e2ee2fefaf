// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer (not served). The playback
// engine is not rebuilt: this plays the prepared items one after the other with android.media.MediaPlayer
// and reports to its listeners as ExoPlayer does (timeline, loading, states, discontinuities, errors).
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler = new Handler();
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final List<ExtractorMediaSource> items = new ArrayList<>();
    private Timeline timeline = Timeline.EMPTY;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private SurfaceHolder surface;
    private int windowIndex;
    private long startPositionMs;
    private int bufferedPercent;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private SeekParameters seekParameters = SeekParameters.DEFAULT;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        items.clear();
        addItems(mediaSource);
        List<Timeline.Window> windows = new ArrayList<>();
        for (ExtractorMediaSource item : items) {
            Timeline.Window window = new Timeline.Window();
            window.tag = item.tag;
            window.isSeekable = true;
            windows.add(window);
        }
        timeline = new Timeline(windows);
        for (EventListener listener : listeners) listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
        if (windowIndex < items.size()) openWindow(windowIndex, startPositionMs);
        else setState(STATE_ENDED);
    }

    private void addItems(MediaSource source) {
        if (source instanceof ConcatenatingMediaSource) {
            for (MediaSource child : ((ConcatenatingMediaSource) source).mediaSources) addItems(child);
        } else {
            items.add((ExtractorMediaSource) source);
        }
    }

    private void openWindow(int index, long positionMs) {
        releaseMediaPlayer();
        windowIndex = index;
        startPositionMs = positionMs;
        String scheme = items.get(index).uri.getScheme();
        // Non-http uris count as fully buffered at once; http ones start at 0% and follow
        // MediaPlayer's buffering updates, whereas ExoPlayer tracks the media it has actually
        // loaded.
        bufferedPercent = scheme != null && scheme.startsWith("http") ? 0 : 100;
        for (EventListener listener : listeners) listener.onLoadingChanged(true);
        setState(STATE_BUFFERING);
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnCompletionListener(mp -> onCompletion());
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        player.setOnErrorListener((mp, what, extra) -> {
            fail(ExoPlaybackException.createForSource(new IOException("MediaPlayer error " + what + "/" + extra)));
            return true;
        });
        try {
            player.setDataSource(context, items.get(index).uri);
            if (surface != null) player.setDisplay(surface);
            player.prepareAsync();
        } catch (IOException e) {
            fail(ExoPlaybackException.createForSource(e));
        } catch (RuntimeException e) {
            fail(ExoPlaybackException.createForUnexpected(e));
        }
    }

    private void onPrepared() {
        prepared = true;
        if (startPositionMs > 0) mediaPlayer.seekTo((int) startPositionMs);
        if (playWhenReady) mediaPlayer.start();
        for (EventListener listener : listeners) listener.onLoadingChanged(false);
        setState(STATE_READY);
    }

    private void onCompletion() {
        int next = repeatMode == REPEAT_MODE_ONE ? windowIndex : windowIndex + 1;
        if (next == items.size() && repeatMode == REPEAT_MODE_ALL) next = 0;
        if (next < items.size()) {
            openWindow(next, 0);
            for (EventListener listener : listeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
        } else {
            setState(STATE_ENDED);
        }
    }

    /** Errors reach the listeners after the call that caused them, with the player idle, as in ExoPlayer. */
    private void fail(final ExoPlaybackException error) {
        releaseMediaPlayer();
        handler.post(() -> {
            setState(STATE_IDLE);
            for (EventListener listener : listeners) listener.onPlayerError(error);
        });
    }

    private void setState(int state) {
        if (state == playbackState) return;
        playbackState = state;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    /** Before prepare, or while idle after an error, the position is kept for the next prepare. */
    public void seekTo(int windowIndex, long positionMs) {
        if (prepared && windowIndex == this.windowIndex && playbackState == STATE_READY) {
            mediaPlayer.seekTo((int) positionMs);
        } else if (playbackState != STATE_IDLE && windowIndex < items.size()) {
            openWindow(windowIndex, positionMs);
        } else {
            this.windowIndex = windowIndex;
            this.startPositionMs = positionMs;
            return;
        }
        // Both callbacks fire before seekTo returns; ExoPlayer sends onSeekProcessed later, once
        // its playback thread has handled the seek.
        for (EventListener listener : listeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        for (EventListener listener : listeners) listener.onSeekProcessed();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : startPositionMs;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public long getBufferedPosition() {
        // Derived from MediaPlayer's percentage, not from loaded data as in ExoPlayer: a 200000 ms
        // item at 40% gives 80000 ms.
        return prepared ? getDuration() * bufferedPercent / 100 : getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) return;
        this.repeatMode = repeatMode;
        for (EventListener listener : listeners) listener.onRepeatModeChanged(repeatMode);
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        // Speed and pitch are only stored and reported; MediaPlayer keeps playing at normal speed,
        // unlike ExoPlayer.
        this.playbackParameters = playbackParameters;
        for (EventListener listener : listeners) listener.onPlaybackParametersChanged(playbackParameters);
    }

    public void setSeekParameters(SeekParameters seekParameters) {
        // Stored but never read, unlike ExoPlayer, whose seeks honour these tolerances.
        this.seekParameters = seekParameters;
    }

    /** The video goes to the view's surface while it exists. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        // A surface that already exists when this is called is not used until it is created again,
        // unlike ExoPlayer, which takes a valid current surface at once.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder;
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surface = null;
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
    }

    public void stop(boolean reset) {
        releaseMediaPlayer();
        if (reset) {
            items.clear();
            timeline = Timeline.EMPTY;
            windowIndex = 0;
            startPositionMs = 0;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }
}
