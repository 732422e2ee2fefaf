package briroro;

/**
 * How much of an ad view is on screen, and for how long.
 */
public final class VisibilityEvent {
    public boolean attached;
    public boolean visible;
    public long visibleTime;
    public int visiblePercent;
}
