package net.almenex.android.video;

import android.content.Context;

import briroro.FlagStore;

import net.almenex.android.base.Module;

/**
 * The video part of the SDK: registers the "video" capability, so bid requests carry video sizes.
 */
public final class VideoModule implements Module {
    @Override
    public final void init(Context context) {
        FlagStore.getInstance().setFlag("video", true);
    }
}
