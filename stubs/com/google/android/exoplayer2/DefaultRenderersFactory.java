// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultRenderersFactory (not served); the
// stand-in player hands decoding and rendering to android.media.MediaPlayer, so it holds only its context.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
