package briroro;

/**
 * What WeakHolder.withReference runs: onAvailable with the live referent, else onCleared.
 */
public abstract class ActionCallback<T> {

    public abstract void onAvailable(T referent);

    public abstract void onCleared();
}
