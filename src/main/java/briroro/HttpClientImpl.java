package briroro;

/**
 * HttpClient's transport and the delivery of its answers.
 */
public final class HttpClientImpl {

    public HttpClientVolleyWrapper wrapper;
    public ResponseDelivery delivery;

    public static final class Builder {
        public final HttpClientImpl client = new HttpClientImpl();
    }
}
