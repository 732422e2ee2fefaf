// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelectionArray (not
// served); type only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
