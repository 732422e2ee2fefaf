/*
 * Turns an SDK URL into a launchable Intent, choosing one of three forms by which scheme marker
 * the URL string contains, checked in order. Native-browser and deeplink URLs become ACTION_VIEW
 * intents on a URL read from their query. Any other URL opens the SDK's own activity with the URL
 * as an extra. For deeplinks, a tracking URL that matches the chosen target is fetched in the
 * background.
 */
package briroro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class IntentResolver {
    public Context context;

    public IntentResolver(Context context) {
        this.context = context;
    }

    public final Intent resolve(final String url) {
        DebugLog.logDebug("###IntentResolver", "resolving url: " + url);
        final Intent intent;
        final Uri uri = Uri.parse(url);
        if (url.contains("mnetnativebrowser://")) {
            intent = new Intent(Intent.ACTION_VIEW);
            final String browserUrl = uri.getQueryParameter("url");
            intent.setData(Uri.parse(browserUrl));
        } else if (url.contains("deeplink+://")) {
            intent = new Intent(Intent.ACTION_VIEW);
            try {
                final String primaryUrl = uri.getQueryParameter("primaryUrl");
                DebugLog.logDebug("###IntentResolver", "primary url " + primaryUrl);
                intent.setData(Uri.parse(primaryUrl));
                String trackingUrl;
                PackageManager pm = context.getPackageManager();
                // resolveActivity returns null when no installed activity handles the primary URL;
                // in that case the fallback URL and its tracking URL are used instead.
                ComponentName componentName = intent.resolveActivity(pm);
                if (componentName != null) {
                    DebugLog.logDebug("###IntentResolver", "intent present to handle primary url " + primaryUrl);
                    trackingUrl = uri.getQueryParameter("primaryTrackingUrl");
                } else {
                    String fallbackUrl = uri.getQueryParameter("fallbackUrl");
                    DebugLog.logDebug("###IntentResolver", "got fallback url " + fallbackUrl);
                    intent.setData(Uri.parse(fallbackUrl));
                    trackingUrl = uri.getQueryParameter("fallbackTrackingUrl");
                }
                trackUrl(trackingUrl);
            } catch (Exception ex) {
                // On any failure here the intent is still returned, carrying whatever data it had
                // been given by then.
                DebugLog.logThrowable("###IntentResolver", "error while resolving intent", ex);
            }
        } else {
            final Class<?> mNetActivity = SdkConfig.getSdkInfo().getMNetActivity();
            intent = new Intent(context, mNetActivity);
            intent.putExtra("activity_type", 2);
            intent.putExtra("url", url);
        }
        // Lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void trackUrl(String url) {
        // Values that are not web URLs are dropped. The GET is fire-and-forget, and a failure is
        // ignored.
        if (!MnetUtils.isWebUrl(url)) {
            return;
        }
        HttpClient.get(new HttpRequest.HttpRequestBuilder(url).build(), new ResponseCallback<String>() {
            @Override
            public Class<String> getResponseClass() {
                return String.class;
            }

            @Override
            public void onSuccess(String response) {
                DebugLog.logDebug("###IntentResolver", "Success in tracking intent url!");
            }

            @Override
            public void onFailure(Throwable ex) {
            }
        });

    }
}
