package briroro;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public final class AdLoadUrlHandler implements UrlHandler {

    public final AdEventCallback listener;

    public AdLoadUrlHandler(AdEventCallback listener) {
        this.listener = listener;
    }

    @Override
    public final UrlHandleResult handle(Context context, String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return new UrlHandleResult(false, false);
        }

        Uri uri = Uri.parse(urlString);

        // Scheme, authority and path must all match; any other URL is reported as not handled with
        // (false, false).
        if (!MnetUtils.containsString(new String[]{"mnet"}, uri.getScheme())) {
            return new UrlHandleResult(false, false);
        }

        if (!"ybnca".equalsIgnoreCase(uri.getAuthority())) {
            return new UrlHandleResult(false, false);
        }

        if ("/adloaded".equalsIgnoreCase(uri.getPath())) {
            listener.onAdLoaded();
        } else if ("/adfailed".equalsIgnoreCase(uri.getPath())) {
            listener.onAdFailed(new Throwable("YBNCA ad load failed"));
        }

        return new UrlHandleResult(true, false);
    }
}
