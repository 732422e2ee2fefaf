package briroro;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Container class for the Mraid web view
 * Holds the web view and a loading view
 */
public final class MraidWebView extends RelativeLayout {

    public String label;
    public VisibilityListener visibilityListener;
    public WebView webView;
    public LoadingView loadingView;
    /** The view that carries the ad's tag, and the URL last loaded. */
    public android.widget.TextView labelView;
    public String url;

    public MraidWebView(Context context, List<UrlHandler> urlHandlers, WebPageListener webPageListener) {
        super(context);

        // initialize the webview
        webView = new MnetWebView(context, true, urlHandlers, webPageListener);
        // The web view stays invisible until setWebViewVisibility is called.
        webView.setVisibility(INVISIBLE);

        loadingView = new LoadingView(getContext());
        labelView = new android.widget.TextView(getContext());
    }

    /** The page's load progress: the loading view shows until it is complete. */
    public final void setProgress(int progress) {
        setLoadingVisibility(progress < 100 ? VISIBLE : INVISIBLE);
    }

    public final void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    public final void setWebViewVisibility(int visibility) {
        webView.setVisibility(visibility);
        // Uses a reveal animation on Lollipop and later, and a fade on older versions.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            ViewAnimator.revealView(webView, true, (Animator.AnimatorListener) null);
        } else {
            ViewAnimator.fadeView(webView, true, (Animation.AnimationListener) null);
        }
    }

    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if(visibilityListener != null) {
            // Only VISIBLE counts as visible; INVISIBLE and GONE both report false.
            visibilityListener.onVisibilityChange(visibility == VISIBLE);
        }
    }

    public interface VisibilityListener {

        void onVisibilityChange(boolean isVisible);
    }
}
