/*
 * Declares the calls MoPub's mediation makes on a custom event: loading a banner, loading an
 * interstitial of a given ad type, and showing it. The listeners are passed as Object.
 */
package net.almenex.android.base.pub.adapters;

import android.content.Context;

import java.util.Map;

/**
 * A banner or interstitial custom event for MoPub's mediation.
 */
public interface CustomMopubAdapter {

    void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras,
                      Object customEventListener);

    void loadInterstitial(Context context, int adType, Object customEventListener, Map<String, Object> localExtras,
                          Map<String, String> serverExtras);

    void show();
}
