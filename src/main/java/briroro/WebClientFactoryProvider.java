package briroro;

/**
 * Lazily creates one DefaultWebClientFactory and returns that same instance on every call.
 */
public final class WebClientFactoryProvider {

    public static WebClientFactoryProvider instance;
    public WebClientFactory webClientFactory;

    public WebClientFactoryProvider() {
        webClientFactory = new DefaultWebClientFactory();
    }

    public static WebClientFactory getWebClientFactory() {
        if (instance == null) instance = new WebClientFactoryProvider();
        return instance.webClientFactory;
    }
}
