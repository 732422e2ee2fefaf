/*
 * Location record with country, region, city, zip, type, accuracy and coordinates; GeoBuilder only
 * creates an empty Geo in a public field.
 */
package briroro;

public final class Geo {

    @JsonKey(name = "country")
    public String country;
    @JsonKey(name = "region")
    public String region;
    @JsonKey(name = "city")
    public String city;
    @JsonKey(name = "type")
    public int locationType;
    @JsonKey(name = "accuracy")
    public int accuracy;
    @JsonKey(name = "zip")
    public String zip;
    /**
     * Latitude and longitude default to 0.0 when never set.
     */
    @JsonKey(name = "lat")
    public double latitude;
    @JsonKey(name = "lon")
    public double longitude;

    public Geo() {
    }

    public static final class GeoBuilder {

        public Geo geo;

        public GeoBuilder() {
            geo = new Geo();
        }

    }
}
