// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd: loadAd reports a loaded
// ad on the main thread; show opens a plain placeholder dialog that reports display and dismissal.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public final Context context;
    public InterstitialAdListener listener;
    public boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Audience Network, which fetches an ad for the placement and can report onError, this
     * stub always reports success.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null)
                .setOnDismissListener(d -> {
                    if (listener != null) {
                        listener.onInterstitialDismissed(this);
                    }
                }).show();
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return true;
    }
}
