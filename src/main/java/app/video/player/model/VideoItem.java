package app.video.player.model;

import java.io.File;

/**
 * One video: a MediaStore row, a file picked by path, or a stream URL. Two items are equal when
 * their paths are.
 */
public class VideoItem {
    public String id;
    public String title;
    public String folderName;
    public String path;
    public long duration;
    public double size;

    public VideoItem(String id, String title, String album, String path, long duration, double size) {
        this.id = id;
        this.title = title;
        this.folderName = album;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    public VideoItem(File file) {
        this("0", file.getName(), file.getParentFile() == null ? "" : file.getParentFile().getName(),
                file.getPath(), 0L, file.length());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoItem && path != null && path.equals(((VideoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
