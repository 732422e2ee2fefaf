/*
 * A plain serializable record of the attributes of the media file chosen for playback; it holds
 * values and has no behaviour.
 */
package briroro;

import java.io.Serializable;

/**
 * The media file VastParser picked to play.
 */
public final class MediaFile implements Serializable {
    public String url;
    public String id;
    public String delivery;
    public String type;
    public int bitrate;
    public int maxBitrate;
    public int minBitrate;
    public int width;
    public int height;
    public boolean scalable;
    public String apiFramework;
    public String codec;
    public boolean maintainAspectRatio;
}
