package briroro;

import java.util.Arrays;
import java.util.List;

/**
 * The media types the video player plays.
 */
public final class MediaTypes {
    public static final List<String> supportedTypes = Arrays.asList("video/mp4", "video/3gpp", "video/webm");
}
