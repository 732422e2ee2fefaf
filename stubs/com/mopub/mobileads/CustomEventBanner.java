// Stand-in for MoPub's com.mopub.mobileads.CustomEventBanner: holds the listener a banner custom event reports to.
package com.mopub.mobileads;

import android.view.View;

public abstract class CustomEventBanner {
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();
    }
}
