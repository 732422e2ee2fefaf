/*
 * When interception is on, routes navigations through an ordered list of UrlHandlers, lets
 * ResourceInterceptors answer resource requests, and after each page finishes injects scripts that
 * zero the body margin and report the page's links. Page start, finish and click events go to a
 * WebPageListener, and the pageFinished flag holds back click reports until the first page has
 * finished.
 */
package briroro;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HtmlWebViewClient extends WebViewClient {

  public boolean interceptEnabled;
  public WebPageListener webPageListener;
  public AtomicBoolean pageStarted = new AtomicBoolean(false);
  /**
   * Set true on the first onPageFinished and never reset, so it gates clicks for the client's
   * whole life.
   */
  public AtomicBoolean pageFinished = new AtomicBoolean(false);
  public List<UrlHandler> urlHandlers;
  public Handler handler;
  public List<ResourceInterceptor> resourceInterceptors;

  public HtmlWebViewClient(final boolean interceptEnabled,
      List<UrlHandler> urlHandlers,
      final WebPageListener webPageListener) {
    this.interceptEnabled = interceptEnabled;
    this.webPageListener = webPageListener;
    this.urlHandlers = urlHandlers;
    // The no-argument Handler binds to the constructing thread's Looper, so the client must be
    // built on a thread that has one, normally the UI thread.
    handler = new Handler();
    if (this.urlHandlers == null) {
      this.urlHandlers = new ArrayList<UrlHandler>();
    }
    // The field starts null, so this always installs an empty list; interceptors come only from
    // code that fills the public field later.
    if (resourceInterceptors == null) {
      resourceInterceptors = new ArrayList<ResourceInterceptor>();
    }
  }

  @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                DebugLog.logDebug("##HTMLWebViewClient##", "called request() "
        + request.getUrl());
    return shouldOverrideUrlLoading(view, request.getUrl().toString());
  }

  @Override @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean handled = false;
    if (!interceptEnabled) {
      return handled;
    }
                DebugLog.logDebug("##HTMLWebViewClient##", "called url() " + url);
    // Handlers are tried in order and the first one that handles the URL ends the loop; e.g. if
    // the second of three handles it, the third is never asked.
    for (UrlHandler urlHandler : urlHandlers) {
      UrlHandleResult result = urlHandler.handle(view.getContext(), url);
      if (result.handled) {
        if (result.shouldNotify && webPageListener != null) {
          if (!pageFinished.get()) {
                        DebugLog.logDebug("##HTMLWebViewClient##",
                            "page load hasn't finished finished " + url);
            // A notifying click before the first page has finished is not reported, and returning
            // false leaves the WebView to load the URL itself.
            return false;
          }
          webPageListener.onPageClicked(url);
        }
        break;
      }
    }
    // With interception on, every URL that gets here is reported as overridden, whether or not a
    // handler took it.
    handled = true;
    return handled;
  }

  @Override @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public WebResourceResponse shouldInterceptRequest(WebView view,
      WebResourceRequest request) {
                DebugLog.logDebug("##HTMLWebViewClient##", "webview loading url " +
        request.getUrl());
    if (!interceptEnabled) {
      return super.shouldInterceptRequest(view, request);
    }
    return shouldInterceptRequest(view, request.getUrl().toString());
  }

  @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public WebResourceResponse shouldInterceptRequest(WebView view,
      String url) {
    if (resourceInterceptors == null || !interceptEnabled) {
      return super.shouldInterceptRequest(view, url);
    }
    InterceptResult result = null;
    // Each interceptor's result overwrites the previous one, so only the last interceptor decides.
    for (ResourceInterceptor interceptor : resourceInterceptors) {
      result = interceptor.intercept(url);
    }
    if (result != null) {
      if (result.handled) {
        return result.response;
      }
    }
    return super.shouldInterceptRequest(view, url);
  }

  @Override public void onLoadResource(WebView view, String url) {
    super.onLoadResource(view, url);
  }

  @Override public void onPageFinished(final WebView view, String url) {
    super.onPageFinished(view, url);
                DebugLog.logDebug("##HTMLWebViewClient##", "onPageFinished() with url " +
        url);
    if (UrlUtils.containsHttp(url)) {
      webPageListener.onPageLoaded(url);
    }
    // Inject javascript in webview page to get links and send those back to SDK
    if (interceptEnabled) {
      // Runs 1000 ms after finish: the script URL-encodes each link href of window.frames[1],
      // joins them with "|", and loads the result as a custom-scheme URL through a throwaway
      // iframe so a UrlHandler can read it.
      handler.postDelayed(new SafeRunnable() {
        @Override public void execute() {
          DebugLog.logDebug("##WebViewUtil", "injectJsToPullLinks");
          view.loadUrl("javascript:"
              + "(function() {var str = \"\";\nfor(var i in window.frames[1].links) {\nstr = str.concat(encodeURIComponent(window.frames[1].links[i].href));\nstr = str.concat(\"|\");\n}\nconsole.log(\"mnetlinks://links?urls=\" + str);\nvar iframe = document.createElement(\"IFRAME\");\niframe.setAttribute(\"src\", \"mnetlinks://links?urls=\" + str);\ndocument.documentElement.appendChild(iframe);\niframe.parentNode.removeChild(iframe);\niframe = null;})();");
        }
      }, 1000);
      view.loadUrl("javascript:document.body.style.margin=\"0%\"; void 0");
    }
    if (!pageFinished.get()) {
      pageFinished.set(true);
    }
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
                DebugLog.logDebug("##HTMLWebViewClient##", "onPageStarted() with url "
        + url);
    webPageListener.onPageStarted(url);
  }
}
