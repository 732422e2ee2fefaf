/*
 * Opens market URIs and play.google.com web links with any app that resolves an ACTION_VIEW intent
 * for them.
 */
package briroro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlayStoreUrlHandler implements UrlHandler {


    @Override
    public final UrlHandleResult handle(Context context, String urlString) {
        Uri uri = Uri.parse(urlString);

        if (!MnetUtils.containsString(new String[]{"market", "http", "https"}, uri.getScheme())) {
            return new UrlHandleResult(false, false);
        }

        if (urlString.startsWith("http") && !uri.getHost().equalsIgnoreCase("play.google.com")) {
            return new UrlHandleResult(false, false);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return new UrlHandleResult(false, false);
        }

        // the context may not be an Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return new UrlHandleResult(true, false);
    }
}
