package briroro;

import java.io.Serializable;

/**
 * A VAST HTML resource.
 */
public final class HtmlResource implements Serializable {
    public boolean xmlEncoded;
    public String content;
}
