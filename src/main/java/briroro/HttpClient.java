/*
 * Static entry point for HTTP calls, sending each request through one shared HttpClientImpl. The
 * constructor takes the Volley wrapper from the Environment singleton and the ResponseDelivery
 * singleton, creating either one if needed. It runs once when the class loads, through the static
 * instance. get and post pass a method code to execute, which logs the request and wraps the
 * caller's callback in a ClientResponseCallback. That wrapper is given the response class, and the
 * request then goes to the Volley wrapper.
 */
package briroro;

public final class HttpClient {

    /**
     * Built when the class is first loaded, so Environment and ResponseDelivery are set up at that
     * point.
     */
    public static HttpClient instance = new HttpClient();
    public HttpClientImpl client;

    public HttpClient() {
        HttpClientImpl.Builder clientBuilder = new HttpClientImpl.Builder();
        // Environment and ResponseDelivery are created on demand here, so the client works even
        // when nothing has set them up before.
        if (Environment.instance == null) {
            Environment.instance = new Environment();
        }
        clientBuilder.client.wrapper = Environment.instance.httpWrapper;
        if (ResponseDelivery.instance == null) {
            ResponseDelivery.instance = new ResponseDelivery();
        }
        ResponseDelivery responseDelivery = ResponseDelivery.instance;
        clientBuilder.client.delivery = responseDelivery;
        client = clientBuilder.client;
    }

    // method: 1 = GET, 2 = PUT, 3 = POST
    private <T> void execute(final int method, final HttpRequest request,
                             final ResponseCallback<T> callback) {
        final HttpClientImpl httpClient = client;
        String methodName = null;
        // An unknown code leaves methodName null for the log, but the raw code is still passed
        // to the wrapper.
        switch (method) {
            case 1: methodName = "GET"; break;
            case 2: methodName = "PUT"; break;
            case 3: methodName = "POST"; break;
        }
        DebugLog.logDebug("##HttpClient##", "http call method: " + methodName + " url " + request.getUrl());
        DebugLog.logDebug("##HttpClient##", "params " + request.params);
        DebugLog.logDebug("##HttpClient##", "Body => " + request.body);
        // The callback's declared response class goes into the wrapper, which uses it to type the
        // result, for example String for ad markup.
        final Class<T> clazz = callback.getResponseClass();
        final ClientResponseCallback wrapper = new ClientResponseCallback(httpClient, clazz, callback);
        HttpClientVolleyWrapper httpWrapper = httpClient.wrapper;
        httpWrapper.execute(method, request, wrapper);
    }

    /**
     * GET uses code 1 and POST code 3; a request and callback are needed, and the result arrives
     * through the callback rather than as a return value.
     */
    public static <T> void get(HttpRequest request, ResponseCallback<T> callback) {
        instance.execute(1, request, callback);
    }

    public static <T> void post(HttpRequest request, ResponseCallback<T> callback) {
        instance.execute(3, request, callback);
    }
}
