/*
 * Device details sent with requests, filled through DeviceInfoBuilder. The builder's restricted
 * flag decides what it writes: with restricted true the IP is passed through
 * MnetUtils.maskLastIpOctet, and the IPv6 address, ifa, carrier and language setters return
 * without storing anything. The other with methods copy their value unchanged, and each returns
 * the builder for chaining. The caller reads the result from the builder's deviceInfo field.
 * mccmnc, userId, connectionType, geo and deviceType have no builder method and keep their
 * constructor values.
 */
package briroro;

public final class DeviceInfo {

    @JsonKey(name = "uid")
    public String userId;
    @JsonKey(name = "mccmnc")
    public String mccmnc;
    @JsonKey(name = "ua")
    public String userAgent;
    @JsonKey(name = "devicetype")
    public int deviceType;
    @JsonKey(name = "lmt")
    public int limitAdTracking;
    @JsonKey(name = "w")
    public int width;
    @JsonKey(name = "h")
    public int height;
    @JsonKey(name = "ifa")
    public String ifa;
    @JsonKey(name = "make")
    public String make;
    @JsonKey(name = "model")
    public String model;
    @JsonKey(name = "geofetch")
    public int geoFetch;
    @JsonKey(name = "ppi")
    public int pixelDensity;
    @JsonKey(name = "pxratio")
    public float pixelRatio;
    @JsonKey(name = "js")
    public int jsEnabled;
    @JsonKey(name = "language")
    public String language;
    @JsonKey(name = "carrier")
    public String carrier;
    @JsonKey(name = "os")
    public String os;
    @JsonKey(name = "osv")
    public String osVersion;
    @JsonKey(name = "ip")
    public String ipAddress;
    @JsonKey(name = "ipv6")
    public String ipv6Address;
    @JsonKey(name = "connectiontype")
    public int connectionType;
    @JsonKey(name = "geo")
    public Geo geo;
    @JsonKey(name = "program_memory")
    public long programMemory;
    @JsonKey(name = "os_build")
    public String osBuild;
    @JsonKey(name = "os_api_level")
    public int osApiLevel;
    @JsonKey(name = "rooted")
    public boolean rooted;
    @JsonKey(name = "emu")
    public boolean emulator;

    /**
     * Starts with js=1, devicetype=1 and lmt=0; the builder has no method that changes these.
     */
    public DeviceInfo() {
        jsEnabled = 1;
        deviceType = 1;
        limitAdTracking = 0;
    }

    public static final class DeviceInfoBuilder {

        /**
         * Built in the constructor, and every with call changes this same object.
         */
        public DeviceInfo deviceInfo;
        public boolean restricted;

        /**
         * The Boolean parameter is unboxed into the boolean field, so passing null throws
         * NullPointerException.
         */
        public DeviceInfoBuilder(Boolean restricted) {
            this.restricted = restricted;
            deviceInfo = new DeviceInfo();
        }

        public final DeviceInfoBuilder withPixelRatio(final float pxRatio) {
            deviceInfo.pixelRatio = pxRatio;
            return this;
        }

        public final DeviceInfoBuilder withHeight(final int height) {
            deviceInfo.height = height;
            return this;
        }

        public final DeviceInfoBuilder withProgramMemory(final long programMemory) {
            deviceInfo.programMemory = programMemory;
            return this;
        }

        public final DeviceInfoBuilder withUserAgent(String userAgent) {
            deviceInfo.userAgent = userAgent;
            return this;
        }

        /**
         * Stores the flag as 1 or 0 for the geofetch key.
         */
        public final DeviceInfoBuilder withGeoFetch(final boolean isGeoFetchEnabled) {
            deviceInfo.geoFetch = isGeoFetchEnabled ? 1 : 0;
            return this;
        }

        public final DeviceInfoBuilder withWidth(final int width) {
            deviceInfo.width = width;
            return this;
        }

        public final DeviceInfoBuilder withIpAddress(final String ipAddress) {
            // With restricted true the stored IP is whatever maskLastIpOctet returns; otherwise
            // the address is stored as given.
            deviceInfo.ipAddress = this.restricted ? MnetUtils.maskLastIpOctet(ipAddress) : ipAddress;
            return this;
        }

        public final DeviceInfoBuilder withRooted(final boolean rooted) {
            deviceInfo.rooted = rooted;
            return this;
        }

        public final DeviceInfoBuilder withPixelDensity(final int pixelDensity) {
            deviceInfo.pixelDensity = pixelDensity;
            return this;
        }

        /**
         * When restricted, the call is a no-op and ipv6Address stays null unless it was set
         * earlier.
         */
        public final DeviceInfoBuilder withIpv6Address(final String ipv6Address) {
            if (this.restricted) {
                return this;
            }
            deviceInfo.ipv6Address = ipv6Address;
            return this;
        }

        public final DeviceInfoBuilder withEmulator(final boolean emulator) {
            deviceInfo.emulator = emulator;
            return this;
        }

        public final DeviceInfoBuilder withOsApiLevel(final int osApiLevel) {
            deviceInfo.osApiLevel = osApiLevel;
            return this;
        }

        /**
         * ifa, carrier and language use the same rule as IPv6: a restricted builder skips them and
         * leaves the field unchanged.
         */
        public final DeviceInfoBuilder withIfa(final String ifa) {
            if (this.restricted) {
                return this;
            }
            deviceInfo.ifa = ifa;
            return this;
        }

        public final DeviceInfoBuilder withCarrier(final String carrier) {
            if (this.restricted) {
                return this;
            }
            deviceInfo.carrier = carrier;
            return this;
        }

        public final DeviceInfoBuilder withLanguage(final String language) {
            if (this.restricted) {
                return this;
            }
            deviceInfo.language = language;
            return this;
        }

        public final DeviceInfoBuilder withMake(final String make) {
            deviceInfo.make = make;
            return this;
        }

        public final DeviceInfoBuilder withModel(final String model) {
            deviceInfo.model = model;
            return this;
        }

        public final DeviceInfoBuilder withOs(final String os) {
            deviceInfo.os = os;
            return this;
        }

        public final DeviceInfoBuilder withOsBuild(final String osBuild) {
            deviceInfo.osBuild = osBuild;
            return this;
        }

        public final DeviceInfoBuilder withOsVersion(final String osVersion) {
            deviceInfo.osVersion = osVersion;
            return this;
        }

    }
}
