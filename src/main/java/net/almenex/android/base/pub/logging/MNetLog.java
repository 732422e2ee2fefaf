package net.almenex.android.base.pub.logging;

import android.util.Log;

/**
 * The SDK's messages to the publisher, in the platform log.
 */
public final class MNetLog {

    public static final String TAG = "##MNet##";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
