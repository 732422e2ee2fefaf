/*
 * Builds a RewardedVideoCore for a context and ad unit id and wraps it in a RewardedVideo.
 */
package net.almenex.android.base.pub.rewarded;

import android.content.Context;

import briroro.RewardedVideoCore;

import net.almenex.android.base.pub.logging.Logger;

public final class RewardedVideos {

    public static RewardedVideo getInstance(Context context, String adUnitId) {
        try {
            RewardedVideoCore core = RewardedVideoCore.create(
                    context, adUnitId);
            return new RewardedVideo(core);
        } catch (Exception e) {
            Logger.notify(e);
            // A creation failure yields null, so callers must check the result.
            return null;
        }
    }
}
