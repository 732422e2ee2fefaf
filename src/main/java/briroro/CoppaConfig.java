/*
 * Maps a COPPA flag to the integer 1 when enabled and 0 when not.
 */
package briroro;

public final class CoppaConfig {

    @JsonKey(name = "coppa")
    public int coppa;

    public CoppaConfig(boolean enabled) {
        coppa = enabled ? 1 : 0;
    }
}
