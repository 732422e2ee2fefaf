/*
 * Short-keyed identity record for app, device, hardware, manufacturer, install id, dp and user id,
 * filled through static setters. Its builder only creates the empty instance, and dp and userId
 * have no setter here.
 */
package briroro;

public final class DeviceIdentity {

    @JsonKey(name = "a")
    public String app;
    @JsonKey(name = "d")
    public String device;
    @JsonKey(name = "hw")
    public String hardware;
    @JsonKey(name = "m")
    public String manufacturer;
    @JsonKey(name = "i")
    public String installId;
    @JsonKey(name = "dp")
    public int dp;
    @JsonKey(name = "uid")
    public String userId;

    /**
     * Each static setter writes one field on the given instance and returns nothing, so these
     * calls do not chain.
     */
    public static void setApp(final DeviceIdentity instance, final String app) {
        instance.app = app;
    }

    public static void setDevice(final DeviceIdentity instance, final String device) {
        instance.device = device;
    }

    public static void setHardware(final DeviceIdentity instance, final String hardware) {
        instance.hardware = hardware;
    }

    public static void setManufacturer(final DeviceIdentity instance, final String manufacturer) {
        instance.manufacturer = manufacturer;
    }

    public static void setInstallId(final DeviceIdentity instance, final String installId) {
        instance.installId = installId;
    }

    public static final class DeviceIdentityBuilder {

        public DeviceIdentity instance = new DeviceIdentity();

    }
}
