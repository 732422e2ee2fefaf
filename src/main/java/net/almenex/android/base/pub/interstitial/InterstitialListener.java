/*
 * Adds click, close, error and shown callbacks to AdListener's onAdLoaded for an interstitial ad.
 */
package net.almenex.android.base.pub.interstitial;

import net.almenex.android.base.pub.AdListener;
import net.almenex.android.base.pub.error.MNetError;

/**
 * A publisher's callbacks of an interstitial ad.
 */
public interface InterstitialListener extends AdListener {

    void onAdClicked();

    void onAdClosed();

    /**
     * Receives the failure's message and numeric code.
     */
    void onError(MNetError error);

    void onInterstitialShown();
}
