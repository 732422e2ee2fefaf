/*
 * Validates bids by expiry time: an expiry of 0 always passes, a bid for which isAdxd is true
 * fails whenever its expiry is non-zero, and any other bid passes only while more than 200 ms
 * remain. A bid that fails on time has its expiry URLs filled with its macros and fired, and a
 * prediction-expired analytics event is tracked, both on a background executor so isValid returns
 * at once.
 */
package briroro;

import android.text.TextUtils;

import java.util.List;

public final class DefaultBidValidator implements BidValidator {
    @Override
    public boolean isValid(final Ad2 ad) {
        // Zero expiry means the bid never expires, and this check runs before the isAdxd check, so
        // such bids pass even when isAdxd is true.
        if (0 == ad.expiry) {
            return true;
        }
        if (ad.isAdxd()) {
            return false;
        }
        // The 200 ms margin treats nearly expired bids as already expired; with expiry = now +
        // 150, remaining is -50 and the bid fails.
        long delayMs = 200;
        long remaining = ad.expiry - delayMs - System.currentTimeMillis();
        if (remaining > 0) {
            return true;
        }

        // the bid has expired: fire its expiry logs in the background
        BackgroundExecutor.submit(new SafeRunnable() {
            @Override
            public void execute() {
                List<String> logs = ad.eventLogs;
                if (logs != null) {
                    for (final String url : logs) {
                        // The LogCache singleton is created on first use if no other code has
                        // created it yet.
                        if (LogCache.instance == null) {
                            LogCache.instance = new LogCache();
                        }
                        // Macros in each URL are filled from this bid, and only results that
                        // MnetUtils.isWebUrl accepts are requested.
                        String modified = LogCache.instance.macroReplacer.fill(url, new LogCache.BidMacroResolver(ad));
                        if (MnetUtils.isWebUrl(modified)) {
                            HttpClient.get(new HttpRequest.HttpRequestBuilder(modified).build(), new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    DebugLog.logDebug("##MNetBidValidator##", "expiry logs fired");
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    DebugLog.logDirectError("##MNetBidValidator##", "expiry logs error: ", error);
                                }

                                @Override
                                public Class<String> getResponseClass() {
                                    return String.class;
                                }
                            });
                        }
                    }
                }

                // The analytics event is sent only when the bid has debug info, which is passed as
                // the prediction id.
                if (!TextUtils.isEmpty(ad.debugInfo)) {
                    Analytics.getInstance().track(
                            Event.EventFactory
                                    .create("predicted_bid_expired")
                                    .withParam("prediction_id", ad.debugInfo)
                    );
                }
            }
        });

        // The result does not wait for the background logging.
        return false;
    }
}
