// Stand-in for Google Mobile Ads' banner com.google.android.gms.ads.AdView: loadAd shows a plain
// grey placeholder and reports it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onAdLoaded before returning; the SDK's AdView loads asynchronously and reports
     * later.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setHeight((int) (AdSize.BANNER.height * getResources().getDisplayMetrics().density));
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
