package briroro;

/**
 * The country of a VAST extension.
 */
public final class CountryExt {
    public final String country;

    public CountryExt(String country) {
        this.country = country;
    }
}
