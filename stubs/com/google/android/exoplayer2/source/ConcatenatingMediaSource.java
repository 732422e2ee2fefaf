// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.ConcatenatingMediaSource (not served):
// media items played one after the other.
package com.google.android.exoplayer2.source;

import java.util.Arrays;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {
    public final List<MediaSource> mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = Arrays.asList(mediaSources);
    }
}
