/*
 * Serves a locally held MRAID script for any URL containing "mraid.js", wrapped as a UTF-8
 * text/javascript WebResourceResponse paired with true; every other URL gets a result with no
 * response and false.
 */
package briroro;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;

/**
 *  Intercepts Mraid javascript files and serves its own local copy
 */
public final class MraidResourceInterceptor implements ResourceInterceptor {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final InterceptResult intercept(String url) {
        // Plain substring match, so "mraid.js" anywhere in the URL, query included, is served the
        // local script.
        if (url.contains("mraid.js")) {
            DebugLog.logDebug(TAG, "loading mraid javascript");
            WebResourceResponse webResponse = new WebResourceResponse(
                    MRAID_JS_MIME_TYPE, "UTF-8",
                    new ByteArrayInputStream(MraidScript.mraidScript.getBytes())
            );
            return new InterceptResult(webResponse, true);
        }
        return new InterceptResult(null, false);
    }

    private static final String TAG = "###MraidResourceInterceptor";
    private static final String MRAID_JS_MIME_TYPE = "text/javascript";
}
