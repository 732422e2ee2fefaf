// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.RenderersFactory (not served); type only.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
