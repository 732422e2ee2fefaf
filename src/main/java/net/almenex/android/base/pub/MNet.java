package net.almenex.android.base.pub;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;

import briroro.DebugLog;
import briroro.SdkConfig;
import briroro.SdkInfo;

import net.almenex.android.base.Module;
import net.almenex.android.base.pub.activity.MNetActivity;
import net.almenex.android.base.pub.logging.MNetLog;
import net.almenex.android.base.pub.models.MNetUser;

/**
 * Main Entry Point to Initialize the SDK.
 *
 */
public final class MNet {

    public static final String TAG = "##MNet##";
    public static AtomicBoolean mIsInit = new AtomicBoolean(false);
    /**
     * Volatile so that the double-checked locking in initialize() never hands another thread a
     * partly constructed instance.
     */
    public static volatile MNet sInstance;

    /**
     * Registers the SDK info before SdkConfig.init, so the info is already in place when init
     * runs. If init throws, mIsInit stays false and initialize() leaves sInstance null.
     */
    public MNet(final Application application, final String publisherId, boolean debugEnabled) {
        SdkConfig.register(new SdkInfo() {
            @Override
            public int externalVerCode() {
                return 35;
            }

            @Override
            public String externalVerName() {
                return "1.2.5";
            }

            @Override
            public Class getMNetActivity() {
                return MNetActivity.class;
            }
        });

        SdkConfig.init(application, publisherId, debugEnabled);
        // Set only after SdkConfig.init returns normally, so isInit() is true only once the
        // configuration has been set up.
        mIsInit.set(true);
        // The SDK's parts (META-INF/services) register their capabilities before any ad request.
        initModules(application);

        //Enables webview debugging on Android KitKat and above for debug setups
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (debugEnabled || isDebuggableApp(application))) {
            // This switch is process-wide: it applies to every WebView in the app, not only the
            // SDK's own.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private static boolean isDebuggableApp(Application application) {
        ApplicationInfo info = application.getApplicationInfo();
        // FLAG_DEBUGGABLE is a bit in the flags mask and is tested with a bitwise AND. A null
        // ApplicationInfo counts as not debuggable.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Passes the test mode setting on to the SDK configuration.
     */
    private void enableTestMode(boolean enable, String testPartnerName) {
        SdkConfig.setTestMode(enable, testPartnerName);
    }

    /**
     * This method should be called to initialize MNet Capabilities
     *
     * @param context     Application context
     * @param publisherId valid publisher id
     */
    public static void init(Application context, String publisherId) {
        initialize(context, publisherId, false);
    }

    /**
     * This method should be called to initialize MNet Capabilities
     *
     * @param context     Application context
     * @param publisherId valid publisher id
     * @param debuggable  debug flag passed on to the SDK configuration
     */
    public static void init(Application context, String publisherId, boolean debuggable) {
        initialize(context, publisherId, debuggable);
    }

    /**
     * Runs init on every Module found by ServiceLoader through the SDK's class loader, in the
     * order the loader yields them. Nothing is caught, so an exception from one module stops the
     * modules after it.
     */
    public static void initModules(Context context) {
        DebugLog.logDebug(TAG, "initModules()");
        ServiceLoader<Module> loader = ServiceLoader.load(Module.class, SdkConfig.class.getClassLoader());

        for (Module initializer : loader) {
            DebugLog.logDebug(TAG, "initializers " + initializer.toString());
            initializer.init(context);
        }
    }

    /**
     * Double-checked locking: only the first call builds the instance. Later calls are ignored,
     * even with a different publisher id or debug flag.
     */
    public static void initialize(Application context, String pubId, boolean debuggable) {
        if (sInstance == null) {
            synchronized (MNet.class) {
                if (sInstance == null) {
                    sInstance = new MNet(context, pubId, debuggable);
                }
            }
        }
    }

    /**
     * Setter for Test / Live Mode
     *
     * @param enabled       whether test mode is on or off
     * @param testPartnerId partner id for live or test mode
     */
    public static void setTestMode(boolean enabled, String testPartnerId) {
        // Calls made before initialization are logged and dropped, not queued.
        if (sInstance == null) {
            MNetLog.error("Initialize SDK with MNet.Init()");
            return;
        }
        sInstance.enableTestMode(enabled, testPartnerId);
    }

    /**
     * Setter for User
     *
     * @param user user data
     */
    public static void setMNetUser(MNetUser user) {
        if (sInstance == null) {
            MNetLog.error("Initialize SDK with MNet.Init()");
            return;
        }

        sInstance.setUser(user);
    }

    /**
     * A null user is ignored, and any user info set earlier stays in place.
     */
    private void setUser(MNetUser user) {
        if (user != null) {
            SdkConfig.setUserInfo(user.getId(),
                    user.getGender(),
                    user.getYob(),
                    user.getData(),
                    user.getKeyWords());
        }
    }

    /**
     * Set GDPR Consent Details
     *
     * @param consentStatus consent status
     * @param version       consent version
     * @param consentData   consent string
     */
    public static void updateGdprConsent(int consentStatus, int version, String consentData) {
        if (sInstance == null) {
            MNetLog.error("Initialize SDK with MNet.Init()");
            return;
        }
        sInstance.updateGdprConsentInternal(consentStatus, version, consentData);
    }

    /**
     * Set Gdpr Consent Related Information
     *
     * @param consentStatus consent status
     * @param version       consent version
     * @param consentData   consent string
     */
    private void updateGdprConsentInternal(int consentStatus, int version, String consentData) {
        SdkConfig.setGdprConsent(consentStatus, version, consentData);
    }

    public static boolean isInit() {
        return mIsInit.get();
    }
}
