/*
 * Pairs the fixed ad type code 3 with a factory for video ad controllers.
 */
package net.almenex.android.video;

import android.content.Context;

import briroro.AdController;
import briroro.VideoAdController;

import net.almenex.android.base.controllers.ControllerClient;

public final class VideoControllerClient implements ControllerClient {
    @Override
    public final int forAdType() {
        return 3;
    }

    @Override
    public final AdController newAdController(Context context) {
        // Builds a fresh controller on every call and never reuses one.
        return new VideoAdController(context);
    }
}
