// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSource (not served); type and
// Factory only: android.media.MediaPlayer reads the media of the stand-in player.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
