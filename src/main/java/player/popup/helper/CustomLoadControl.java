package player.popup.helper;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * The player's load control (BasePlayer hands it over where ExoPlayer takes one): ExoPlayer's default
 * buffering.
 */
public class CustomLoadControl extends DefaultLoadControl {
    public final Context context;

    public CustomLoadControl(final Context context) {
        super();
        this.context = context;
    }
}
