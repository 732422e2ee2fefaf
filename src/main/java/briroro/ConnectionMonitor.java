package briroro;

import android.content.Context;

public abstract class ConnectionMonitor {
    public boolean enabled;
    /**
     * Held weakly so the monitor does not keep the Context alive.
     */
    public WeakHolder<Context> contextRef;
    public int type;

    public abstract void onType(int i);

    public abstract void start();

    public ConnectionMonitor(Context context, int i) {
        this.contextRef = new WeakHolder<>(context);
        this.type = i;
    }

    public final boolean isReady() {
        return !MnetUtils.isNullOrCleared(this.contextRef);
    }

    public final boolean matchesType(int i) {
        // Type 0 matches every monitor.
        return i == this.type || i == 0;
    }
}
