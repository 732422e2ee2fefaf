package briroro;

import java.util.ArrayList;
import java.util.List;

/**
 * The bid values a video ad's logging templates are filled with.
 */
public final class VideoMacro {
    public String adSize;
    public String winPrice;
    public String bidderId;
    public List<String> trackingUrls = new ArrayList<>();
}
