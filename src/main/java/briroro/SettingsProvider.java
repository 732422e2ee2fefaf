package briroro;

/**
 * Lazily creates one DefaultWebClientFactory and returns that same instance on every call.
 */
public final class SettingsProvider {

    public static SettingsProvider instance;
    public WebClientFactory settings;

    public SettingsProvider() {
        settings = new DefaultWebClientFactory();
    }

    public static WebClientFactory getSettings() {
        if (instance == null) instance = new SettingsProvider();
        return instance.settings;
    }
}
