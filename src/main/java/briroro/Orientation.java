/*
 * Maps MRAID orientation strings to Android ActivityInfo screen-orientation constants, which are
 * kept in value.
 */
package briroro;

import android.content.pm.ActivityInfo;

public enum Orientation {

    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    public final int value;

    Orientation(int value) {
        this.value = value;
    }

    public static Orientation fromString(String orientation) {
        // Matching is exact and case-sensitive: "Portrait" throws IllegalArgumentException, a null
        // argument throws NullPointerException, and "none" maps to UNSPECIFIED.
        switch (orientation) {
            case "portrait":
                return PORTRAIT;
            case "landscape":
                return LANDSCAPE;
            case "none":
                return UNSPECIFIED;
            default:
                // probably not an orientation value
                throw new IllegalArgumentException("invalid orientation value!");
        }
    }
}
