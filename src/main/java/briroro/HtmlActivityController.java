/*
 * Runs inside the ad activity launched by BannerAdController.start: onCreate takes the buffered
 * web view from WebViewCache by the intent's controller_id, places it in a ClosableLayout with a
 * close button and publishes event_ad_shown. Page loads, link clicks, the close button and the
 * back key become event_ad_loaded, event_ad_clicked and event_ad_closed on the EventBus, each
 * titled with the controller id so only the matching controller acts. A missing web view publishes
 * event_ad_error and finishes. Closing publishes its event, finishes the activity and releases the
 * cached view.
 */
package briroro;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import net.almenex.android.base.R;

public final class HtmlActivityController implements ActivityCallbacks {

  // view that belongs to this activity.
  MnetWebView webView;

  /**
   * finishActivity reaches the activity only through withReference; cleared in onDestroy.
   */
  WeakHolder<Activity> activityRef;

  /**
   * Stays null when the intent has no controller_id extra; each published event uses it as the
   * item title.
   */
  private String controllerId;

  @Override
  public void onDestroy() {
    // Releases the cache entry that the controller created under this id.
    WebViewCache.getInstance().remove(controllerId, webView);
    if (!MnetUtils.isNullOrCleared(activityRef)) {
      activityRef.clear();
    }
    webView = null;
  }

  @Override
  public final void onCreate(Activity activity) {

    // requestWindowFeature must come before setContentView, which Android enforces by throwing
    // otherwise.
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    activityRef = new WeakHolder<>(activity);

    if (activity.getIntent().hasExtra("controller_id")) {
      controllerId = activity.getIntent().getStringExtra("controller_id");
    }

    // Without an id neither the cached view nor the matching controller can be found, so onCreate
    // logs and returns without setting content.
    if (controllerId == null) {
      MNetLogger.error("controller id should not be null");
      return;
    }

    final ClosableLayout closableLayout = new ClosableLayout(activity);

    closableLayout.listener = new ClosableLayout.CloseListener() {
      @Override
      public void onClose() {
        DebugLog.logDebug("##HtmlActivityController##", "clicked on close button!!");
        closeAd();
      }
    };

    this.webView = (MnetWebView) WebViewCache.getInstance().get(controllerId);
    if (this.webView == null) {
      DebugLog.logDebug("##HtmlActivityController##", "adview is empty");
      final AdException error = new AdException("empty ad view");

      DebugLog.logDebug("##HtmlActivityController##", "fireOnAdError()");
      // The error item carries the exception as its source, which the controller passes to
      // fireOnError.
      EventBus.getInstance().publish(new EventPayloadProvider() {
        @Override
        public String getEventName() {
          return "event_ad_error";
        }

        @Override
        public Object getPayload() {
          return new AdItem.AdItemBuilder()
              .setTitle(controllerId)
              .setRank(2)
              .setSource(error)
              .setDescription("event_ad_error")
              .item;
        }
      });

      // Finishing at once keeps an empty activity off the screen.
      finishActivity();

      return;
    }

    DebugLog.logDebug("##HtmlActivityController##", "adwebview found");

    webView.setWebViewClientListener(new WebViewEventListener(this));

    View child = webView;
    if (child != null) {
      child.setId(R.id.__mn_interstitial_mnetview);
      final RelativeLayout.LayoutParams parms =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);

      // Copies the size set in BannerAdController.load (MATCH_PARENT with fill width, otherwise
      // the bid size in pixels or WRAP_CONTENT) and centers the view.
      final ViewGroup.LayoutParams childParmas = child.getLayoutParams();

      if (childParmas != null) {
        parms.width = childParmas.width;
        parms.height = childParmas.height;
      }
      parms.addRule(RelativeLayout.CENTER_IN_PARENT);
      child.setLayoutParams(parms);
      // addView throws if the view already has a parent; in ready mode the controller never sets
      // it as content, so the cached view arrives detached.
      closableLayout.addView(child);

      ImageView closeButton = new ImageView(closableLayout.context);
      closeButton.setId(R.id.__mn_close_button);

      // The icon is decoded from a file path resolved by AssetResolver; if decoding returns null
      // the button shows no image.
      closeButton.setImageBitmap(BitmapFactory.decodeFile(AssetResolver
          .getInstance().resolvePath("__mnet_ic_close")));

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

      // 16 dp from the top and right edges, converted to pixels.
      int margin = DisplayUtils.dpToPx(closableLayout.context, 16);
      layoutParams.rightMargin = margin;
      layoutParams.topMargin = margin;
      closeButton.setLayoutParams(layoutParams);

      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Goes through the layout's listener, which calls closeAd.
          ClosableLayout.fireClose(closableLayout);
        }
      });
      closableLayout.addView(closeButton);
      closableLayout.requestLayout();
    }

    activity.setContentView(closableLayout);

    // hide the page body and show it again after 200 ms
    webView.loadUrl("javascript:(function () { \n" +
        "var disp =  document.getElementsByTagName('body')[0].style.display; \n" +
        "document.getElementsByTagName('body')[0].style.display = \"none\";\n" +
        "setTimeout(function() {  document.getElementsByTagName('body')[0].style.display = \"\"; }, 200)\n" +
        "} ())");

    DebugLog.logDebug("##HtmlActivityController##", "fireOnAdShown()");
    // The controller answers this event with fireOnAdShown and its logging beacons.
    EventBus.getInstance().publish(new EventPayloadProvider() {
      @Override
      public String getEventName() {
        return "event_ad_shown";
      }

      @Override
      public Object getPayload() {
        return new AdItem.AdItemBuilder()
            .setRank(2)
            .setTitle(controllerId)
            .setDescription("event_ad_shown")
            .item;
      }
    });
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onBackPressed() {
    // Back acts like the close button, so the controller is told the ad closed.
    closeAd();
  }

  @Override
  public void onPause() {

  }

  private static final class WebViewEventListener implements JsBridgeListener {

    /**
     * A weak reference, so the web view's listener does not keep this controller alive after the
     * activity goes.
     */
    private WeakReference<HtmlActivityController> controllerRef;

    private WebViewEventListener(HtmlActivityController controller) {
      this.controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onLinkClicked(final String link) {
      if (MnetUtils.isNullOrCleared(controllerRef)) {
        return;
      }

      final HtmlActivityController activityController = controllerRef.get();

      DebugLog.logDebug("##HtmlActivityController##", "fireOnAdClicked()");
      EventBus.getInstance().publish(new EventPayloadProvider() {
        @Override
        public String getEventName() {
          return "event_ad_clicked";
        }

        @Override
        public Object getPayload() {
          AdItem.AdItemBuilder builder = new AdItem.AdItemBuilder()
              .setRank(2)
              .setTitle(activityController.controllerId);
          // The clicked link travels in the item's landingUrl.
          builder.item.landingUrl = link;
          return builder
              .setDescription("event_ad_clicked")
              .item;
        }
      });

      // A click finishes the activity without publishing event_ad_closed; a ready controller
      // unsubscribes from further events when it handles the click.
      activityController.finishActivity();
    }

    @Override
    public void onPageLoaded(final String linkUrl) {
      if (MnetUtils.isNullOrCleared(controllerRef)) {
        return;
      }

      final HtmlActivityController activityController = controllerRef.get();

      DebugLog.logDebug("##HtmlActivityController##", "fireOnAdLoaded()");
      // The controller answers with fireOnAdLoaded, which marks a ready controller as ready to
      // show.
      EventBus.getInstance().publish(new EventPayloadProvider() {
        @Override
        public String getEventName() {
          return "event_ad_loaded";
        }

        @Override
        public Object getPayload() {
          return new AdItem.AdItemBuilder()
              .setTitle(activityController.controllerId)
              .setRank(2)
              .setDescription("event_ad_loaded")
              .item;
        }
      });
    }

    @Override
    public void onPageError(String link) {
    }
  }

  private void finishActivity() {
    // Does nothing when the activity is no longer available.
    activityRef.withReference(new ActionCallback<Activity>() {
      @Override
      public void onCleared() {
      }

      @Override
      public void onAvailable(Activity activity) {
        activity.finish();
      }
    });
  }

  private void closeAd() {

    EventBus.getInstance().publish(new EventPayloadProvider() {
      @Override
      public String getEventName() {
        return "event_ad_closed";
      }

      @Override
      public Object getPayload() {
        return new AdItem.AdItemBuilder()
            .setTitle(controllerId)
            .setRank(2)
            .setDescription("event_ad_closed")
            .item;
      }
    });

    finishActivity();

    // Called directly so the cache entry and references are released as soon as the ad is closed.
    onDestroy();
  }
}
