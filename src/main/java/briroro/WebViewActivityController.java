/*
 * Drives an in-app browser activity built entirely in code: onCreate reads the "url" extra,
 * finishes when offline, and lays out a bottom toolbar with back, forward, refresh/stop and close
 * buttons, a web view above it and a thin progress bar on top. As the web view's page listener it
 * then keeps the progress bar, the refresh/stop icon and the back/forward states in step with page
 * events. The loading flag is shared between those callbacks and the refresh button, which reads
 * it to choose between stopping and reloading.
 */
package briroro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.almenex.android.base.R;

public final class WebViewActivityController implements ActivityCallbacks,
    WebPageListener {

  /**
   * Parsed once; tints both the toolbar background and the progress fill.
   */
  public static final int themeColor = Color.parseColor("#64a3f6");
  public Activity activity;
  public String url;
  public MnetWebView webView;
  public ProgressBar progressBar;
  public ImageView refreshButton;
  public ImageView backButton;
  public ImageView forwardButton;
  public ImageView closeButton;
  public RelativeLayout rootLayout;
  /**
   * True while a page is loading; created in onCreate, then flipped by the page callbacks and the
   * refresh button.
   */
  public AtomicBoolean loading;

  @Override public void onCreate(final Activity a) {
    activity = a;
    // Forcing left-to-right keeps the start/end rules below on the same sides as left/right, even
    // in right-to-left locales.
    if (Build.VERSION.SDK_INT >= 17) {
      activity.getWindow().getDecorView()
          .setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
    Intent i = a.getIntent();
    // A missing intent or missing extras throws; extras without "url" leave url null and setup
    // still goes on.
    if (i != null) {
      if (i.getExtras() != null) {
        if (i.hasExtra("url")) {
          url = i.getStringExtra("url");
        }
      } else {
        throw new IllegalArgumentException("extras should not be null");
      }
    } else {
      throw new IllegalArgumentException("intent should not be null");
    }

    loading = new AtomicBoolean(true);
    // When offline the activity finishes before any view is built, so the view fields stay null.
    if (!NetworkInfo.isConnected(a)) {
      MNetLogger.warn("No internet connection available!");
      a.finish();
      return;
    }

    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    rootLayout = new RelativeLayout(activity);
    layoutParams.setMargins(0,0,0,0);
    rootLayout.setLayoutParams(layoutParams);

    // 8 dp, used for the toolbar padding and for the gaps after the back and refresh buttons.
    int padding = DisplayUtils.dpToPx(activity, 8);

    //controls
    RelativeLayout controlsView;
    controlsView = new RelativeLayout(activity);
    RelativeLayout.LayoutParams controlsParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    controlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    controlsView.setBackgroundColor(themeColor);
    // The id lets the web view be placed ABOVE the toolbar further down.
    controlsView.setId(R.id.__mnet_controls);

    controlsView.setPadding(padding, padding, padding, padding);
    controlsView.setLayoutParams(controlsParams);

    backButton = new ImageView(activity);
    forwardButton = new ImageView(activity);
    closeButton = new ImageView(activity);
    refreshButton = new ImageView(activity);

    // On API 17 and later the start/end variants replace left/right.
    int left = RelativeLayout.ALIGN_PARENT_LEFT;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      left = RelativeLayout.ALIGN_PARENT_START;
    }
    int right = RelativeLayout.ALIGN_PARENT_RIGHT;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      right = RelativeLayout.ALIGN_PARENT_END;
    }

    RelativeLayout.LayoutParams backLayoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    backLayoutParams.setMargins(0, 0, padding, 0);
    backButton.setId(R.id.__mnet_id_back);
    loadIcon(backButton, "__mnet_ic_backward");
    backLayoutParams.addRule(left);
    backButton.setLayoutParams(backLayoutParams);
    controlsView.addView(backButton);

    RelativeLayout.LayoutParams forwardLayoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    loadIcon(forwardButton, "__mnet_ic_forward");
    forwardButton.setId(R.id.__mnet_id_forward);
    // Relative rules point at sibling ids, so back and close get their ids before forward and
    // refresh refer to them; the toolbar ends up with back and forward at the start, and refresh
    // and close at the end.
    forwardLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.__mnet_id_back);
    forwardButton.setLayoutParams(forwardLayoutParams);
    controlsView.addView(forwardButton);

    RelativeLayout.LayoutParams closeLayoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    closeLayoutParams.setMargins(0, 0, 0, 0);
    loadIcon(closeButton, "__mnet_ic_web_close");
    closeButton.setId(R.id.__mnet_id_close);
    closeLayoutParams.addRule(right);
    closeButton.setLayoutParams(closeLayoutParams);
    controlsView.addView(closeButton);

    RelativeLayout.LayoutParams refreshLayoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    refreshLayoutParams.setMargins(0, 0, padding, 0);
    loadIcon(refreshButton, "__mnet_ic_web_reload");
    refreshButton.setId(R.id.__mnet_id_refresh);
    refreshLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.__mnet_id_close);
    refreshButton.setLayoutParams(refreshLayoutParams);
    controlsView.addView(refreshButton);

    rootLayout.addView(controlsView);

    // URL handlers run in this order: DefaultRequestFilter, then the external handlers, then the
    // internal ones; the list is made unmodifiable before the web view gets it.
    UrlHandler.Builder urlHandlerBuilder = new UrlHandler.Builder()
        .addHandler(new DefaultRequestFilter())
        .addExternalHandlers().addInternalHandlers();
    List<UrlHandler> urlHandlers = Collections.unmodifiableList(urlHandlerBuilder.handlers);

    // Passing this makes the controller the page listener, which is how the page callbacks below
    // reach it.
    webView = new MnetWebView(activity, false, urlHandlers, this);

    webView.setId(R.id.__mn_id_base_web_view);
    webView.loadUrl(url);

    RelativeLayout.LayoutParams wlayoutParams =
        (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
    webView.setLayoutParams(wlayoutParams);
    wlayoutParams.addRule(RelativeLayout.ABOVE, R.id.__mnet_controls);
    rootLayout.addView(webView);

    RelativeLayout.LayoutParams progressLayoutParam =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtils.dpToPx(activity, 5));
    progressLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    // A horizontal, determinate bar 5 dp high at the top; the ClipDrawable clips the theme-colored
    // rectangle from the start edge, so the filled width follows the progress level.
    progressBar = new ProgressBar(activity, null,
        android.R.attr.progressBarStyleHorizontal);
    progressBar.setIndeterminate(false);
    ShapeDrawable shape = new ShapeDrawable(new RectShape());
    shape.getPaint().setColor(themeColor);
    ClipDrawable clipDrawable = new ClipDrawable(shape, Gravity.START,
        ClipDrawable.HORIZONTAL);
    progressBar.setProgressDrawable(clipDrawable);
    progressBar.setLayoutParams(progressLayoutParam);
    rootLayout.addView(progressBar);
    progressBar.setVisibility(View.VISIBLE);
    activity.setContentView(rootLayout);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        webView.goBack();
        updateNavButtons();
      }
    });
    forwardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        webView.goForward();
        updateNavButtons();
      }
    });
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.finish();
      }
    });
    // Loading starts true, so the refresh button first shows the stop icon.
    loadIcon(refreshButton, "__mnet_ic_stop");
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // One button toggles on the shared flag: while loading it stops and shows reload;
        // otherwise it reloads, shows the progress bar and shows stop.
        if (loading.get()) {
          loading.set(false);
          webView.stopLoading();
          setIconFromPath(refreshButton, "__mnet_ic_web_reload");
        } else {
          loading.set(true);
          progressBar.setVisibility(View.VISIBLE);
          webView.reload();
          setIconFromPath(refreshButton, "__mnet_ic_stop");
        }
      }
    });
    updateNavButtons();
  }

  public static void setIconFromPath(final ImageView imageView, final String icon) {
    loadIcon(imageView, icon);
  }

  /**
   * Resolves an asset name to a file path and decodes it; decodeFile returns null for a missing or
   * unreadable file, which leaves the view with no image.
   */
  public static void loadIcon(final ImageView imageView, final String icon) {
    String file = AssetResolver.getInstance().resolvePath(icon);
            DebugLog.logDebug("##WebViewActivityController##", "Path : " + file);
    Bitmap bitmap = BitmapFactory.decodeFile(file);
    imageView.setImageBitmap(bitmap);
  }

  /**
   * Each direction gets both its enabled state and a matching icon from the web view's history;
   * called after back, forward and each loaded page.
   */
  private void updateNavButtons() {
    if (!webView.canGoForward()) {
      DebugLog.logDebug("##WebViewActivityController##", "can't go forward!");
      forwardButton.setEnabled(false);
      loadIcon(forwardButton, "__mnet_forward_disabled");
    } else {
      DebugLog.logDebug("##WebViewActivityController##", "can go forward!");
      forwardButton.setEnabled(true);
      loadIcon(forwardButton, "__mnet_ic_forward");
    }

    if (!webView.canGoBack()) {
      DebugLog.logDebug("##WebViewActivityController##", "can't go back!");
      backButton.setEnabled(false);
      loadIcon(backButton, "__mnet_backward_disabled");
    } else {
      DebugLog.logDebug("##WebViewActivityController##", "can go back!");
      backButton.setEnabled(true);
      loadIcon(backButton, "__mnet_ic_backward");
    }
  }

  @Override public void onResume() {

  }

  @Override public void onStart() {

  }

  @Override public void onPause() {

  }

  @Override public void onDestroy() {

  }

  @Override public void onPageClicked(final String url) {
            DebugLog.logDebug("##WebViewActivityController##", "onPageClicked() url: " + url);
  }

  @Override public void onPageLoaded(final String url) {
            DebugLog.logDebug("##WebViewActivityController##", "onPageLoaded()");
    // Progress is set to full directly, while hiding the bar is posted to the UI thread.
    progressBar.setProgress(100);
    activity.runOnUiThread(new SafeRunnable() {
      @Override public void execute() {
        progressBar.setVisibility(View.INVISIBLE);
      }
    });
    // Clearing the flag makes the next refresh tap reload instead of stop.
    loading.set(false);
    setIconFromPath(refreshButton, "__mnet_ic_web_reload");
    updateNavButtons();
  }

  @Override public void onPageStarted(final String url) {
    // Resets the progress bar, flag and stop icon at the start of every page.
    progressBar.setVisibility(View.VISIBLE);
    loading.set(true);
    setIconFromPath(refreshButton, "__mnet_ic_stop");
  }

  @Override public final void onProgress(final int progress) {
    // runOnUiThread runs the update at once on the UI thread and queues it otherwise, so progress
    // may arrive from any thread.
    activity.runOnUiThread(new SafeRunnable() {
      @Override public void execute() {
        progressBar.setProgress(progress);
      }
    });
  }

  @Override public void onClose() {
    activity.finish();
  }
}
