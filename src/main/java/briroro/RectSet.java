package briroro;

import android.graphics.Rect;

/**
 * Class for keeping the rectangles for the various dimension
 */
public final class RectSet {

    /**
     * All four rectangles start out empty rather than null.
     */
    public Rect frame = new Rect();
    public Rect bounds = new Rect();
    public Rect displayFrame = new Rect();
    public Rect clipRect = new Rect();

    public RectSet() {

    }
}
