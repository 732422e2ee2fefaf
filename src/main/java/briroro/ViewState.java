package briroro;

/**
 * The state of an ad view: attached, shown, its size in px, and whether its layout wraps its
 * content's height and width.
 */
public final class ViewState {

    public boolean attached;
    public boolean shown;
    public int width;
    public int height;
    public boolean wrapHeight;
    public boolean wrapWidth;

    /**
     * Two booleans, two ints, then two booleans: swapping arguments of the same type still
     * compiles but silently changes meaning. create is only a static alias for this constructor.
     */
    public ViewState(boolean attached, boolean shown, int width, int height,
                          boolean wrapHeight, boolean wrapWidth) {
        this.attached = attached;
        this.shown = shown;
        this.width = width;
        this.height = height;
        this.wrapHeight = wrapHeight;
        this.wrapWidth = wrapWidth;
    }

    public static ViewState create(boolean attached, boolean shown, int width,
                                            int height, boolean wrapHeight, boolean wrapWidth) {
        return new ViewState(attached, shown, width, height, wrapHeight, wrapWidth);
    }
}
