package net.almenex.android.base.pub.adapters;

import android.content.Context;
import android.os.Bundle;

/**
 * A banner or interstitial custom event for Google's mediation; the mediating SDK's objects are
 * handed in as Object and reached by reflection.
 */
public interface CustomAdapter {

    void loadCustomAd(Context context, Object listener, String serverParameter, Object adSize, Object request,
                      Bundle customEventExtra);

    void requestInterstitialAd(Context context, Object listener, String serverParameter, int adFormat,
                               Object mediationAdRequest, Bundle customEventExtra);

    void showInterstitial();

    void onDestroy();

    void onResume();

    void onPause();
}
