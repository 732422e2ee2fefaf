package briroro;

import java.util.List;

/**
 * Sends tracking URLs with GET requests, each answer to the callback.
 */
public final class NetworkSender {

    public static void send(List<String> urls, ResponseCallback callback) {
        for (String url : urls) {
            if (MnetUtils.isWebUrl(url)) {
                HttpClient.get(new HttpRequest.HttpRequestBuilder(url).build(), callback);
            }
        }
    }
}
