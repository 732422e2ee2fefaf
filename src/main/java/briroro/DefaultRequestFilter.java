/*
 * Claims URLs with the SDK's two custom schemes and starts the intent IntentResolver builds for
 * them; any other or null URL is declined with a false result.
 */
package briroro;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the SDK's own link schemes (mnetnativebrowser://, deeplink+://) through IntentResolver.
 */
public final class DefaultRequestFilter implements UrlHandler {

    @Override
    public UrlHandleResult handle(Context context, String urlString) {
        if (urlString == null || !(urlString.startsWith("mnetnativebrowser://") || urlString.startsWith("deeplink+://"))) {
            return new UrlHandleResult(false, false);
        }
        Intent intent = new IntentResolver(context).resolve(urlString);
        // A missing activity is only logged, and the URL still counts as handled.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.logThrowable("##DefaultRequestFilter##", "no activity for " + urlString, e);
        }
        return new UrlHandleResult(true, true);
    }
}
