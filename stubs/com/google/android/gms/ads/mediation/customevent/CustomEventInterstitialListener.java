// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener:
// what an interstitial custom event tells mediation.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
