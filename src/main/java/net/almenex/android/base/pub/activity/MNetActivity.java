package net.almenex.android.base.pub.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import net.almenex.android.base.activity.ActivityDelegate;

/**
 * Declares an activity to be used for displaying advertisements.
 *
 */
public final class MNetActivity extends Activity {

    public static final String TAG = "##MNetActivity##";

    /**
     * ARGB colour: alpha 0x66 = 102/255, about 40% opaque black behind the ad.
     */
    public static final String SEMITRANSPARENT_COLOR = "#66000000";

    public ActivityDelegate mDelegateInstance;

    /**
     * <p/>
     * Configures the activity parameters and calls {@link
     * Activity#onCreate(android.os.Bundle)}.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Created before super.onCreate, so every later lifecycle callback can use it without a
        // null check.
        mDelegateInstance = new ActivityDelegate(this, savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // getWindow() is null-checked; without a window the backdrop is simply skipped.
            window.getDecorView().setBackgroundColor(Color.parseColor(SEMITRANSPARENT_COLOR));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * <p/>
     * Calls {@link Activity#onStart()} and notifies the delegate.
     */
    @Override
    public void onStart() {
        super.onStart();
        mDelegateInstance.onStart();
    }

    /**
     * <p/>
     * Calls {@link Activity#onResume()} and notifies the delegate.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDelegateInstance.onResume();
    }

    /**
     * <p/>
     * Calls {@link Activity#onPause()} and notifies the delegate.
     */
    @Override
    public void onPause() {
        super.onPause();
        mDelegateInstance.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDelegateInstance.onConfigurationChanged(newConfig);
    }

    /**
     * <p/>
     * Calls {@link Activity#onStop()} and notifies the delegate.
     */
    @Override
    public void onStop() {
        super.onStop();
        mDelegateInstance.onStop();
    }

    /**
     * <p/>
     * Calls {@link Activity#onDestroy()} and notifies the delegate.
     */
    @Override
    public void onDestroy() {
        // As in the other callbacks, the framework call comes first and the delegate is told
        // afterwards.
        super.onDestroy();
        mDelegateInstance.onDestroy();
    }

    /**
     * <p/>
     * Notifies the delegate instead of calling {@link Activity#onBackPressed()}.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back finishes the activity only if the delegate
        // does so itself.
        mDelegateInstance.onBackPressed();
    }
}
