/*
 * Discovers ControllerClient implementations with ServiceLoader when the factory is first created
 * and indexes them by the ad type each one reports. createAdController looks up the client for an
 * ad type and asks it for a new AdController bound to the held context, but only while the
 * initialized flag is true.
 */
package briroro;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ServiceLoader;

import net.almenex.android.base.controllers.ControllerClient;

public final class ControllerFactory {

    public static ControllerFactory instance;

    public SparseArray<ControllerClient> controllers;
    public WeakReference<Context> contextRef;
    public boolean initialized;

    public ControllerFactory() {
        controllers = new SparseArray<ControllerClient>();
        loadControllers();
    }

    public static ControllerFactory getInstance() {
        if (instance == null) instance = new ControllerFactory();
        return instance;
    }

    private void loadControllers() {
        DebugLog.logDebug("##ControllerFactory##", "preparing controllers");
        for (ControllerClient controller : ServiceLoader.load(ControllerClient.class, ControllerFactory.class.getClassLoader())) {
            DebugLog.logDebug("##ControllerFactory##", "found controller: " + controller.toString());
            // When two clients report the same ad type, only the one found last is kept.
            controllers.put(controller.forAdType(), controller);
        }

    }

    @Nullable
    public final AdController createAdController(int adType) {
        // Returns null, with a log line, both while uninitialized and when no client matches the
        // ad type.
        if(!this.initialized){
            DebugLog.logDirect("##ControllerFactory##", "factory not initialized, call init first");
            return null;
        }
        ControllerClient controllerClient = controllers.get(adType);
        if(controllerClient == null){
            DebugLog.logEvent("##ControllerFactory##", "ad controller not found for Ad type " + adType);
            return null;
        }
        // The context is only weakly held, so the client receives null if it has been garbage
        // collected.
        return controllerClient.newAdController(this.contextRef.get());
    }
}
