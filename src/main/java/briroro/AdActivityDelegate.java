/*
 * Shows an ad full-screen inside an activity. onCreate reads a controller id from the launching
 * intent and fetches the matching ad view from WebViewCache. It wraps the view in an
 * MraidClosableLayout on a white background, schedules the close button and publishes
 * event_ad_shown on EventBus. Closing, by the layout's close listener or by back, finishes the
 * activity and publishes event_ad_closed. onDestroy hands the view back to the cache under the
 * same id and drops the references. The start, stop, resume and pause callbacks do nothing.
 */
package briroro;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public final class AdActivityDelegate implements ActivityCallbacks {

    /**
     * Held weakly so the delegate does not keep a finished activity alive. onBackPressed finishes
     * through it when no layout was built.
     */
    public WeakReference<Activity> activityRef;

    public String controllerId;

    public MraidClosableLayout closeableLayout;

    public View adView;

    @Override
    public void onCreate(final Activity activity) {

        activityRef = new WeakReference<>(activity);

        // Window features must be requested before any content is set. So this runs ahead of
        // setContentView, and it runs even when the id turns out to be missing.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        controllerId = activity.getIntent().getStringExtra("controller_id");
        // Without an id the method returns before any content is set or any shown event is
        // published, leaving an empty full-screen window.
        if (controllerId == null) {
            MNetLogger.error("controller id should not be null");
            return;
        }
        closeableLayout = new MraidClosableLayout(activity);
        closeableLayout.setOnCloseListener(new MraidClosableLayout.OnCloseListener() {
            @Override
            public void onClose(int gravity) {
                activity.finish();


                EventBus.getInstance().publish(new EventPayloadProvider() {
                    @Override
                    public String getEventName() {
                        return "event_ad_closed";
                    }
                    @Override
                    public Object getPayload() {
                        // The controller id travels as the item title and the event name as the
                        // description. The shown event below uses the same shape.
                        return new AdItem.AdItemBuilder()
                                .setDescription("event_ad_closed")
                                .setTitle(controllerId)
                                .item;
                    }
                });

                Activity activity = activityRef.get();
                if (activity != null) activity.finish();
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The view is looked up by controller id and is given back under that same id in
        // onDestroy.
        adView =
                WebViewCache.getInstance().
                        get(controllerId);
        closeableLayout.addView(adView);
        closeableLayout.scheduleCloseButton();


            params.gravity = Gravity.CENTER;

        closeableLayout.setLayoutParams(params);

        // Context.getColor(int) exists only from API 23 (M), so older devices use the deprecated
        // Resources call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            closeableLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        } else {
            closeableLayout.setBackgroundColor(activity.getColor(android.R.color.white));
        }

        activity.setContentView(closeableLayout);

        EventBus.getInstance().publish(new EventPayloadProvider() {
            @Override
            public String getEventName() {
                return "event_ad_shown";
            }
            @Override
            public Object getPayload() {
                return new AdItem.AdItemBuilder()
                        .setDescription("event_ad_shown")
                        .setTitle(controllerId)
                        .item;
            }
        });

    }

    @Override
    public void onDestroy() {
        // Returns the view to WebViewCache before the fields are cleared. If onCreate returned
        // early, both the id and the view are null here.
        WebViewCache.getInstance().
                remove(controllerId, adView);
        if (!MnetUtils.isNullOrCleared(activityRef)) {
            activityRef = null;
        }
        adView = null;
    }

    /** Back closes the ad as its close button does. */
    @Override
    public void onBackPressed() {
        if (closeableLayout != null) {
            closeableLayout.performClose();
        } else {
            activityRef.get().finish();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }


}
