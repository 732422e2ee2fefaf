/*
 * Measures how long named parts of an ad cycle take. startTimer stamps the current time per cycle
 * and part, stopTimer turns a matching stamp into a duration, and report sends all durations of a
 * cycle as one analytics event and drops that cycle's state. The two static maps are guarded by
 * the class lock; a stop without a start, or a null cycle id, records nothing.
 */
package briroro;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times the parts of each ad cycle (keyed by its id) and reports the durations as an event.
 */
public final class AdTracker {

    public static final Map<String, Map<String, Long>> starts = new HashMap<>();
    public static final Map<String, Map<String, Long>> durations = new HashMap<>();

    public static synchronized void startTimer(String cycleId, String part) {
        if (cycleId == null) {
            return;
        }
        if (!starts.containsKey(cycleId)) {
            starts.put(cycleId, new HashMap<String, Long>());
        }
        starts.get(cycleId).put(part, System.currentTimeMillis());
    }

    public static synchronized void stopTimer(String cycleId, String part) {
        Map<String, Long> started = cycleId != null ? starts.get(cycleId) : null;
        // remove lets each start count once; a second stopTimer for the same part finds null and
        // returns.
        Long start = started != null ? started.remove(part) : null;
        if (start == null) {
            return;
        }
        if (!durations.containsKey(cycleId)) {
            durations.put(cycleId, new LinkedHashMap<String, Long>());
        }
        // A start at 1000 ms and a stop at 1250 ms store 250. Stopping a part again overwrites its
        // duration, and the LinkedHashMap keeps parts in first-stopped order, which becomes the
        // order of the event's params.
        durations.get(cycleId).put(part, System.currentTimeMillis() - start);
    }

    /** Sends the parts timed for the cycle as one "ad_cycle_timing" event and forgets them. */
    public static void report(String cycleId) {
        Map<String, Long> timed;
        // Only the removal is locked; building and sending the event happen outside the lock.
        synchronized (AdTracker.class) {
            starts.remove(cycleId);
            timed = cycleId != null ? durations.remove(cycleId) : null;
        }
        if (timed == null || timed.isEmpty()) {
            return;
        }
        Event event = Event.EventFactory.create("ad_cycle_timing").withParam("ad_cycle_id", cycleId);
        for (Map.Entry<String, Long> part : timed.entrySet()) {
            event.withParam(part.getKey(), part.getValue());
        }
        Analytics.getInstance().track(event);
    }

    public static void trackEvent(String cycleId, String name) {
        Analytics.getInstance().track(Event.EventFactory.create(name).withParam("ad_cycle_id", cycleId));
    }
}
