/*
 * Opens http and https URLs, either through BrowserLauncher when it reports support or directly
 * through openInBrowser. openInBrowser sends the URL to the SDK's own activity when config enables
 * in-app browsing, and otherwise to an external ACTION_VIEW intent.
 */
package briroro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserUrlHandler implements UrlHandler {

    public static void openInBrowser(Context context, String url) {
        try {
            // Every failure here, including a missing config or activity, ends silently in the
            // catch below.
            if(ConfigManager.getInstance().getConfig().inappBrowsingEnabled) {
                // Open the url in the SDK's own activity
                Intent intent = new Intent(context, SdkConfig.getSdkInfo().getMNetActivity());
                intent.setPackage(context.getPackageName());
                intent.putExtra("activity_type", 2);
                intent.putExtra("url", url);
                // NEW_TASK lets the activity start when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When a default handler resolves, the URL goes to that exact component; otherwise
                // the implicit intent is started as is, which throws ActivityNotFoundException if
                // nothing can handle it, and the catch swallows that.
                ComponentName cn = intent.resolveActivity(context.getPackageManager());
                if (cn == null) {
                    context.startActivity(intent);
                } else {
                    Intent newIntent = new Intent();
                    newIntent.setComponent(cn);
                    newIntent.setData(Uri.parse(url));
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newIntent);
                }

            }

        } catch (Exception ex) {
            //Give up for now
        }
    }

    @Override
    public final UrlHandleResult handle(final Context context, final String urlString) {
        Uri uri = Uri.parse(urlString);
        if (!MnetUtils.containsString(new String[]{"http", "https"}, uri.getScheme())) {
            return new UrlHandleResult(false, false);
        }

        if (BrowserLauncher.isSupported()) {
            // The foreground activity, when one exists, is preferred over the passed context; the
            // callback reopens the URL through openInBrowser.
            BrowserLauncher.openUri(
                    MnetUtils.getForegroundActivity() != null ? MnetUtils.getForegroundActivity() : context,
                    Uri.parse(urlString),
                    new UriCallback() {
                        @Override
                        public final void onUri(Context context, Uri uri) {
                            openInBrowser(context, urlString);
                        }
                    }
            );
        } else {
            openInBrowser(context, urlString);
        }
        // Both flags are true here, while the other handlers return (true, false) on success.
        return new UrlHandleResult(true, true);
    }
}
