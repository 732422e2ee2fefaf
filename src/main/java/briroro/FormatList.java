/*
 * Wraps a list of FormatSize entries under the key "format".
 */
package briroro;

import java.util.ArrayList;
import java.util.List;

public final class FormatList {

    @JsonKey(name = "format")
    public List<FormatSize> formats;

    /**
     * The no-arg form starts with an empty, mutable list.
     */
    public FormatList() {
        formats = new ArrayList<FormatSize>();
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up
     * here; a null stays null.
     */
    public FormatList(List<FormatSize> formatSizes) {
        formats = formatSizes;
    }
}
