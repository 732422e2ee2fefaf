/*
 * A WebView with JavaScript and DOM storage enabled, whose clients come from the shared
 * WebClientFactory. Page events pass through forwarding listeners that read pageListener and
 * bridgeListener at event time, so either listener can be replaced after construction. The bridge
 * listener gets page loads, clicks and progress; page starts go only to the page listener.
 */
package briroro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import java.util.List;

/**
 * The SDK's web view: JavaScript on, its links through the URL handlers, and its page events to
 * the page listener and to the bridge listener (setWebViewClientListener).
 */
@SuppressLint("SetJavaScriptEnabled")
public class MnetWebView extends WebView {

    public WebPageListener pageListener;
    public JsBridgeListener bridgeListener;

    public MnetWebView(Context context, boolean intercept, List<UrlHandler> urlHandlers, WebPageListener pageListener) {
        super(context);
        this.pageListener = pageListener;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        WebPageListener events = new WebPageListener() {
            @Override
            public void onPageStarted(String url) {
                // The field is read instead of the constructor parameter, so a pageListener
                // assigned later still receives events.
                if (MnetWebView.this.pageListener != null) {
                    MnetWebView.this.pageListener.onPageStarted(url);
                }
            }

            @Override
            public void onPageLoaded(String url) {
                if (MnetWebView.this.pageListener != null) {
                    MnetWebView.this.pageListener.onPageLoaded(url);
                }
                if (bridgeListener != null) {
                    bridgeListener.onPageLoaded(url);
                }
            }

            @Override
            public void onPageClicked(String url) {
                if (MnetWebView.this.pageListener != null) {
                    MnetWebView.this.pageListener.onPageClicked(url);
                }
                // A page click reaches the bridge as onLinkClicked.
                if (bridgeListener != null) {
                    bridgeListener.onLinkClicked(url);
                }
            }
        };
        WebClientFactory factory = WebClientFactoryProvider.getWebClientFactory();
        setWebViewClient(factory.createWebViewClient(intercept, urlHandlers, events));
        // The chrome client is used only for progress; its link, load and error callbacks are
        // ignored here, because loads and clicks already arrive through the web view client.
        setWebChromeClient(factory.createChromeClient(new JsBridgeListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (MnetWebView.this.pageListener != null) {
                    MnetWebView.this.pageListener.onProgress(progress);
                }
                if (bridgeListener != null) {
                    bridgeListener.onProgressChanged(progress);
                }
            }

            @Override
            public void onLinkClicked(String url) {
            }

            @Override
            public void onPageLoaded(String url) {
            }

            @Override
            public void onPageError(String url) {
            }
        }));
    }

    /**
     * Replaces any earlier bridge listener; null stops bridge forwarding.
     */
    public void setWebViewClientListener(JsBridgeListener listener) {
        bridgeListener = listener;
    }
}
