// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource (not served); type only: the
// stand-in player reads ExtractorMediaSource and ConcatenatingMediaSource directly.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
