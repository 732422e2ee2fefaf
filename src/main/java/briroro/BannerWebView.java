package briroro;

import android.content.Context;

import java.util.List;

/**
 * The web view of an HTML banner or interstitial: its links through the given handlers, its
 * page events to the controller's listener.
 */
public final class BannerWebView extends MnetWebView {

    public BannerWebView(Context context, List<UrlHandler> urlHandlers, JsBridgeListener listener) {
        super(context, true, urlHandlers, null);
        setWebViewClientListener(listener);
    }
}
