// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DefaultDataSource (not served): keeps
// what it is made with; android.media.MediaPlayer reads the media of the stand-in player.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSource implements DataSource {
    public final Context context;
    public final TransferListener listener;
    public final String userAgent;

    public DefaultDataSource(Context context, TransferListener listener, String userAgent,
            boolean allowCrossProtocolRedirects) {
        this.context = context;
        this.listener = listener;
        this.userAgent = userAgent;
    }
}
