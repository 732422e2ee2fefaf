/*
 * Supplies responsive banner ad controllers by reporting type code 6 and building a
 * ResponsiveBannerAdController for the given context.
 */
package net.almenex.android.banner;

import android.content.Context;

import briroro.AdController;
import briroro.ResponsiveBannerAdController;

import net.almenex.android.base.controllers.ControllerClient;

public final class ResponsiveBannerControllerClient implements ControllerClient {
  @Override
  public final int forAdType() {
    return 6;
  }

  @Override
  public final AdController newAdController(Context context) {
    // Each call makes a new controller; none is cached.
    return new ResponsiveBannerAdController(context);
  }
}
