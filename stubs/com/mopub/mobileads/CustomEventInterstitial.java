// Stand-in for MoPub's com.mopub.mobileads.CustomEventInterstitial: holds the listener an interstitial custom
// event reports to.
package com.mopub.mobileads;

public abstract class CustomEventInterstitial {
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }
}
