/*
 * Turns HttpRequest objects into Volley requests on one lazily started queue and routes the
 * byte-array result to ClientResponseCallback. The queue has no cache and two network threads, and
 * delivers through the shared ResponseDelivery, which it creates if none exists yet.
 */
package briroro;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends HttpClient's requests with Volley; the answers come through ResponseDelivery.
 */
public final class HttpClientVolleyWrapper {

    public RequestQueue queue;

    public synchronized RequestQueue getQueue() {
        if (queue == null) {
            if (ResponseDelivery.instance == null) {
                ResponseDelivery.instance = new ResponseDelivery();
            }
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 2,
                    ResponseDelivery.instance);
            queue.start();
        }
        return queue;
    }

    /** method: 1 = GET, 2 = PUT, 3 = POST. */
    public void execute(int method, final HttpRequest request, final ClientResponseCallback callback) {
        // Any method code other than 2 or 3 is sent as GET.
        int volleyMethod = method == 3 ? Request.Method.POST
                : method == 2 ? Request.Method.PUT : Request.Method.GET;
        Request<byte[]> volleyRequest = new Request<byte[]>(volleyMethod, request.getUrl(), callback) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // A response without data is delivered as an empty array, so onResponse always
                // gets non-null bytes.
                return Response.success(response.data != null ? response.data : new byte[0],
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                callback.onResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The request's params map is sent as HTTP headers, not as query or form
                // parameters.
                return request.params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // A null body sends none; a non-null one is sent as UTF-8 to match the fixed JSON
                // content type.
                return request.body != null ? request.body.getBytes(StandardCharsets.UTF_8) : null;
            }
        };
        // Keeps Volley from looking up or storing this request in a cache.
        volleyRequest.setShouldCache(false);
        getQueue().add(volleyRequest);
    }
}
