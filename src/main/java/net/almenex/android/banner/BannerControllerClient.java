/*
 * Supplies banner ad controllers by reporting type code 1 and building a BannerAdController for
 * the given context.
 */
package net.almenex.android.banner;

import android.content.Context;

import briroro.AdController;
import briroro.BannerAdController;

import net.almenex.android.base.controllers.ControllerClient;

public final class BannerControllerClient implements ControllerClient {
  @Override
  public final int forAdType() {
    // Distinct from the 6 reported by the responsive banner client.
    return 1;
  }

  @Override
  public final AdController newAdController(Context context) {
    return new BannerAdController(context);
  }
}
