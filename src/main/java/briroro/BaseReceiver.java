/*
 * Base broadcast receiver that delegates to handleReceive and logs, rather than propagates, any
 * Exception it throws.
 */
package briroro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiver extends BroadcastReceiver {

    public abstract void handleReceive(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            handleReceive(context, intent);
        }catch(Exception e){
            // Only Exception is caught; an Error thrown by handleReceive still propagates.
            DebugLog.logError("##MnetReceiver", e.getMessage(), e.getCause());
        }

    }
}
