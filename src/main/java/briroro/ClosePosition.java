/*
 * Maps MRAID close position strings to Android Gravity flags used to place a close button.
 */
package briroro;

import android.text.TextUtils;
import android.view.Gravity;

/**
 * Position values for placing the close button in MRAID.
 */
public enum ClosePosition {
    TOP_LEFT(Gravity.LEFT | Gravity.TOP),
    TOP_CENTER(Gravity.CENTER_HORIZONTAL | Gravity.TOP),
    TOP_RIGHT(Gravity.RIGHT | Gravity.TOP),
    CENTER(Gravity.CENTER),
    BOTTOM_LEFT(Gravity.LEFT | Gravity.BOTTOM),
    BOTTOM_CENTER(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM),
    BOTTOM_RIGHT(Gravity.RIGHT | Gravity.BOTTOM);

    /**
     * Gravity bits combined with OR, for example TOP_RIGHT is RIGHT | TOP, ready to use as a
     * layout gravity.
     */
    public final int gravity;

    ClosePosition(int gravity) {
        this.gravity = gravity;
    }

    // Note: an empty value defaults to TOP_RIGHT, an unknown value is rejected
    public static ClosePosition fromString(String value) {
        if (TextUtils.isEmpty(value)) {
            return TOP_RIGHT;
        }

        // Matching is exact and case-sensitive. "bottom-center" gives BOTTOM_CENTER, while
        // "Top-Right" or "top_right" throws.
        switch (value) {
            case "top-right":
                return TOP_RIGHT;

            case "top-left":
                return TOP_LEFT;

            case "top-center":
                return TOP_CENTER;

            case "center":
                return CENTER;

            case "bottom-left":
                return BOTTOM_LEFT;

            case "bottom-center":
                return BOTTOM_CENTER;

            case "bottom-right":
                return BOTTOM_RIGHT;

            default:
                throw new IllegalArgumentException("Invalid close position: " + value);
        }
    }
}
