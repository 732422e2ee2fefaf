/*
 * Lets controller lookup create MRAID controllers: it claims ad type 2 and builds a controller for
 * the given context.
 */
package net.almenex.android.mraid;

import android.content.Context;

import briroro.AdController;
import briroro.MraidAdController;

import net.almenex.android.base.controllers.ControllerClient;

/**
 * Makes the controller of MRAID ads (ad type 2).
 */
public final class MraidControllerClient implements ControllerClient {
  @Override
  public final int forAdType() {
    return 2;
  }

  @Override
  public final AdController newAdController(Context context) {
    // Each call builds a new controller; none is cached or shared.
    return new MraidAdController(context);
  }
}
