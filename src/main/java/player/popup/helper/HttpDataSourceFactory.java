package player.popup.helper;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Makes the data sources of the queue's items: local files and content, and HTTP streams read with the
 * given user agent, their transfers reported to the bandwidth meter.
 */
public class HttpDataSourceFactory extends DefaultDataSourceFactory {
    public HttpDataSourceFactory(final Context context, final String userAgent,
                                 final DefaultBandwidthMeter bandwidthMeter) {
        super(context, userAgent, bandwidthMeter);
    }
}
