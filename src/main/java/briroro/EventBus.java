/*
 * Keeps listener lists keyed by event name in one lazily created instance; subscribe ignores a
 * listener already on that name's list, and all list changes are synchronized.
 */
package briroro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's process-wide events, by name: publish hands each event's payload to the listeners
 * subscribed to its name, on the caller's thread.
 */
public final class EventBus {

    public static EventBus instance;

    public final Map<String, List<EventListener>> listeners = new HashMap<>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void subscribe(String eventName, EventListener listener) {
        List<EventListener> list = listeners.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventName, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unsubscribe(String eventName, EventListener listener) {
        List<EventListener> list = listeners.get(eventName);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void publish(EventPayloadProvider event) {
        List<EventListener> list;
        synchronized (this) {
            List<EventListener> subscribed = listeners.get(event.getEventName());
            if (subscribed == null) {
                return;
            }
            // Dispatch runs on a copy made under the lock, so listeners may subscribe or
            // unsubscribe while being called, and no lock is held during their code.
            list = new ArrayList<>(subscribed);
        }
        // The payload is fetched once per publish and the same object goes to every listener; when
        // the name has no list it isn't fetched at all.
        Object payload = event.getPayload();
        for (EventListener listener : list) {
            listener.onEvent(payload);
        }
    }
}
