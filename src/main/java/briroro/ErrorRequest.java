/*
 * Builds the final tracker URLs: each template gets its macros replaced from the set error code
 * and duration, then every non-null parameter appended. Setters return this so calls chain before
 * build.
 */
package briroro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * VAST tracking URLs with their macros filled ([ERRORCODE], [CONTENTPLAYHEAD], [CACHEBUSTING])
 * and the extra parameters appended.
 */
public final class ErrorRequest {

    public final List<String> urls;
    public final Map<String, String> params = new HashMap<>();
    public int errorCode;
    public int duration;
    public int retryCount;
    public Object extra;

    public ErrorRequest(List<String> urls) {
        this.urls = urls;
    }

    public ErrorRequest setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public ErrorRequest duration(int duration) {
        this.duration = duration;
        return this;
    }

    public ErrorRequest requestId(String requestId) {
        params.put("request_id", requestId);
        return this;
    }

    public ErrorRequest setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public ErrorRequest setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    public List<String> build() {
        List<String> result = new ArrayList<>();
        // duration is in milliseconds; 3723456 gives 3723 s and a playhead of 01:02:03.456.
        int seconds = duration / 1000;
        String playhead = String.format(Locale.US, "%02d:%02d:%02d.%03d", seconds / 3600, seconds / 60 % 60,
                seconds % 60, duration % 1000);
        for (String url : urls) {
            // Null templates are skipped, so the result can be shorter than urls.
            if (url == null) {
                continue;
            }
            StringBuilder filled = new StringBuilder(url.replace("[ERRORCODE]", String.valueOf(errorCode))
                    .replace("[CONTENTPLAYHEAD]", playhead)
                    .replace("[CACHEBUSTING]", String.valueOf(10000000 + new Random().nextInt(90000000))));
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    // The first parameter starts the query with ? unless the URL already has one,
                    // and the rest use &, e.g. a?x=1 becomes a?x=1&request_id=r.
                    filled.append(filled.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
                }
            }
            result.add(filled.toString());
        }
        return result;
    }
}
