/*
 * Base of the popup's playback engine. It owns one ExoPlayer, listens to its events and turns them
 * into its own playback-state codes, which setState routes to hooks that subclasses implement.
 * initPlayer must run before togglePlayback, seekBy, setPlaybackParameters and handleIntent,
 * because they use exoPlayer directly; release and destroy tear it down. A 500 ms timer feeds
 * onUpdateProgress, and timeline, track, loading, discontinuity and ready events re-read the
 * current window's MediaItemHolder tag, keeping the queue index in step and appending a related
 * stream at the end of the queue. Errors save the position and then retry, report to the queue or
 * destroy.
 */
package player.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.widget.Toast;

import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.subjects.Subject;

import org.reactivestreams.Subscription;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import player.popup.error.PlaybackExceptions;
import player.popup.helper.CustomLoadControl;
import player.popup.helper.HttpDataSourceFactory;
import player.popup.helper.PlaylistUtils;
import player.popup.media.MediaItemHolder;
import player.popup.playback.CustomTrackSelector;
import player.popup.playback.PlayerStateListener;
import player.popup.playback.RetryTask;
import player.popup.playqueue.PlayQueue;
import player.popup.playqueue.PlaylistEntry;
import player.popup.playqueue.SessionController;
import player.popup.playqueue.events.PlayQueueEvent;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import video.hdvideoplayer.hdmxplayer.R;

public abstract class BasePlayer implements
	Player.EventListener,
	PlayerStateListener,
	ImageLoadingListener
{
	/**
	 * True from the first STATE_READY until the player ends or goes idle; while false, the next
	 * ready state applies the stream's start position and buffering is not reported as state 125.
	 */
	public boolean hasPrepared = false;
    /**
     * Speed multipliers offered for selection, from half speed to double speed in steps of 0.25.
     */
    public static final float[]

	PLAYBACK_SPEEDS = {0.50f, 0.75f, 1.0f, 1.25f, 1.50f, 1.75f, 2.0f};
    public final Context context;

    public PlayQueue playlist;
    public SimpleExoPlayer exoPlayer;
    public SessionController sessionController;
    public @Nullable PlaylistEntry playlistItem;
    public @Nullable MediaItemHolder currentMedia;
    /**
     * Last code stored by setState, and -1 before any; 127 freezes onPlayerStateChanged, and 126
     * and 128 are read by onLoadingChanged and togglePlayback.
     */
    public int playbackState = -1;
    public @Nullable RetryTask retryTask;
    public @Nullable Toast toast;

	public final DefaultRenderersFactory defaultRenderers;
	public final CustomTrackSelector trackSelector;
	public final HttpDataSourceFactory dataSourceFactory;
	public final LoadControl loadControl;

	public final BroadcastReceiver noisyReceiver;
    public final IntentFilter noisyFilter;

    /**
     * Holds at most one progress interval: setting a new value disposes the previous one, and a
     * null value is what isTimerActive reads as stopped.
     */
    public final SerialDisposable progressDisposable;

    public final CompositeDisposable compositeDisposable;

    public BasePlayer(@NonNull final Context context)
    {
        this.context = context;
        // Forwards every matching broadcast to handleIntent; initPlayer registers it against
        // noisyFilter, which is filled through addNoisyAction.
        this.noisyReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(
					final Context receiverContext,
					final Intent intent)
				{
					BasePlayer.this.handleIntent(
						intent
					);
				}
			};
        this.

		noisyFilter = new IntentFilter();
        this.addNoisyAction(
			noisyFilter
		);

		progressDisposable =new SerialDisposable();

		compositeDisposable = new CompositeDisposable();

        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        dataSourceFactory = new HttpDataSourceFactory(
            context,
            "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:43.0) Gecko/20100101 Firefox/43.0",
            bandwidthMeter);

        final AdaptiveTrackSelection.Factory trackSelectionFactory =
			new AdaptiveTrackSelection.Factory(
			1000,
			25000,
			25000,
			0.75f );

        trackSelector = new CustomTrackSelector(
            trackSelectionFactory);

        loadControl = new CustomLoadControl(context);

        defaultRenderers = new DefaultRenderersFactory(context);

    }
    /**
     * Initializes ExoPlayer and registers the noisy receiver.
     *
     * @param playOnReady if false, ExoPlayer will begin loading content
     *                              but won't play until {@link SimpleExoPlayer#setPlayWhenReady(boolean)} is called
     */
    public void initPlayer(
		final boolean playOnReady)
    {
        // A new player is created on each call from the renderers, track selector and load control
        // built in the constructor, and this listener is attached before playWhenReady is set.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(
			this.context,
			this.defaultRenderers,
            this.trackSelector,
			this.loadControl);
        exoPlayer.addListener(this);
        exoPlayer.setPlayWhenReady(
			playOnReady);

		final SeekParameters seekParameters = PlaylistUtils.getSeekParameters(
				this.context);
		exoPlayer.setSeekParameters(seekParameters);

        // Unregistering first keeps a repeated initPlayer from registering the receiver twice;
        // when nothing is registered the resulting error is swallowed.
        unregisterNoisyReceiver();
        this.context.registerReceiver(
			noisyReceiver,
			noisyFilter);

    }

    /**
     * Frees the player and the queue wiring but leaves the noisy receiver registered; destroy adds
     * that step. The listener is removed before stop so the stop raises no callbacks here. The
     * queue's subject is completed and its subscription cancelled before those fields are nulled,
     * a pending retry is cancelled, and the media session loses its callback before it is
     * released.
     */
    public void release()
    {
        if (exoPlayer != null)
        {
            exoPlayer.removeListener(this);
			exoPlayer
				.stop(
				false);
            exoPlayer.release();
        }
        if (this.isTimerActive()) stopProgressUpdates();
        if (playlist != null)
        {
            final Subject<PlayQueueEvent> eventSubject = playlist.eventSubject;
            if (eventSubject != null)
            {
                eventSubject.onComplete();
            }
            final Subscription subscription = playlist.subscription;
            if (subscription != null)
            {
                subscription.cancel();
            }
            playlist.eventSubject = null;
            playlist.eventStream = null;
            playlist.subscription = null;
        }
        if (retryTask != null)
        {
            retryTask.cancel();
        }
        if (sessionController != null)
        {
            sessionController.mediaSession.setCallback(null);
            sessionController.release();
        }
    }

	/**
	 * Stops the timer when loading finishes while paused (126) and starts one when loading begins
	 * without a timer; loading that finishes in any other state leaves the timer running.
	 */
	@Override
	public void onLoadingChanged(final boolean isLoading)
	{
		if (!isLoading && playbackState == 126 && isTimerActive())
		{
			stopProgressUpdates();
		} else if (isLoading && !isTimerActive())
		{
			startProgressUpdates();
		}
		updateCurrentItem();
	}

	/**
	 * Pauses rather than stops, so the position and the queue stay; other actions, null intents
	 * and null actions are ignored.
	 */
	public void handleIntent(final Intent intent)
    {
        if (intent == null || intent.getAction() == null) return;
        switch (intent.getAction())
        {
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                exoPlayer.setPlayWhenReady(
					false);
                break;
        }
    }

	/**
	 * Ticks every 500 ms on the main thread, and each tick reports the position clamped at 0, the
	 * duration and the buffered share as a percent. Errors on the interval stream are dropped.
	 */
	public void startProgressUpdates()
    {
        progressDisposable.set(Observable.interval(500, TimeUnit.MILLISECONDS)
							 .observeOn(AndroidSchedulers.mainThread())
							 .subscribe(
								(ignore) ->
								{
									if (exoPlayer != null)
									{

										final int progress = Math.max((int) exoPlayer.getCurrentPosition(), 0);
										final int duration = (int) exoPlayer.getDuration();

										// Buffer
										final long bufferedDuration = exoPlayer.getBufferedPosition();
										final long totalDuration = exoPlayer.getDuration();
										// Example: 30000 ms buffered of 120000 ms gives
										// 30000*100/120000 = 25. An unset time gives 0 and a zero
										// duration gives 100; the long multiply avoids overflow,
										// and the result is clamped to 0..100.
										final int bufferProgress;
										if (bufferedDuration == C.TIME_UNSET || totalDuration == C.TIME_UNSET)
										{
											bufferProgress = 0;
										} else if (totalDuration == 0)
										{
											bufferProgress = 100;
										} else
										{
											bufferProgress = Util.constrainValue((int) (bufferedDuration * 100L / totalDuration), 0, 100);
										}

										// Update progress
										onUpdateProgress(progress, duration, bufferProgress);
									}
								},
								(error) -> {}
							 ));
    }

	public void unregisterNoisyReceiver()
	{
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// that case is expected here and ignored.
		try { context.unregisterReceiver(noisyReceiver);} catch (
			IllegalArgumentException e) {
		}
	}

	/**
	 * Full teardown in order: release, then the receiver, then pending disposables. clear()
	 * disposes the composite's contents but keeps the composite usable.
	 */
	public void destroy()
    {
        release();

        unregisterNoisyReceiver();

        compositeDisposable.clear();

        progressDisposable.set(null);
    }

	/**
	 * Records a recovery position for the current queue index only when it lies inside the media.
	 * A position of 0, an unset (negative) duration or an index past the queue's end all skip the
	 * save.
	 */
	public void savePosition()
    {
        if (playlist == null || exoPlayer == null) return;

        int index = playlist.getIndex();
        long pos = exoPlayer.getCurrentPosition();
        if (pos > 0 && pos <= exoPlayer.getDuration() && playlist.size() > index)
        {
            playlist.setRecovery(index, pos);
        }
    }

    /** Called when an error occurs.
     *
     * <p>
     * This method reacts differently depending on the error type:
     *   <li> On a source error the position is saved and the error is reported to the queue,
     *        or a retry is scheduled if the live window was left.</li>
     *   <li> On an unexpected error the position is saved and a retry is scheduled.</li>
     *   <li> On any other error the player is destroyed.</li>
     * </p>
     *
     */
	@Override
	public void onPlayerError(ExoPlaybackException error)
	{
		// Just in case interrupt the toast on display
		if (toast != null)
		{
			toast.cancel();
			toast = null;
		}
		// Any earlier toast was cancelled above, so each branch starts with toast null and shows
		// its own message.
		switch (error.type)
		{
			case ExoPlaybackException.TYPE_UNEXPECTED:
				error.printStackTrace();
				if (toast == null)
				{
					toast = Toast.makeText(context, R.string.player_recoverable_failure, Toast.LENGTH_SHORT);
					toast.show();
				}
				savePosition();
				scheduleRetry();

				break;

			case ExoPlaybackException.TYPE_SOURCE:
				// A source error's cause is an IOException.
				IOException cause = error.getSourceException();
				// With no player or no queue, a source error is only logged and shown; nothing is
				// saved or reported.
				if (exoPlayer != null && playlist != null)
				{
					savePosition();
					Throwable exceptionCause = cause.getCause();

					// The first matching branch wins: a BehindLiveWindowException retries, and an
					// UnknownHostException cause always passes true.
					if (cause instanceof BehindLiveWindowException)
					{
						scheduleRetry();
					} else if (exceptionCause instanceof UnknownHostException)
					{
						playlist.error(true);
					} else if (!(exoPlayer != null && exoPlayer.getDuration() >= 0L && exoPlayer.getCurrentPosition() >= 0L)
						&& (exceptionCause instanceof PlaybackExceptions.HttpResponseException
						|| exceptionCause instanceof PlaybackExceptions.HttpContentTypeException))
					{
						playlist.error(false);
					}else {
						playlist.error(true);
					}
				}

				// Print the exception
				error.printStackTrace();

				// Show a toast to the user, letting them know that the stream is probably broken.
				if (toast == null)
				{
					toast = Toast.makeText(context, R.string.player_stream_failure, Toast.LENGTH_SHORT);
					toast.show();
				}
				break;

			// Any other error type is unrecoverable: the player is destroyed before onFatalError
			// lets the subclass react.
			default:
				error.printStackTrace();
				if (toast != null)
				{
					toast.cancel();
				}
				toast = Toast.makeText(context, R.string.player_unrecoverable_failure, Toast.LENGTH_SHORT);
				toast.show();
				destroy();
				onFatalError();

				break;
		}
	}

	/** Called at intervals to advance the progress bar. */

	public abstract void onUpdateProgress(int progress, int duration, int bufferPercent);

	/**
	 * Resolves the holder of the current window from its timeline tag. It returns quietly when
	 * there is no player, when the index falls outside the timeline, or when the tag is null or
	 * not a MediaItemHolder. Many player callbacks call this, so it runs often.
	 */
	public final void updateCurrentItem()
    {
        SimpleExoPlayer player = this.exoPlayer;
        if (player == null)
        {
            return;
        }
        MediaItemHolder media = null;
        PlayQueue autoQueue = null;

        try
        {
            int index = player.getCurrentWindowIndex();
            Timeline timeline = player.getCurrentTimeline();

            if (index < timeline.getWindowCount())
            {
                media = (MediaItemHolder) timeline.getWindow(index, new Timeline.Window(), true).tag;
            }

            if (media == null)
            {
                return;
            }
        }
        catch (IndexOutOfBoundsException | ClassCastException e)
        {
            return;
        }

        // Auto-queueing happens only at the last queue index with repeat off and the setting on.
        // Once an append grows the queue, the current index is no longer last, so later calls do
        // not append again.
        if (
			playlist != null
        && playlist.getIndex() == playlist.size() - 1
        && getRepeatMode() == Player.REPEAT_MODE_OFF
		&& PlaylistUtils.isAutoQueueEnabled(this.context))
        {
            // Queue a next or a random related stream that is not queued yet
            final StreamInfo info = media.streamInfo;
            final List<PlaylistEntry> entries = playlist.getStreams();
            // URLs already in the queue; candidates whose URL is here are skipped, so no entry is
            // duplicated.
            final Set<String> urls = new HashSet<>(entries.size());
            for (PlaylistEntry entry : entries)
            {
                urls.add(entry.url);
            }

            // The next video wins when it is present and not yet queued. If it is missing or
            // already queued, one unqueued related StreamInfoItem is picked at random through the
            // shuffle.
            final StreamInfoItem nextItem = info.getNextVideo();
            if (nextItem != null && !urls.contains(nextItem.getUrl()))
            {
                autoQueue = PlaylistUtils.createQueue(nextItem);
            }
            else if (info.getRelatedStreams() != null)
            {
                final List<StreamInfoItem> related = new ArrayList<>();
                for (InfoItem item : info.getRelatedStreams())
                {
                    if (item instanceof StreamInfoItem && !urls.contains(item.getUrl()))
                    {
                        related.add((StreamInfoItem) item);
                    }
                }
                Collections.shuffle(related);
                if (!related.isEmpty())
                {
                    autoQueue = PlaylistUtils.createQueue(related.get(0));
                }
            }

            if (autoQueue != null)
			{
				playlist.append(autoQueue.getStreams());
			}
        }

        // Identity comparison: the thumbnail is reloaded only when the window's holder object
        // changes, not on every call.
        if (this.currentMedia != media)
        {
            this.currentMedia = media;
            updateMediaItem(media);
        }
    }

	public boolean isPlaying()
    {
        // Returns false without a player; otherwise the internal state must be 2 or 3 and
        // getPlayWhenReady() true.
        if (exoPlayer == null) return false;
        final int state = exoPlayer.getPlaybackState();
        return (state == Player.STATE_READY || state == Player.STATE_BUFFERING)
        && exoPlayer.getPlayWhenReady();
    }
    /**
     * Toggles playback of the current media.
     */
    public void togglePlayback()
    {
		if (!isPlaying()) {
            // State 128 is set when the player reports state 4. At queue index 0 the current
            // window is passed to seekToDefaultPosition; otherwise the queue jumps back to 0.
            if (playbackState == 128)
            {
                // Start playback if at the end of current media
                if (playlist.getIndex() == 0)
                {
                    if (exoPlayer != null)
                    {
                        exoPlayer.seekToDefaultPosition(exoPlayer.getCurrentWindowIndex());
                    }
                }
                else
                {
                    playlist.setIndex(0);
                }
            }

            // In the ended case this needs a queue, and in every case an initialized player.
            exoPlayer.setPlayWhenReady(true);
        }
		else
		{
            exoPlayer.setPlayWhenReady(false);
        }
    }

	/**
	 * Relative seek within the current window: an offset of -10000 from 65000 ms goes to 55000 ms.
	 * Unlike seekTo, this needs a player.
	 */
	public void seekBy(final long offset)
    {
        this.seekTo(exoPlayer.getCurrentPosition() + offset);
    }

	/**
	 * Returns false without a player, with an empty timeline, or when the current index is outside
	 * the timeline; otherwise it returns the window's own seekable flag.
	 */
	public boolean isSeekable()
    {
        if (exoPlayer == null) return false;
        try
        {
            Timeline timeline = this.exoPlayer
				.getCurrentTimeline();
            if (timeline.isEmpty()) return false;
            return timeline.getWindow(this.exoPlayer
				.getCurrentWindowIndex(),
					   new Timeline.Window()).isSeekable;
        }
        catch (IndexOutOfBoundsException ignored)
        {
            return false;
        }
    }

	public void seekTo(final long position)
    {
        if (exoPlayer != null)
        {
            exoPlayer.seekTo(
				exoPlayer.getCurrentWindowIndex(),
				position);
        }
    }
    /**
     * Returns the repeat mode of the player, 0 when there is no player.
     */
    public int getRepeatMode()
    {
        if (exoPlayer == null) return Player.REPEAT_MODE_OFF;
        return exoPlayer.getRepeatMode();
    }

	public void setRepeatMode(int repeatMode)
    {
        if (exoPlayer != null)
        {
            exoPlayer.setRepeatMode(repeatMode);
        }
    }

	public void addNoisyAction(IntentFilter noisyFilter)
    {
        noisyFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    }

	public PlaybackParameters getPlaybackParameters()
    {
		// Falls back to PlaybackParameters.DEFAULT with no player or no stored parameters, so the three getters
		// below never see null.
		if (exoPlayer == null)
		{
			return PlaybackParameters.DEFAULT;
		} else
		{
			final PlaybackParameters parameters = exoPlayer.getPlaybackParameters();
			return parameters == null ? PlaybackParameters.DEFAULT : parameters;
		}
	}

	/**
	 * Needs an initialized player; speed, pitch and skip-silence replace the current parameters
	 * together.
	 */
	public void setPlaybackParameters(final float speed, final float pitch, final boolean skipSilence)
    {
        final PlaybackParameters parameters = new PlaybackParameters(speed, pitch, skipSilence);
        exoPlayer.setPlaybackParameters(parameters);
    }

	public float getPlaybackSpeed()
    {
        return getPlaybackParameters().speed;
    }

	public boolean isSkipSilenceEnabled()
    {
        return getPlaybackParameters().skipSilence;
    }

	public float getPitch()
    {
        return getPlaybackParameters().pitch;
    }


    /* Player Listeners */

    @Override
    public void onTimelineChanged(
		final Timeline timeline,
		final Object manifest,
		final int reason)
    {
        updateCurrentItem();
    }

    @Override
    public void onTracksChanged(
		final TrackGroupArray trackGroups,
		final TrackSelectionArray trackSelections)
    {
        updateCurrentItem();
    }

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int state)
	{

		// Once setState(127) has routed to onError, player state reports are ignored until other
		// code changes playbackState.
		if (this.playbackState == 127) return;

		switch (state)
		{

			case Player.STATE_READY:
				updateCurrentItem();
				// Seek to the start position of the stream, on the first ready state only: a pause, seek
				// or rebuffer reaches ready again and keeps its position
				if (!this.hasPrepared && playlist != null && exoPlayer != null && currentMedia != null && playlist.getItem() != null)
				{
					// Multiplied by 1000 for seekTo, which takes milliseconds: a start position of
					// 90 becomes a seek to 90000, while 0 leaves playback at the beginning.
					final long startPosition = currentMedia.streamInfo.getStartPosition() * 1000L;
					if (startPosition > 0L)
					{
						seekTo(startPosition);
					}
				}
				this.hasPrepared = true;
				setPlayingState(playWhenReady);
				break;
			case Player.STATE_BUFFERING:
				// Buffering before the first ready state is not reported, so onBuffering covers
				// only rebuffering.
				if (this.hasPrepared)
				{
					setState(125);
				}
				break;
			case Player.STATE_ENDED:
				// Clearing the flag lets the start position apply again when the media is
				// replayed.
				this.setState(128);
				this.hasPrepared = false;
				break;
			case Player.STATE_IDLE:
				this.hasPrepared = false;
				break;
		}
	}

	/**
	 * Stores the code before calling the hook, so the hook and later checks already see it;
	 * unknown codes are stored without calling any hook.
	 */
	public void setState(final int state)
    {
        playbackState = state;
        switch (state)
        {
            case 124:
                onPlaying();
                break;
            case 125:
                onBuffering();
                break;
            case 123:
                onLoading();
                break;
            case 126:
                onPaused();
                break;
			case 127:
                onError();
                break;
            case 128:
                onEnded();
                break;
			default:
                break;
        }
    }
    /**
     * A ready state with playWhenReady becomes 124 (onPlaying), and one without it becomes 126
     * (onPaused).
     */
    public void setPlayingState(final boolean playWhenReady)
    {
        if (playWhenReady)
        {
            setState(124);
        }
		else
		{
            setState(126);
        }
    }

	public abstract void onReady();

	public void onPlaying()
    {
        if (!this.isTimerActive()) this.startProgressUpdates();
    }

	public void onLoading()
    {
        if (!this.isTimerActive()) this.startProgressUpdates();
    }

	public abstract void onError();

	/**
	 * Advances the queue by one unless the ended item was the last: at index 2 of 3 the index
	 * stays. This needs a queue. The timer stops in either case.
	 */
	public void onEnded()
    {
        if (playlist.getIndex() < playlist.size() - 1)
        {
            playlist.offsetIndex(1);
        }

        if (this.isTimerActive()) stopProgressUpdates();
    }

	public abstract void onPaused();

	public abstract void onBuffering();

    /** Checks whether a progress update subscription is set. */
    public boolean isTimerActive()
    {
        final Disposable current = progressDisposable.get();
        return current != null;
    }

    /**
     * Passing this as the listener delivers the loaded image to the ImageLoadingListener
     * callbacks; a null or empty URL skips loading.
     */
    public void updateMediaItem(@NonNull final MediaItemHolder currentMedia)
    {
        final String thumbnailUrl = currentMedia.streamInfo.getThumbnailUrl();
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty())
        {
            ImageLoader.getInstance().loadImage(thumbnailUrl, this);
        }
    }

    public void stopProgressUpdates()
    {
        progressDisposable.set(null);
    }

	/**
	 * Keeps the queue index equal to ExoPlayer's window index. Period transitions sync unless
	 * repeat-one replays the same window; seeks, seek adjustments and internal jumps sync; other
	 * reasons leave the index alone. For example, repeat-one replaying window 2 changes nothing,
	 * while a seek to window 4 from index 2 calls setIndex(4).
	 */
	@Override
	public void onPositionDiscontinuity(final int reason)
    {
        if (playlist == null) return;

        int newIndex = exoPlayer.getCurrentWindowIndex();

        final boolean indexChanged;
        if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION)
        {
            indexChanged = getRepeatMode() != Player.REPEAT_MODE_ONE || newIndex != playlist.getIndex();
        }
        else
        {
            indexChanged = reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT
                || reason == Player.DISCONTINUITY_REASON_INTERNAL;
        }

        if (indexChanged && playlist.getIndex() != newIndex)
        {
            playlist.setIndex(newIndex);
        }
        updateCurrentItem();
    }

	@Override
	public void onPlaybackParametersChanged(final PlaybackParameters parameters)
	{
	}

	@Override
	public void onRepeatModeChanged(final int repeatMode)
	{
	}

	public abstract void onFatalError();

	/** Cancels a pending retry and schedules a new one for the current queue. */
    public void scheduleRetry()
    {
        if (retryTask != null) retryTask.cancel();
        // Without a queue the old retry is cancelled and nothing replaces it, so retryTask keeps
        // pointing at the cancelled task.
        if (playlist != null) retryTask = new RetryTask(this, playlist);
    }

    @Override
    public void onSeekProcessed()
    {
    }

}
