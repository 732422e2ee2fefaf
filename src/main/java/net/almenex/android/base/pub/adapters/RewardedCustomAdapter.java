/*
 * Declares the calls of a rewarded video custom event: setting it up with the mediating SDK's
 * request, listener and adapter passed as Object, loading and showing the video, and following the
 * host's lifecycle.
 */
package net.almenex.android.base.pub.adapters;

import android.content.Context;
import android.os.Bundle;

/**
 * A rewarded video custom event for Google's mediation.
 */
public interface RewardedCustomAdapter {

    void initialize(Context context, Object request, String serverParameter, Object listener, Bundle extras,
                    Bundle customEventExtras, Object adapter);

    boolean isInitialized();

    void loadAd(Object request, Bundle extras, Bundle customEventExtras);

    void showVideo();

    void onDestroy();

    void onPause();

    void onResume();
}
