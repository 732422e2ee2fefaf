/*
 * Lazily created process-wide registry that maps ad type integers to ActivityControllerFactory
 * instances, filled through register.
 */
package briroro;

import android.util.SparseArray;

public final class ActivityControllerRegistry {

    public static ActivityControllerRegistry instance;

    public SparseArray<ActivityControllerFactory> activityControllerFactories;

    public ActivityControllerRegistry() {
        activityControllerFactories = new SparseArray<ActivityControllerFactory>();
    }

    public static ActivityControllerRegistry getInstance() {
        if(instance == null) instance = new ActivityControllerRegistry();
        return instance;
    }

    /**
     * A second registration for the same ad type replaces the earlier factory, because
     * SparseArray.put overwrites the existing key.
     */
    public final void register(int adType, ActivityControllerFactory handler) {
        this.activityControllerFactories.put(adType, handler);
    }

}
