// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.TransferListener (not served); type only.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
