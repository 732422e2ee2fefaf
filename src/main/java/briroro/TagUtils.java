package briroro;

/**
 * Tags that name an ad view by creative and kind.
 */
public final class TagUtils {

    public static String buildTag(String creativeId, String kind) {
        return kind + ":" + creativeId;
    }
}
