package briroro;

import java.lang.ref.WeakReference;

/**
 * A weak reference that runs a callback with its referent while it is alive.
 */
public class WeakHolder<T> extends WeakReference<T> {

    public WeakHolder(T referent) {
        super(referent);
    }

    public final void withReference(ActionCallback<T> callback) {
        T referent = get();
        if (referent == null) {
            callback.onCleared();
        } else {
            callback.onAvailable(referent);
        }
    }
}
