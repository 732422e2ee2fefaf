// Stand-in for the clockbyte admobadapter's AdmobBannerRecyclerAdapterWrapper and its Builder:
// the builder keeps the settings; build returns the wrapper holding them.
package com.clockbyte.admobadapter.bannerads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;

/**
 * Unlike the library's wrapper, which is itself a RecyclerView adapter that inserts banner rows
 * among the wrapped adapter's items, this stub only holds the builder's settings and shows no ads.
 */
public class AdmobBannerRecyclerAdapterWrapper {
    public final Builder settings;

    public AdmobBannerRecyclerAdapterWrapper(Builder settings) {
        this.settings = settings;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public final Context context;
        public int limitOfAds, firstAdIndex, noOfDataBetweenAds;
        public AdSize adSize;
        public RecyclerView.Adapter adapter;
        public String adUnitId;
        public BannerAdViewWrappingStrategyBase wrappingStrategy;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLimitOfAds(int limitOfAds) {
            this.limitOfAds = limitOfAds;
            return this;
        }

        public Builder setFirstAdIndex(int firstAdIndex) {
            this.firstAdIndex = firstAdIndex;
            return this;
        }

        public Builder setNoOfDataBetweenAds(int noOfDataBetweenAds) {
            this.noOfDataBetweenAds = noOfDataBetweenAds;
            return this;
        }

        public Builder setSingleAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setSingleAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setAdViewWrappingStrategy(BannerAdViewWrappingStrategyBase wrappingStrategy) {
            this.wrappingStrategy = wrappingStrategy;
            return this;
        }

        public AdmobBannerRecyclerAdapterWrapper build() {
            return new AdmobBannerRecyclerAdapterWrapper(this);
        }
    }
}
