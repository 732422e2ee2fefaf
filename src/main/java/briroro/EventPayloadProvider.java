package briroro;

/**
 * One event for EventBus: its name and the payload the listeners receive.
 */
public interface EventPayloadProvider {

    String getEventName();

    Object getPayload();
}
