/*
 * Crash and error report that stores tag, message, error text, stack trace, device info, app
 * package and version data. The three-argument constructor fills everything by reading the
 * DataStore and ContextHolder singletons. It therefore needs ContextHolder to already hold a
 * Context. getStackTraceString turns a Throwable into text and returns "" if it cannot.
 */
package briroro;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashReport {

    @JsonKey(name = "tag")
    public String tag;
    @JsonKey(name = "message")
    public String message;
    @JsonKey(name = "error")
    public String error;
    @JsonKey(name = "stacktrace")
    public String stackTrace;
    @JsonKey(name = "device_info")
    public DeviceInfo deviceInfo;
    @JsonKey(name = "package_name")
    public String packageName;
    @JsonKey(name = "version_code")
    public int versionCode;
    @JsonKey(name = "version_name")
    public String versionName;
    @JsonKey(name = "release_stage")
    public String releaseStage;
    @JsonKey(name = "internal_version_code")
    public int internalVersionCode;
    @JsonKey(name = "internal_version_name")
    public String internalVersionName;

    /**
     * Sets only tag and message; device, package and version fields stay unset.
     */
    public CrashReport(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public CrashReport(String tag, String message, Throwable throwable) {
        // An empty or null tag becomes "unhandled_exception".
        this.tag = TextUtils.isEmpty(tag) ? "unhandled_exception" : tag;
        this.message = message;
        // Needs a Context in ContextHolder; the device info is requested through getDevice with
        // false and null.
        deviceInfo = DataStore.getInstance().getDevice(false, null);
        packageName = ContextHolder.getInstance().getContext().getPackageName();
        versionCode = MnetUtils.getVersionCode(ContextHolder.getInstance().getContext());
        releaseStage = "production";
        // A NameNotFoundException leaves versionName null, and the rest of the report is still
        // built.
        try
        {
            versionName = MnetUtils.getVersionName(ContextHolder.getInstance().getContext());
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException)
        {
            // version name stays unset
        }
        // Fixed internal version values, set for every report built this way.
        internalVersionCode = 35;
        internalVersionName = "1.2.5";
        if (throwable != null)
        {
            // Uses the throwable's message only when no message was passed; error always takes the
            // throwable's message, which may be null.
            if (TextUtils.isEmpty(message))
            {
                this.message = throwable.getMessage();
            }
            error = throwable.getMessage();
            stackTrace = getStackTraceString(throwable);
        }
    }

    /**
     * Returns the full printStackTrace text, or "" when the throwable or its stack trace array is
     * null, or when printing throws.
     */
    public static String getStackTraceString(Throwable throwable)
    {
        if (throwable != null && throwable.getStackTrace() != null)
        {
            try
            {
                StringWriter stringwriter = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stringwriter));
                return stringwriter.toString();
            }
            catch(Exception e)
            {
                return "";
            }
        }
        return "";
    }
}
