/*
 * Opens a URI in a Custom Tabs browser when an installed service answers the Custom Tabs action,
 * and otherwise through the caller's fallback. Support is rechecked on each call using
 * ContextHolder's context rather than the one passed in, and counts as absent while that context
 * is null.
 */
package briroro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens links in a browser's custom tab when one is installed, else through the fallback.
 */
public final class BrowserLauncher {

    public static final String SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";
    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public static boolean isSupported() {
        Context context = ContextHolder.getInstance().getContext();
        return context != null && !context.getPackageManager()
                .queryIntentServices(new Intent(SERVICE_ACTION), 0).isEmpty();
    }

    public static void openUri(Context context, Uri uri, UriCallback fallback) {
        if (!isSupported()) {
            fallback.onUri(context, uri);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Bundle extras = new Bundle();
        // The session extra, even holding a null binder, is what marks this view intent as a
        // custom-tab request.
        extras.putBinder(EXTRA_SESSION, null);
        intent.putExtras(extras);
        // The new-task flag lets the start succeed when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
