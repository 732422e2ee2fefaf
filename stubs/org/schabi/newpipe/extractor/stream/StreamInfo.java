// Stand-in for the NewPipe extractor's org.schabi.newpipe.extractor.stream.StreamInfo (not served): what the
// popup player reads of a stream (url, name, thumbnail, start position, next and related streams).
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

import java.io.Serializable;
import java.util.List;

public class StreamInfo implements Serializable {
    private final String url;
    private final String name;
    private String thumbnailUrl;
    private long startPosition;
    private StreamInfoItem nextVideo;
    private List<InfoItem> relatedStreams;

    public StreamInfo(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** In seconds. */
    public long getStartPosition() {
        return startPosition;
    }

    public StreamInfoItem getNextVideo() {
        return nextVideo;
    }

    public List<InfoItem> getRelatedStreams() {
        return relatedStreams;
    }
}
