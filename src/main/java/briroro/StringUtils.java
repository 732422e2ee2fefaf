/*
 * Treats null and "" alike; whitespace such as " " counts as not empty.
 */
package briroro;

/**
 * Text checks.
 */
public final class StringUtils {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
