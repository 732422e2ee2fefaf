package briroro;

/**
 * Query parameters of the video tracking requests.
 */
public final class ParamKey {
    public static final String AD_MT = "am_mt";
}
