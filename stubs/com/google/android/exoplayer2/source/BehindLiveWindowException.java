// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.BehindLiveWindowException (not served).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
