/*
 * Holds the parts of one VAST extension; each field stays null until something assigns it.
 */
package briroro;

/**
 * One VAST extension.
 */
public final class VastExtension {
    public CountryExt country;
    public ValueParcel bandwidth;
    public TextParcel bandwidthKbps;
    public SkippableExt skippableAdType;
    public CustomTracking customTracking;
    public String fallbackIndex;
    public String value;
    public String type;
}
