/*
 * Holds the parameters for one ad fetch: an ad type code, an ad unit id, a size and a map of
 * string extras. The constructor and most setters are private, so requests come from the nested
 * Builder. Each Builder method forwards to the matching private setter on the single request it
 * created and returns itself for chaining.
 */
package net.almenex.android.base.pub.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Data class used by the MNet base libraries to fetch an Ad
 */
public final class AdRequest {
    public Map<String, String> mExtras;
    public int mAdType;
    public String mAdUnitId;
    public AdSize mAdSize;

    private AdRequest() {
        // Starts with an empty map so addExtras never meets null; a repeated key keeps only the
        // last value.
        mExtras = new HashMap<>();
    }

    private void addExtras(String k, String v) {
        mExtras.put(k, v);
    }

    private void setAdType(int adType) {
        this.mAdType = adType;
    }

    private void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public final AdSize getAdSize() {
        return mAdSize;
    }

    public final void setSize(AdSize adSize) {
        this.mAdSize = adSize;
    }

    public final int getAdType() {
        return mAdType;
    }

    public final String getAdUnitId() {
        return mAdUnitId;
    }

    public final Map<String, String> getExtras() {
        return mExtras;
    }

    public static class Builder {
        public AdRequest mAdRequest;

        public Builder() {
            this.mAdRequest = new AdRequest();
        }

        public Builder addExtras(String k, String v) {
            this.mAdRequest.addExtras(k, v);
            return this;
        }

        public Builder setAdType(int adType) {
            this.mAdRequest.setAdType(adType);
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.mAdRequest.setAdUnitId(adUnitId);
            return this;
        }

        public Builder setSize(AdSize adSize) {
            this.mAdRequest.setSize(adSize);
            return this;
        }

        /**
         * Hands back the same instance the builder keeps editing, so builder calls made after
         * build still change it.
         */
        public AdRequest build() {
            return mAdRequest;
        }
    }
}
