/*
 * Supplies the web clients for the ad web views: an HtmlWebViewClient carrying the intercept flag,
 * URL handlers and page listener, and a ProgressChromeClient that reports load progress to the
 * bridge listener.
 */
package briroro;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.List;

public final class DefaultWebClientFactory implements WebClientFactory {

  @Override public WebViewClient createWebViewClient(final boolean intercept,
                  final List<UrlHandler> urlHandlers,
                  final WebPageListener webPageListener) {
    return new HtmlWebViewClient(intercept, urlHandlers, webPageListener);
  }

  @Override public WebChromeClient createChromeClient(
                  final JsBridgeListener jsBridgeListener) {
    return new ProgressChromeClient(jsBridgeListener);
  }
}
