/*
 * Opens tel, sms, smsto, mailto, voicemail, content and vnd.youtube URIs with whatever app
 * resolves an ACTION_VIEW intent for them.
 */
package briroro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PhoneUrlHandler implements UrlHandler {

    @Override
    public final UrlHandleResult handle(Context context, String urlString) {
        Uri uri = Uri.parse(urlString);
        if (!MnetUtils.containsString(new String[]{"tel", "sms", "content", "voicemail", "smsto", "vnd.youtube", "mailto"}, uri.getScheme())) {
            return new UrlHandleResult(false, false);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With no resolving app, the handler reports (false, false) instead of letting
        // startActivity throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return new UrlHandleResult(false, false);
        }
        // the context may not be an Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return new UrlHandleResult(true, false);
    }
}
