/*
 * Bridges Volley's byte-array answers and errors to a typed ResponseCallback: bytes arrive through
 * onResponse, called by HttpClientVolleyWrapper, and errors through Volley's error listener.
 */
package briroro;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Turns a raw HTTP answer into the class the callback asks for, or its error.
 */
public final class ClientResponseCallback<T> implements Response.ErrorListener {

    public final HttpClientImpl client;
    public final Class<T> responseClass;
    public final ResponseCallback<T> callback;

    public ClientResponseCallback(HttpClientImpl client, Class<T> responseClass, ResponseCallback<T> callback) {
        this.client = client;
        this.responseClass = responseClass;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void onResponse(byte[] data) {
        // Only InputStream gets the raw bytes; every other responseClass gets a UTF-8 String, so
        // the callback's type must be String or InputStream.
        Object body;
        if (responseClass == InputStream.class) {
            body = new ByteArrayInputStream(data);
        } else {
            body = new String(data, StandardCharsets.UTF_8);
        }
        callback.onSuccess((T) body);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFailure(error);
    }
}
