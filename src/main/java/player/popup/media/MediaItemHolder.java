package player.popup.media;

import org.schabi.newpipe.extractor.stream.StreamInfo;

/** The tag of one item in the player's timeline: the stream it plays. */
public class MediaItemHolder {
    public final StreamInfo streamInfo;

    public MediaItemHolder(final StreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }
}
