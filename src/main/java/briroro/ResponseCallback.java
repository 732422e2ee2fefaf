package briroro;

/**
 * The answer to one HTTP request, converted to the class it asks for (String or InputStream).
 */
public interface ResponseCallback<T> {

    Class<T> getResponseClass();

    void onSuccess(T response);

    void onFailure(Throwable error);
}
