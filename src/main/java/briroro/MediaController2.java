/*
 * Holds the widgets of a video player's control overlay and turns taps into calls on a listener.
 * The play, sound, expand and replay click listeners forward to the listener. The update and
 * visibility methods let the player drive the countdown, the progress disc, the icons and the end
 * card. The widget fields are public and assigned from outside, and the class only reads them, so
 * they must be set before any method or click listener touches them. Icons are decoded from files
 * whose paths the asset resolver maps from a key.
 */
package briroro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Media controller for video views.
 */

public final class MediaController2 {

    public ImageView reloadIcon;
    public ImageView expandIcon;
    public CircularProgressView progressView;
    public TextView countdownText;
    public ImageView soundIcon;
    public ImageView centerButton;
    public ProgressBar loadingBar;
    public ControllerListener listener;
    public ImageView endCardView;
    public Context context;
    public String mediaTag;
    public View controllerView;
    /**
     * Picks both the expand icon shown and which listener call a tap on that icon makes.
     */
    public boolean expanded = false;
    public int displayMode = ControllerMode.FIRST;
    public RelativeLayout controllerLayout;

    public MediaController2(Context context) {
        this.context = context;
    }

    public final View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onResume();
            }
        }
    };

    public final View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The mute state is read from the listener before it is told to switch, and the
                // icon is set to the state the tap leads to.
                if (listener.isMuted()) {
                    setIconFromAsset(soundIcon, "__mnet_ic_sound");
                    listener.onUnmute();
                } else {
                    setIconFromAsset(soundIcon, "__mnet_ic_mute");
                    listener.onMute();
                }


            } else {
                DebugLog.logDebug("##MNetMediaController", "mVideoListener == null");
            }

        }
    };

    public final View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (listener == null) {
                return;
            }

            // The flag is not changed here; toggleExpand or setExpanded must be called to update
            // it and the icon.
            if (expanded) {
                listener.onCollapse();
            } else {
                listener.onEnterFullScreen();
            }

        }
    };

    public final View.OnClickListener replayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onRestart();
            endCardView.setVisibility(View.INVISIBLE);
            setControllerVisibility(View.VISIBLE);
        }
    };

    /**
     * Decodes the file synchronously on the calling thread. If decoding fails, BitmapFactory
     * returns null and the image is cleared.
     */
    public static void setIconFromAsset(ImageView imageView, String key) {
        String resolvedPath = AssetResolver.getInstance().resolvePath(key);
        Bitmap decodedBitmap = BitmapFactory.decodeFile(resolvedPath);
        imageView.setImageBitmap(decodedBitmap);
    }

    public void toggleExpand() {
        expanded = !expanded;
        if (expanded) {
            setIconFromAsset(expandIcon, "__mnet_ic_collapse");
        } else {
            setIconFromAsset(expandIcon, "__mnet_ic_xpand");
        }
    }

    public void setEndCardVisibility(int value) {
        endCardView.setVisibility(value);
    }

    /**
     * The countdown shows whole units remaining, with each time divided by 1000 separately before
     * subtracting. For maxTime 30000 and currTime 12500, progress is about 0.417, the text stays
     * white and shows 30 - 12 = 18.
     */
    public void updateProgress(int maxTime, int currTime) {
        double progress;

        // When both values are -1, the countdown and disc are hidden and nothing else is updated.
        if (maxTime == -1 && currTime == -1) {

            // live stream
            countdownText.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            return;
        } else if (currTime <= 0) {
            countdownText.setText("0");
            return;
        } else {
            countdownText.setVisibility(View.VISIBLE);
        }

        progress = (double) currTime / (double) maxTime;
        progressView.setProgress(progress);
        progressView.setVisibility(View.VISIBLE);
        setLoadingVisibility(View.INVISIBLE);
        // Above the half-way point the text turns black; at exactly 0.5 it stays white.
        if (progress > 0.5) {
            countdownText.setTextColor(Color.BLACK);
        } else {
            countdownText.setTextColor(Color.WHITE);
        }
        int time = (int) (maxTime / 1000 - currTime / 1000);
        countdownText.setText(String.valueOf(time));
    }

    public void setExpandIconVisibility(boolean flag) {
        if (flag) {
            expandIcon.setVisibility(View.VISIBLE);
        } else {
            expandIcon.setVisibility(View.GONE);
        }
    }

    public void setControllerVisibility(int visibility) {
        DebugLog.logDebug("##MNetMediaController", "setting controller visibility");
        controllerView.setVisibility(visibility);
    }

    public void setExpanded(boolean value) {
        expanded = value;
        if (expanded) {
            setIconFromAsset(expandIcon, "__mnet_ic_collapse");
        } else {
            setIconFromAsset(expandIcon, "__mnet_ic_xpand");
        }
    }

    public void setLoadingVisibility(int visibility) {
        loadingBar.setVisibility(visibility);
    }

    public void setCenterVisibility(int visibility) {
        centerButton.setVisibility(visibility);
    }

    public void setReloadVisibility(int visibility) {
        DebugLog.logDebug("##MNetMediaController", "setting reload visibility " + visibility);
        reloadIcon.setVisibility(visibility);
    }

    /**
     * Plain int constants stand in for the display mode; displayMode starts at FIRST.
     */
    public static final class ControllerMode {

        private ControllerMode() {
        }

        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int[] VALUES = {FIRST, SECOND};
    }

    public static final class ControllerHolder {
        public MediaController2 controller;

        public ControllerHolder(@NonNull Context context) {
            controller = new MediaController2(context);
        }
    }
}
