package briroro;

import android.app.Activity;

/**
 * The controller of an MNetActivity: the activity's lifecycle is handed on to it.
 */
public interface ActivityCallbacks {

    void onCreate(Activity activity);

    default void onStart() {
    }

    default void onStop() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onBackPressed() {
    }

    default void onConfigurationChanged() {
    }
}
