package briroro;

import java.io.Serializable;

/**
 * A VAST static resource: an image or script URL and its type.
 */
public final class StaticResource implements Serializable {
    public String creativeType;
    public String content;
}
