package player.popup.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.SeekParameters;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.util.Collections;

import player.popup.playqueue.PlayQueue;
import player.popup.playqueue.PlaylistEntry;

/** The player's settings and queue making. */
public class PlaylistUtils {
    /** Default shared preference: queue a next or related stream when the last item plays. */
    public static final String AUTO_QUEUE_KEY = "auto_queue";

    public static SeekParameters getSeekParameters(final Context context) {
        return SeekParameters.DEFAULT;
    }

    public static boolean isAutoQueueEnabled(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTO_QUEUE_KEY, false);
    }

    public static PlayQueue createQueue(final StreamInfoItem item) {
        return new PlayQueue(Collections.singletonList(new PlaylistEntry(item.getUrl(), item.getName())), 0);
    }
}
