package player.popup.playback;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/** The player's track selector (BasePlayer hands it over where ExoPlayer takes one): adaptive selection. */
public class CustomTrackSelector extends DefaultTrackSelector {
    public CustomTrackSelector(final AdaptiveTrackSelection.Factory factory) {
        super(factory);
    }
}
