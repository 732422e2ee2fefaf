package briroro;

/**
 * Receives the payload of each EventBus event it is subscribed to.
 */
public interface EventListener {

    void onEvent(Object payload);
}
