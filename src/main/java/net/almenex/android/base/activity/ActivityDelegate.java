/*
 * Picks an activity controller using the launching intent's integer activity_type extra and the
 * registry's factory map, then passes the host activity's lifecycle callbacks on to it. The
 * constructor must run first, because the forwarding methods call the controller it stores.
 */
package net.almenex.android.base.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import briroro.ActivityCallbacks;
import briroro.ActivityControllerFactory;
import briroro.DebugLog;
import briroro.ActivityControllerRegistry;

public final class ActivityDelegate {
	public static final String TAG = "##ActivityDelegate##";
  public ActivityCallbacks mActivityController;

  /**
   * Throws IllegalStateException when the intent or the extra is missing; an unregistered type is
   * only logged, and the activity is then finished.
   */
  public ActivityDelegate(Activity activity, Bundle savedInstanceState) {
    if (activity.getIntent() == null) {
      throw new IllegalStateException("intent should not be null");
    }

    if (!activity.getIntent().hasExtra("activity_type")) {
      throw new IllegalStateException("activity type must be specified");
    }

    // The -1 default never applies here, because hasExtra has already confirmed that the key is
    // present.
    int activityType = activity.getIntent().getIntExtra("activity_type", -1);
    ActivityControllerFactory factory = ActivityControllerRegistry.getInstance().activityControllerFactories.get(
        activityType);
    if (factory != null) {
      mActivityController = factory.create();
    } else {
      DebugLog.logEvent("##ActivityControllerFactory##", "activity controller not found for type "
          + activityType);
    }
    // Also covers a factory whose create returns null; the activity is finished and the
    // controller's onCreate is skipped.
    if (mActivityController == null) {
      activity.finish();
      return;
    }
    mActivityController.onCreate(activity);
  }

  public final void onConfigurationChanged(Configuration config) {
    mActivityController.onConfigurationChanged();
  }

  public final void onStart() {
  }

  public final void onResume() {
    mActivityController.onResume();
  }

  public final void onPause() {
    mActivityController.onPause();
  }

  public final void onStop() {
  }

  public final void onDestroy() {
    // Null when no factory was registered for the type: the activity finished in onCreate.
    if (mActivityController != null) mActivityController.onDestroy();
  }

  public final void onBackPressed() {
    mActivityController.onBackPressed();
  }
}
