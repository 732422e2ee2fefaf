package briroro;

/**
 * The categories AdTracker times outside an ad cycle.
 */
public enum TrackingConstants {
    PERFORMANCE("performance");

    public final String category;

    TrackingConstants(String category) {
        this.category = category;
    }
}
