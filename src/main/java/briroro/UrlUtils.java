/*
 * Tells whether a string starts with an http or https scheme; null does not.
 */
package briroro;

/**
 * URL checks.
 */
public final class UrlUtils {

    public static boolean containsHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
