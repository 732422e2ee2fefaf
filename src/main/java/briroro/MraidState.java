/*
 * The five states an MRAID ad view can be in.
 */
package briroro;

public enum MraidState {
    LOADING, DEFAULT, RESIZED, EXPANDED, HIDDEN
}
