/*
 * Base for monitors that hold their Context only through a WeakHolder, carry an int type and leave
 * start and onType to subclasses.
 */
package briroro;

import android.content.Context;

public abstract class ConnectionMonitor {
    public boolean enabled;
    public WeakHolder<Context> contextRef;
    public int type;

    public abstract void onType(int i);

    public abstract void start();

    public ConnectionMonitor(Context context, int type) {
        this.contextRef = new WeakHolder<>(context);
        this.type = type;
    }

    public final boolean isReady() {
        return !MnetUtils.isNullOrCleared(this.contextRef);
    }

    /**
     * Zero acts as a wildcard: 0 matches every monitor, while 1 matches only a monitor of type 1.
     */
    public final boolean matchesType(int type) {
        return type == this.type || type == 0;
    }
}
