// Stand-in for the clockbyte admobadapter's BannerAdViewWrappingStrategyBase: how a banner is put
// into, and taken out of, its row.
package com.clockbyte.admobadapter.bannerads;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

public abstract class BannerAdViewWrappingStrategyBase {
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);

    protected abstract void addAdViewToWrapper(ViewGroup wrapper, AdView ad);

    protected abstract void recycleAdViewWrapper(ViewGroup wrapper, AdView ad);
}
