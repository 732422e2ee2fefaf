/*
 * Names the SDK's errors and warnings, each carrying a fixed message that toString returns.
 */
package briroro;

/**
 * The SDK's error and warning messages; toString gives the message.
 */
public enum AdError2 {
    AD_ALREADY_SHOWN("Ad already shown"),
    AD_LOAD_ERROR("Ad failed to load"),
    AD_NOT_READY("Ad not ready, load it first"),
    /**
     * A format template with four %d slots (width, height, seconds, retries), so it has to be
     * formatted with four integers before it reads as a sentence.
     */
    AD_SIZE_ERROR("Ad of size %dx%d did not fit its view within %d seconds after %d retries"),
    INTERNAL_ERROR("Internal error"),
    NETWORK_ERROR("Network error"),
    NO_FILL("No ad available"),
    ONGOING_AD_REQUEST("An ad request is ongoing");

    public final String message;

    AdError2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
