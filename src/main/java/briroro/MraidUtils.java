/*
 * Random UUID strings for ids, and quoting so that any text matches literally inside a regular
 * expression.
 */
package briroro;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Ids and regex quoting.
 */
public final class MraidUtils {

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String escapeRegex(String text) {
        return Pattern.quote(text);
    }
}
