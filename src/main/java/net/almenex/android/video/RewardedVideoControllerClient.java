/*
 * Pairs the fixed ad type code 5 with a factory for rewarded video controllers.
 */
package net.almenex.android.video;

import android.content.Context;

import briroro.AdController;
import briroro.RewardedVideoController;

import net.almenex.android.base.controllers.ControllerClient;

public final class RewardedVideoControllerClient implements ControllerClient {
    @Override
    public final int forAdType() {
        return 5;
    }

    @Override
    public final AdController newAdController(Context context) {
        // Each call builds a new controller for the given Context.
        return new RewardedVideoController(context);
    }
}
