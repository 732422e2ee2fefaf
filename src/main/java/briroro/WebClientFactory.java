package briroro;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * Makes the clients of the SDK's web views.
 */
public interface WebClientFactory {

    WebViewClient createWebViewClient(boolean intercept, List<UrlHandler> urlHandlers, WebPageListener webPageListener);

    WebChromeClient createChromeClient(JsBridgeListener jsBridgeListener);
}
