package net.almenex.android.base.controllers;

import android.content.Context;

import briroro.AdController;

/**
 * Makes the ad controller of one ad type (found by ControllerFactory through
 * META-INF/services).
 */
public interface ControllerClient {

    int forAdType();

    AdController newAdController(Context context);
}
