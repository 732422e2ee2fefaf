/*
 * Four logging switches sent under short keys.
 */
package briroro;

public final class LogSettings {

    @JsonKey(name = "awlog")
    public boolean awLogEnabled;
    @JsonKey(name = "aplog")
    public boolean apLogEnabled;
    @JsonKey(name = "prflog")
    public boolean perfLogEnabled;
    @JsonKey(name = "prlog")
    public boolean prLogEnabled;

    /**
     * The parameter order is aw, ap, perf, pr; the assignment order in the body does not matter.
     */
    public LogSettings(final boolean awLogEnabled, final boolean apLogEnabled,
                       final boolean perfLogEnabled, final boolean prLogEnabled) {
        this.apLogEnabled = apLogEnabled;
        this.awLogEnabled = awLogEnabled;
        this.perfLogEnabled = perfLogEnabled;
        this.prLogEnabled = prLogEnabled;
    }
}
