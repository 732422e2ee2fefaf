// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelector (not served); type
// only: android.media.MediaPlayer picks the tracks of the stand-in player.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
