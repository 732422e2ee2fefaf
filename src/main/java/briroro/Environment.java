package briroro;

/**
 * The process's HTTP transport.
 */
public final class Environment {

    public static Environment instance;

    public final HttpClientVolleyWrapper httpWrapper = new HttpClientVolleyWrapper();
}
