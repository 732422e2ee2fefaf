/*
 * A started service that takes a PlayQueue from ObjectCache by the key in its Intent, shows a
 * small overlay window and a foreground notification, and plays the queue with ExoPlayer through
 * PopupPlayer. Each later start with a valid key releases and re-creates the player and opens the
 * new queue in the same overlay. PopupPlayer subscribes to the queue's events, prepares all
 * entries as one concatenated source, and mirrors title, progress and play state into the overlay
 * and notification. Closing fades the overlay and leaves removal to PopupCloseListener; onDestroy
 * destroys the player.
 */
package video.hdvideoplayer.hdmxplayer.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.schabi.newpipe.extractor.stream.StreamInfo;

import app.cache.ObjectCache;
import player.popup.AudioContextWrapper;
import player.popup.BasePlayer;
import player.popup.NotificationCoverTarget;
import player.popup.PlayerBinder;
import player.popup.PopupCloseListener;
import player.popup.media.MediaItemHolder;
import player.popup.playqueue.PlayQueue;
import player.popup.playqueue.PlaylistEntry;
import player.popup.playqueue.events.PlayQueueEvent;
import video.hdvideoplayer.hdmxplayer.R;

/**
 * The floating popup player: a foreground service that shows the video in an overlay window above other
 * apps, with its notification, and plays the queue that its Intent names in ObjectCache.
 */
public class PopupVideoPlayer extends Service {
    /** Intent extra: the ObjectCache key of the PlayQueue to play. */
    public static final String EXTRA_QUEUE_KEY = "queue_key";
    /**
     * One ID serves startForeground and the later notify calls, so each update replaces the same
     * ongoing notification.
     */
    public static final int NOTIFICATION_ID = 40028922;

    public WindowManager windowManager;
    public View overlayView;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public RemoteViews notificationRemoteViews;
    /**
     * Made once in onCreate and reused across starts; onStartCommand releases and re-initialises
     * it for each queue.
     */
    public PopupPlayer player;

    /** How the popup answers its player's failures. */
    public interface ErrorHandler {
        /**
         * PopupPlayer takes these as no-ops.
         */
        void onError();

        /**
         * PopupPlayer closes the popup on these.
         */
        void onFatalError();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // ImageLoader is one shared instance that must be initialised before use; it is set up
        // here only if nothing has done so yet, with default settings.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        player = new PopupPlayer(new AudioContextWrapper(this));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null Intent or a missing extra leaves no key and so no queue.
        final String key = intent == null ? null : intent.getStringExtra(EXTRA_QUEUE_KEY);
        final PlayQueue queue = key == null ? null : ObjectCache.getInstance().get(key, PlayQueue.class);
        // A key absent from ObjectCache stops the service only when no popup is showing; a popup
        // already playing keeps on.
        if (queue == null) {
            if (overlayView == null) stopSelf();
            return START_NOT_STICKY;
        }
        // Overlay and notification are built once per service life; startForeground answers the
        // startForegroundService call that started the service.
        if (overlayView == null) {
            createOverlay();
            startForeground(NOTIFICATION_ID, createNotification());
        }
        // The old playback is released before the new queue opens; initPlayer needs overlayView to
        // exist, since it attaches the overlay's SurfaceView.
        player.release();
        player.initPlayer(true);
        player.open(queue);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Bound clients get a PlayerBinder around this same player.
        return new PlayerBinder(player);
    }

    @Override
    public void onDestroy() {
        player.destroy();
        super.onDestroy();
    }

    public void createOverlay() {
        overlayView = LayoutInflater.from(this).inflate(R.layout.popup_player, null);
        // Size is given in dp, 240x135, a 16:9 frame: at density 2.0 the window is 480x270 pixels.
        final float density = getResources().getDisplayMetrics().density;
        // From Android 8.0 an app's overlay must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app below while the popup still gets touches;
        // TRANSLUCENT lets the fade show what lies behind.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) (240 * density),
            (int) (135 * density), type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With no x or y set the window sits in the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        // addView needs the overlay permission, which VideoPlayActivity checks before starting
        // this service.
        windowManager.addView(overlayView, params);
        overlayView.findViewById(R.id.popupPlayPause).setOnClickListener(view -> player.togglePlayback());
        overlayView.findViewById(R.id.popupClose).setOnClickListener(view -> closePopup());
    }

    public Notification createNotification() {
        // The RemoteViews and builder are kept in fields so updateMediaItem can change the title
        // and post the notification again.
        notificationRemoteViews = new RemoteViews(getPackageName(), R.layout.popup_notification);
        // The channel id comes from a string resource; from Android 8.0 the channel must exist for
        // the notification to show.
        notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setOngoing(true)
            .setContent(notificationRemoteViews);
        return notificationBuilder.build();
    }

    /** Fades the overlay out; PopupCloseListener then removes it and stops the service. */
    public void closePopup() {
        // The view stays attached during the 200 ms fade; only when it ends does
        // PopupCloseListener act.
        overlayView.animate().alpha(0f).setDuration(200).setListener(new PopupCloseListener(this));
    }

    /** The popup's player: plays the queue into the overlay and keeps the overlay and notification current. */
    public class PopupPlayer extends BasePlayer implements ErrorHandler, Subscriber<PlayQueueEvent> {
        public PopupPlayer(final Context context) {
            super(context);
        }

        @Override
        public void initPlayer(final boolean playOnReady) {
            super.initPlayer(playOnReady);
            // Runs after super.initPlayer, which provides exoPlayer; video goes to the overlay's
            // SurfaceView, so createOverlay must already have run.
            exoPlayer.setVideoSurfaceView((SurfaceView) overlayView.findViewById(R.id.popupSurface));
        }

        public void open(final PlayQueue queue) {
            // The queue becomes playlist, which prepareQueue and onNext read.
            playlist = queue;
            // init must come before subscribe: it creates eventStream, which is transient and so
            // null in a queue taken from the cache.
            queue.init();
            // Subscribing calls onSubscribe, which keeps the subscription on the queue and
            // requests every event.
            queue.eventStream.subscribe(this);
            prepareQueue();
        }

        /** Prepares every item of the queue and starts at its index, from that item's recovery position. */
        public void prepareQueue() {
            // One source per entry in queue order, so window i of the concatenated timeline is
            // entry i.
            final MediaSource[] sources = new MediaSource[playlist.size()];
            for (int i = 0; i < sources.length; i++) {
                final PlaylistEntry entry = playlist.getStreams().get(i);
                final StreamInfo info = new StreamInfo(entry.url, entry.title);
                // Universal Image Loader takes a frame of a local video as its thumbnail.
                if (!entry.url.startsWith("http")) info.setThumbnailUrl(entry.url);
                sources[i] = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .setTag(new MediaItemHolder(info)).createMediaSource(Uri.parse(entry.url));
            }
            // stop(true) drops the previous source and position, so the seek below applies to the
            // new source.
            exoPlayer.stop(true);
            // Seeking before prepare sets the start: index 2 with recoveryPosition 65000 starts
            // the third video at 1:05. getItem returns null for an index outside the queue, so the
            // index must lie within it.
            exoPlayer.seekTo(playlist.getIndex(), playlist.getItem().recoveryPosition);
            exoPlayer.prepare(new ConcatenatingMediaSource(sources));
        }

        @Override
        public void onSubscribe(final Subscription subscription) {
            playlist.subscription = subscription;
            // Long.MAX_VALUE asks for unbounded delivery, so demand never holds events back; with
            // the BUFFER strategy none are dropped.
            subscription.request(Long.MAX_VALUE);
        }

        /** Follows the queue: prepares it again when idle or grown, else moves to its selected item. */
        @Override
        public void onNext(final PlayQueueEvent event) {
            // Idle, or a timeline whose window count differs from the queue, as after append or an
            // item removed by error, needs a full prepare: 3 windows and a queue grown to 5
            // prepares again from the queue's index.
            if (exoPlayer.getPlaybackState() == Player.STATE_IDLE
                || exoPlayer.getCurrentTimeline().getWindowCount() != playlist.size()) {
                prepareQueue();
            } else if (exoPlayer.getCurrentWindowIndex() != event.index) {
                // Same items: the player moves only when on another window, and starts that window
                // at its default position, without its recoveryPosition.
                exoPlayer.seekToDefaultPosition(event.index);
            }
        }

        @Override
        public void onError(final Throwable error) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void updateMediaItem(final MediaItemHolder currentMedia) {
            super.updateMediaItem(currentMedia);
            // The same title goes to the overlay and, through notify with the same ID, to the
            // notification's text.
            final String title = currentMedia.streamInfo.getName();
            ((TextView) overlayView.findViewById(R.id.popupTitle)).setText(title);
            notificationRemoteViews.setTextViewText(R.id.notificationTitle, title);
            // notificationBuilder and notificationRemoteViews come from createNotification, which
            // onStartCommand runs before any queue opens.
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }

        @Override
        public void onUpdateProgress(final int progress, final int duration, final int bufferPercent) {
            // The duration is the bar's maximum, so progress and buffer are in the same unit as
            // duration.
            final ProgressBar bar = overlayView.findViewById(R.id.popupProgress);
            bar.setMax(duration);
            bar.setProgress(progress);
            // The buffer percentage becomes a position: duration 200000 at 40 percent gives 80000;
            // the long cast keeps duration times 100 from overflowing int, e.g. 30000000 times
            // 100.
            bar.setSecondaryProgress((int) ((long) duration * bufferPercent / 100));
        }

        /**
         * true shows the play icon, for paused or ended; false the pause icon.
         */
        public void showPlayButton(final boolean play) {
            ((ImageButton) overlayView.findViewById(R.id.popupPlayPause)).setImageResource(
                play ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        }

        @Override
        public void onPlaying() {
            super.onPlaying();
            showPlayButton(false);
        }

        @Override
        public void onPaused() {
            showPlayButton(true);
        }

        @Override
        public void onEnded() {
            super.onEnded();
            showPlayButton(true);
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onBuffering() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onFatalError() {
            // A fatal error removes the popup by the same fade as the close button.
            closePopup();
        }

        @Override
        public void onLoadingStarted(final String imageUri, final View view) {
        }

        @Override
        public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
        }

        /** The thumbnail becomes the notification's cover. */
        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
            // A new NotificationCoverTarget is made for each loaded image, with null as its second
            // argument.
            new NotificationCoverTarget(PopupVideoPlayer.this).onResourceReady(loadedImage, null);
        }

        @Override
        public void onLoadingCancelled(final String imageUri, final View view) {
        }
    }
}
