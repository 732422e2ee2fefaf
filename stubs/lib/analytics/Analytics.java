// Stand-in for the app's analytics service (lib.analytics.Analytics): init and shutdown only mark
// whether it runs; nothing is sent anywhere.
package lib.analytics;

import android.content.Context;

public class Analytics {
    public static boolean running;

    public static void init(Context context) {
        running = true;
    }

    public static void shutdown() {
        running = false;
    }
}
