package net.almenex.android.banner;

import android.content.Context;

import briroro.FlagStore;

import net.almenex.android.base.Module;

/**
 * The banner part of the SDK: registers the "banner" capability, so bid requests carry banner sizes.
 */
public final class BannerModule implements Module {
  @Override
  public final void init(Context context) {
    FlagStore.getInstance().setFlag("banner", true);
  }
}
