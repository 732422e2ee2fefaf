/*
 * Registers a receiver for connectivity-change broadcasts, then reacts to each one. start first
 * checks the network-state permission, then builds the receiver and registers it through the
 * weakly held Context. On each broadcast, nothing past a log line happens until SdkConfig reports
 * initialization. After that it publishes a "network_changed" event, and when enabled is set it
 * copies the connection type and IPv4/IPv6 addresses from NetworkInfo into DataStore. The same
 * values go into an "sdk_data" analytics event, and a report is then scheduled.
 */
package briroro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class NetworkStateMonitor extends ConnectionMonitor {
    public BroadcastReceiver receiver;

    public final class ConnectivityReceiver extends BaseReceiver {
        public ConnectivityReceiver() {
        }

        @Override
        public final void handleReceive(final Context context, Intent intent) {
            DebugLog.logDebug("##MnetReceiver", "network state changed");
            if (SdkConfig.isInitialized()) {
                // The snapshot is built inside getPayload from the broadcast's own context, not
                // from contextRef.
                EventBus.getInstance().publish(new EventPayloadProvider() {
                    @Override
                    public final String getEventName() {
                        return "network_changed";
                    }

                    @Override
                    public final Object getPayload() {
                        return NetworkInfo.getNetworkSnapshot(context);
                    }
                });
                if (NetworkStateMonitor.this.enabled) {
                    // Reads the monitor's Context from contextRef, unlike the payload above, which
                    // uses the broadcast context.
                    String connectionType = NetworkInfo.getConnectionType(NetworkStateMonitor.this.contextRef.get());
                    DataStore.getInstance().put("connection_type", connectionType);
                    Event event = Event.EventFactory.createWithLevel("sdk_data", 4);
                    event.withParam("connection_type", connectionType);
                    // The argument true fills "ipv4" and false fills "ipv6"; the one variable is
                    // reused for both.
                    String ipAddress = NetworkInfo.getIpAddress(true);
                    DataStore.getInstance().put("ipv4", ipAddress);
                    event.withParam("ipv4", ipAddress);
                    ipAddress = NetworkInfo.getIpAddress(false);
                    DataStore.getInstance().put("ipv6", ipAddress);
                    event.withParam("ipv6", ipAddress);
                    Analytics.getInstance().track(event);
                    // Runs only on the enabled path, after the event has been tracked.
                    ReportScheduler.getInstance().schedule(0);
                    return;
                }
                return;
            }
            DebugLog.logDebug("##MnetReceiver", "SDK not initialized yet, abort.");
        }
    }

    @Override
    public final void onType(int i) {
    }

    public NetworkStateMonitor(Context context) {
        // Fixes the type at 1, so matchesType is true for 1 and for 0.
        super(context, 1);
    }

    @Override
    public final void start() {
        PermissionChecker.getInstance();
        if (PermissionChecker.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
            this.receiver = new ConnectivityReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Registration happens in onAvailable while onCleared does nothing, and enabled is set
            // below in both cases.
            this.contextRef.withReference(new ActionCallback() {
                @Override
                public final void onCleared() {
                }

                @Override
                public final void onAvailable(Object obj) {
                    ((Context) obj).registerReceiver(NetworkStateMonitor.this.receiver, intentFilter);
                }
            });
            this.enabled = true;
        }
    }
}
