package briroro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The tracking events of a VAST element.
 */
public final class TrackingEvents implements Serializable {
    public List<TrackingEvent> events = new ArrayList<>();
}
