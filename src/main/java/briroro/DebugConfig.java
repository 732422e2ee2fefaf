package briroro;

/**
 * The SDK's debug switch, set by SdkConfig.init.
 */
public final class DebugConfig {

    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
