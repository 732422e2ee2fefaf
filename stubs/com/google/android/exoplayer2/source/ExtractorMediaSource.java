// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.ExtractorMediaSource (not served): one
// media item, its uri and its tag; the stand-in player plays the uri with android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    public final Uri uri;
    public final Object tag;

    ExtractorMediaSource(Uri uri, Object tag) {
        this.uri = uri;
        this.tag = tag;
    }

    public static final class Factory {
        public final DataSource.Factory dataSourceFactory;
        private Object tag;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, tag);
        }
    }
}
