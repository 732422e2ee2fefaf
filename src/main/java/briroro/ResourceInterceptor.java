package briroro;

/**
 * Answers a web view's resource request itself (the MRAID script), or lets it through.
 */
public interface ResourceInterceptor {

    InterceptResult intercept(String url);
}
