package briroro;

import android.util.SparseArray;

public final class ListenerRegistry {

    /**
     * Created lazily on first getInstance() call.
     */
    public static ListenerRegistry instance;

    public SparseArray<ActivityControllerFactory> activityControllerFactories;

    public ListenerRegistry() {
        activityControllerFactories = new SparseArray<ActivityControllerFactory>();
    }

    public static ListenerRegistry getInstance() {
        if(instance == null) instance = new ListenerRegistry();
        return instance;
    }

    /**
     * Registering a second handler for the same adType replaces the first.
     */
    public final void register(int adType, ActivityControllerFactory handler) {
        this.activityControllerFactories.put(adType, handler);
    }

}
