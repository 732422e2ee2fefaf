package net.almenex.android.base.pub;

/**
 * Told when a video ad starts and when it completes.
 */
public interface VideoAdListener {

    void onVideoStarted();

    void onVideoCompleted();
}
