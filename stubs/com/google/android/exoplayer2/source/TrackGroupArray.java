// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.TrackGroupArray (not served); type only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
