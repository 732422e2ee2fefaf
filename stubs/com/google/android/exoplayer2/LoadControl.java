// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.LoadControl (not served); type only.
package com.google.android.exoplayer2;

public interface LoadControl {
}
