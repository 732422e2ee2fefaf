package briroro;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;

/**
 * Delivers HTTP answers on the main thread.
 */
public final class ResponseDelivery extends ExecutorDelivery {

    public static ResponseDelivery instance;

    public ResponseDelivery() {
        super(new Handler(Looper.getMainLooper()));
    }
}
