package briroro;

import java.util.List;

/**
 * The custom tracking events of a VAST extension.
 */
public final class CustomTracking {
    public List<TrackingEvent> events;
}
