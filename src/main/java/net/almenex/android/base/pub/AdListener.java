package net.almenex.android.base.pub;

/**
 * Told when an ad has loaded.
 */
public interface AdListener {

    void onAdLoaded();
}
