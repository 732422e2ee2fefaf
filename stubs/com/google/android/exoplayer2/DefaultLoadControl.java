// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultLoadControl (not served); the stand-in
// player leaves buffering to android.media.MediaPlayer.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
