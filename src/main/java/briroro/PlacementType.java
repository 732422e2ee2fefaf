package briroro;

/**
 * The two placement kinds: inline and interstitial.
 */
public enum PlacementType {

    INLINE, INTERSTITIAL
}
