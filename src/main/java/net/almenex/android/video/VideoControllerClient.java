package net.almenex.android.video;

import android.content.Context;

import briroro.gx;
import briroro.ol;

import net.almenex.android.base.controllers.ControllerClient;

public final class VideoControllerClient implements ControllerClient {
    @Override
    public final int forAdType() {
        // Each client reports its own type key; this one uses 3, the rewarded client 5.
        return 3;
    }

    @Override
    public final gx newAdController(Context context) {
        return new ol(context);
    }
}
