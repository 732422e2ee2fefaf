package briroro;

import android.webkit.WebResourceResponse;

/**
 * A ResourceInterceptor's answer: the response, and whether it handled the request.
 */
public final class InterceptResult {

    public final WebResourceResponse response;
    public final boolean handled;

    public InterceptResult(WebResourceResponse response, boolean handled) {
        this.response = response;
        this.handled = handled;
    }
}
