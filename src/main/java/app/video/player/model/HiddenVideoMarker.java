package app.video.player.model;

import com.orm.SugarRecord;

/**
 * A video the library has seen and shows, by its MediaStore id (column videoid). Hiding deletes
 * the marker, unhiding saves it again.
 */
public class HiddenVideoMarker extends SugarRecord {
    public String videoid;

    public HiddenVideoMarker() {
    }

    public HiddenVideoMarker(String videoid) {
        this.videoid = videoid;
    }
}
