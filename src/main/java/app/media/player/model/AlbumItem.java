package app.media.player.model;

/**
 * One folder of videos: its name, how many videos it shows, their total size in bytes, the folder's
 * path and the path of a video used as its thumbnail.
 */
public class AlbumItem {
    public String name;
    public int videoCount;
    public long size;
    public String path;
    public String coverPath;

    public AlbumItem(String name, int videoCount, long size, String path, String coverPath) {
        this.name = name;
        this.videoCount = videoCount;
        this.size = size;
        this.path = path;
        this.coverPath = coverPath;
    }
}
