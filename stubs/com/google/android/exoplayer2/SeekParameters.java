// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SeekParameters (not served): how far a seek may
// move off the asked position.
package com.google.android.exoplayer2;

public final class SeekParameters {
    public static final SeekParameters DEFAULT = new SeekParameters(0, 0);

    public final long toleranceBeforeUs;
    public final long toleranceAfterUs;

    public SeekParameters(long toleranceBeforeUs, long toleranceAfterUs) {
        this.toleranceBeforeUs = toleranceBeforeUs;
        this.toleranceAfterUs = toleranceAfterUs;
    }
}
