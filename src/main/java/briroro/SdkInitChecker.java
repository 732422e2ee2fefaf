package briroro;

/**
 * Whether MNet.init has set the SDK up.
 */
public final class SdkInitChecker {

    public static boolean isNotInitialized() {
        return !SdkConfig.isInitialized();
    }
}
