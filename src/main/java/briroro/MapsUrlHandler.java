/*
 * Sends geo, street view and maps.google.com web links to the Google Maps app when it is
 * installed, and otherwise reports them as not handled.
 */
package briroro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MapsUrlHandler implements UrlHandler {

    @Override
    public final UrlHandleResult handle(Context context, String urlString) {
        Uri uri = Uri.parse(urlString);
        if(!MnetUtils.containsString(new String[]{"geo", "google.streetview", "http", "https"}, uri.getScheme())){
            return new UrlHandleResult(false, false);
        }

        if (urlString.startsWith("http") && !uri.getHost().equalsIgnoreCase("maps.google.com")) {
            return new UrlHandleResult(false, false);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");

        // If the Maps package cannot resolve the intent, the URL is reported as not handled.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
          return new UrlHandleResult(false, false);
        } else {
            // the context may not be an Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return new UrlHandleResult(true, false);
        }

    }
}
