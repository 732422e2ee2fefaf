package player.popup.playqueue;

import java.io.Serializable;

/** One item of the play queue: its url, its title, and where to go on when it is prepared again. */
public class PlaylistEntry implements Serializable {
    public final String url;
    public final String title;
    /** In milliseconds; 0 plays from the start. */
    public long recoveryPosition;

    public PlaylistEntry(final String url, final String title) {
        this.url = url;
        this.title = title;
    }
}
