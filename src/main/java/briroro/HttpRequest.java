/*
 * A mutable request value filled in by HttpRequestBuilder.
 */
package briroro;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: its URL, headers and body.
 */
public final class HttpRequest {

    public String url;
    /**
     * HttpClientVolleyWrapper sends these entries as HTTP headers.
     */
    public Map<String, String> params = new HashMap<>();
    public String body;

    public String getUrl() {
        return url;
    }

    public static final class HttpRequestBuilder {
        public final HttpRequest request = new HttpRequest();

        public HttpRequestBuilder(String url) {
            request.url = url;
        }

        public HttpRequestBuilder setBody(String body) {
            request.body = body;
            return this;
        }

        /**
         * Returns the builder's single instance, so later setBody calls change a request already
         * built.
         */
        public HttpRequest build() {
            return request;
        }
    }
}
