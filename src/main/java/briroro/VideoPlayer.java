/*
 * Runs a video player inside a host activity through the ActivityCallbacks calls. onCreate reads
 * the "video_url" intent extra, centres a VideoView and a buffering ProgressBar on a black
 * RelativeLayout, starts playback and locks the activity to landscape. When the media is prepared,
 * playback starts and the progress bar is hidden; when the video completes, the activity finishes.
 * Only onCreate and onBackPressed do any work, and onBackPressed relies on the activity reference
 * that onCreate stores.
 */
package briroro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

public final class VideoPlayer implements ActivityCallbacks {

    public String videoUrl;
    public ProgressBar progressBar;
    /**
     * Weak, so this player does not keep the activity alive; it is null until onCreate runs.
     */
    public WeakReference<Activity> activityRef;

    @Override
    public final void onCreate(final Activity activity) {
        // hold a weak activity reference
        activityRef = new WeakReference<>(activity);

        //retrieve the video url
        videoUrl = activity.getIntent().getStringExtra("video_url");

        // create a relative layout
        RelativeLayout rootView = new RelativeLayout(activity);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        rootView.setBackgroundColor(Color.BLACK);

        // progress bar for video buffering
        progressBar = new ProgressBar(activity.getApplicationContext());

        // create a new instance of a video view
        final VideoView videoView = new VideoView(activity.getApplicationContext());
        // Finishing on completion closes the player with no user action.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                activity.finish();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the media is prepared, and the spinner goes away at
                // the same moment.
                mp.start();
                progressBar.setVisibility(View.GONE);
            }
        });

        // to ensure no click events are triggered when the video is being played
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch before the VideoView's own touch handling
                // sees it.
                return true;
            }
        });

        MediaController mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        // The intent must carry a video_url extra, since Uri.parse throws on null.
        Uri uri = Uri.parse(videoUrl);

        // attach the media controller and the video source, then start playback
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        // Before preparation, VideoView.start only records that playback should begin; the
        // prepared listener above starts it.
        videoView.start();

        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoLayoutParams);
        rootView.addView(videoView);

        // do the same for the progress bar
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both children are centred; the progress bar is added after the video, so it draws on top
        // of it.
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLayoutParams);
        rootView.addView(progressBar);

        // show the player in landscape
        activity.setContentView(rootView);
        // The player always shows in landscape, whatever orientation the host activity had.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public final void onDestroy() {
        // do nothing
    }

    @Override
    public final void onBackPressed() {
        // The weak reference may already be cleared, in which case the back press is ignored.
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public final void onStart() {
        // do nothing
    }

    @Override
    public final void onResume() {
        // do nothing
    }

    @Override
    public final void onPause() {
        // do nothing
    }
}
