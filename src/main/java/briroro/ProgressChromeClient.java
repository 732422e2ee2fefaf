/*
 * Forwards the WebView's load progress, 0 to 100, to a JsBridgeListener, and ignores progress when
 * no listener was given.
 */
package briroro;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressChromeClient extends WebChromeClient {

  public JsBridgeListener progressListener;

  public ProgressChromeClient(final JsBridgeListener progressListener) {
    this.progressListener = progressListener;
  }

  @Override public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    if (progressListener == null) {
      return;
    }
    progressListener.onProgressChanged(newProgress);
  }
}
