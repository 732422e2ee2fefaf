package briroro;

/**
 * What the publisher layer registers with SdkConfig: its version and its ad activity.
 */
public interface SdkInfo {

    int externalVerCode();

    String externalVerName();

    Class getMNetActivity();
}
