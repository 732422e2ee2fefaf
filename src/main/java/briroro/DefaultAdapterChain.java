/*
 * Passes one ad request through a list of ChainAdapter steps that share the same Call, which
 * carries intermediate results such as cached bids, bid request, bodies and responses. A step
 * continues with proceed or stops with fail, and when the list is exhausted the Call's adResponse
 * goes to onBidResponse. Both outcomes are posted to the main looper, so the callback runs on the
 * main thread whatever thread a step uses.
 */
package briroro;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Runs an ad request through the adapters in order; the callback hears on the main thread.
 */
public final class DefaultAdapterChain implements AdapterChain {

    public final List<ChainAdapter> adapters;

    public DefaultAdapterChain(List<ChainAdapter> adapters) {
        this.adapters = adapters;
    }

    @Override
    public void requestAd(AdRequest request, LoadCallback callback) {
        new Call(this, request, callback).proceed();
    }

    /** One request on its way through the chain, with what the steps made of it. */
    public static final class Call {
        public final DefaultAdapterChain chain;
        public final AdRequest request;
        public final LoadCallback callback;
        public int index;
        public List<Ad2> cachedBids;
        public BidRequest bidRequest;
        public String body;
        public String responseBody;
        public BidResponse bidResponse;
        public AdResponse adResponse;

        public Call(DefaultAdapterChain chain, AdRequest request, LoadCallback callback) {
            this.chain = chain;
            this.request = request;
            this.callback = callback;
        }

        public void proceed() {
            if (index < chain.adapters.size()) {
                // index moves before handle runs, so a step that calls proceed from inside handle
                // reaches the next adapter, not itself.
                ChainAdapter adapter = chain.adapters.get(index++);
                try {
                    adapter.handle(this);
                } catch (Exception e) {
                    // A step that throws ends the request as an internal error with code 5.
                    fail(new AdException(AdError2.INTERNAL_ERROR.toString(), 5, e));
                }
                return;
            }
            // With an empty adapter list, or when no step set adResponse, the callback receives
            // null.
            final AdResponse response = adResponse;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onBidResponse(response);
                }
            });
        }

        public void fail(final AdException error) {
            DebugLog.logDebug("##AdapterChain##", "ad request failed: " + error.getMessage());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoadFailed(error);
                }
            });
        }
    }
}
