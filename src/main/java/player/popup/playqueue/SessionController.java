/*
 * Owns one MediaSessionCompat, made in the constructor from the given context and tag; release
 * passes the call straight on to that session.
 */
package player.popup.playqueue;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

/** The player's media session. */
public class SessionController {
    public final MediaSessionCompat mediaSession;

    public SessionController(final Context context, final String tag) {
        this.mediaSession = new MediaSessionCompat(context, tag);
    }

    public void release() {
        mediaSession.release();
    }
}
