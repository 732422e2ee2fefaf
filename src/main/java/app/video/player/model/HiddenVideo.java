package app.video.player.model;

import com.orm.SugarRecord;

/**
 * A video the user has hidden, by its MediaStore id (column videoid).
 */
public class HiddenVideo extends SugarRecord {
    public String videoid;

    public HiddenVideo() {
    }

    public HiddenVideo(String videoid) {
        this.videoid = videoid;
    }
}
