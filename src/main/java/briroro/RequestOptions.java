package briroro;

/**
 * Plain holder with no JsonKey fields.
 */
public final class RequestOptions {

    public boolean allowCookies;
    public boolean allowLocation;
    public int timeoutSeconds;
    public int retryCount;
    public boolean debugMode;
    public boolean verbose;

    /**
     * Two booleans, two ints, then two booleans: swapping arguments of the same type still
     * compiles but silently changes meaning. create is only a static alias for this constructor.
     */
    public RequestOptions(boolean cookies, boolean location, int timeout, int retries,
                          boolean debug, boolean verbose) {
        allowCookies = cookies;
        allowLocation = location;
        timeoutSeconds = timeout;
        retryCount = retries;
        debugMode = debug;
        this.verbose = verbose;
    }

    public static RequestOptions create(boolean cookies, boolean location,int timeout,
                                            int retryCount, boolean debug, boolean verbose) {
        return new RequestOptions(cookies, location, timeout, retryCount, debug, verbose);
    }
}
