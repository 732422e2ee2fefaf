/*
 * Holds the SDK's global settings in static fields and performs setup in init. init stores the
 * publisher id, context and ad server URL and records app facts in DataStore. It then marks the
 * controller factory ready, starts the background executor and queues the log writer setup. Next
 * it registers activity controllers, lifecycle callbacks and the network monitor, requests the app
 * config and installs the crash handler. initialized is set last, so isInitialized is true only
 * once every step has run. The app config arrives asynchronously and may still be absent after
 * init returns.
 */
package briroro;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.almenex.android.base.pub.error.MNetExceptionHandler;

/**
 * The SDK's settings and its start. init wires what nothing else does: the controller factory,
 * the background executor, the log writer, the MNetActivity controllers, the activity events,
 * the network monitor, the app config and the crash handler.
 * The ad server's URL is a setting of the host app: the meta-data "net.almenex.android.AD_SERVER_URL"
 * of its manifest.
 */
public final class SdkConfig {

    public static final String AD_SERVER_URL_KEY = "net.almenex.android.AD_SERVER_URL";

    /**
     * sdkInfo and initialized are volatile, so a write on one thread is seen by readers on other
     * threads, such as the readiness check.
     */
    public static volatile SdkInfo sdkInfo;
    public static volatile boolean initialized;
    public static String publisherId;
    public static String adServerUrl;
    public static boolean testMode;
    public static String testDeviceId;
    public static UserInfo user;

    public static void register(SdkInfo info) {
        sdkInfo = info;
    }

    public static SdkInfo getSdkInfo() {
        return sdkInfo;
    }

    /**
     * There is no early return when already initialized: a second call repeats every step,
     * including registering another set of lifecycle callbacks and another network monitor.
     */
    public static synchronized void init(Application application, String publisherId, boolean debugEnabled) {
        SdkConfig.publisherId = publisherId;
        DebugConfig.enabled = debugEnabled;
        // Set before the later steps, since PreferenceStore, ReportScheduler and SupportedFeatures
        // take their context from ContextHolder.
        ContextHolder.getInstance().context = application;
        adServerUrl = readAdServerUrl(application);
        DataStore dataStore = DataStore.getInstance();
        dataStore.put("app_package", application.getPackageName());
        // If the package lookup fails, only the version keys stay unset; init goes on.
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            dataStore.put("app_version_code", info.versionCode);
            dataStore.put("app_version_name", info.versionName);
        } catch (Exception e) {
            DebugLog.logDebug("##SdkConfig##", "no package info: " + e);
        }
        dataStore.put("connection_type", NetworkInfo.getConnectionType(application));

        ControllerFactory factory = ControllerFactory.getInstance();
        factory.contextRef = new java.lang.ref.WeakReference<android.content.Context>(application);
        factory.initialized = true;

        BackgroundExecutor.start();
        BackgroundExecutor.submit(new LogWriterSetupTask(LogDispatcher.getInstance(), application));
        registerActivityControllers();
        application.registerActivityLifecycleCallbacks(new ActivityEvents());
        new NetworkStateMonitor(application).start();
        // Asynchronous: RemoteConfig reads return their defaults until the answer has been stored.
        loadAppConfig();
        // The previous default handler is passed to the new one rather than dropped.
        Thread.setDefaultUncaughtExceptionHandler(
                new MNetExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
        // ReadinessCheckAdapter fails every ad request with an internal error until this is true.
        initialized = true;
    }

    /** The MNetActivity controllers by activity type: 0 VAST video, 1 HTML interstitial, 2 in-app browser,
     *  3 MRAID interstitial, 4 video. */
    public static void registerActivityControllers() {
        ActivityControllerRegistry registry = ActivityControllerRegistry.getInstance();
        registry.register(0, VideoActivityController::new);
        registry.register(1, HtmlActivityController::new);
        registry.register(2, WebViewActivityController::new);
        registry.register(3, AdActivityDelegate::new);
        registry.register(4, VideoPlayer::new);
    }

    public static String readAdServerUrl(Application application) {
        ApplicationInfo info = application.getApplicationInfo();
        // Without the manifest meta-data the URL is null, and getAdServerUrl then yields bare
        // paths such as "/bid".
        return info.metaData != null ? info.metaData.getString(AD_SERVER_URL_KEY) : null;
    }

    /** The URL of an ad-server endpoint ("bid", "config", "logs"). */
    public static String getAdServerUrl(String endpoint) {
        String base = adServerUrl != null ? adServerUrl : "";
        // Adds exactly one slash: bases "x/api" and "x/api/" both give "x/api/logs".
        return base.endsWith("/") ? base + endpoint : base + "/" + endpoint;
    }

    /** Fetches the app config ("hb_config") of this publisher into ConfigStore. */
    public static void loadAppConfig() {
        // publisherId is appended without URL encoding, so it must hold only characters allowed in
        // a query.
        String url = getAdServerUrl("config") + "?pid=" + publisherId;
        HttpClient.get(new HttpRequest.HttpRequestBuilder(url).build(), new ResponseCallback<String>() {
            @Override
            public Class<String> getResponseClass() {
                return String.class;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // A body that is not a JSON object throws a RuntimeException here, so the
                    // config is not replaced.
                    JsonObject config = JsonParser.parseString(response).getAsJsonObject();
                    ConfigStore.getInstance().put("hb_config", config);
                } catch (RuntimeException e) {
                    DebugLog.logError("##SdkConfig##", "app config not readable", e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logDirectError("##SdkConfig##", "app config not loaded", error);
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getPublisherId() {
        return publisherId;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static String getTestDeviceId() {
        return testDeviceId;
    }

    public static UserInfo getUser() {
        return user;
    }

    public static void setTestMode(boolean enabled, String testDeviceId) {
        testMode = enabled;
        SdkConfig.testDeviceId = testDeviceId;
    }

    /** consentStatus 1 = consent given; a status below 0 means GDPR does not apply. */
    public static void setGdprConsent(int consentStatus, int version, String consentData) {
        ContextHolder holder = ContextHolder.getInstance();
        // Status -1 means GDPR does not apply and there is no consent. Status 0 means it applies
        // without consent, 1 means it applies with consent, and 2 means it applies without
        // consent.
        holder.gdprApplicable = consentStatus >= 0;
        holder.consent = consentStatus == 1;
        holder.consentString = consentData;
    }

    public static void setUserInfo(String id, String gender, int yearOfBirth, String data, String keywords) {
        // The builder sets gender and birth year, and the other fields are set directly. The
        // result replaces the previous user as a whole.
        UserInfo info = new UserInfo.UserInfoBuilder().setGender(gender).setBirthYear(yearOfBirth).userInfo;
        info.id = id;
        info.data = data;
        info.keywords = keywords;
        user = info;
    }

    /** Publishes event_activity_created/resumed/paused/destroyed and keeps the foreground activity. */
    public static final class ActivityEvents implements Application.ActivityLifecycleCallbacks {

        public static void publish(final String name, Activity activity) {
            // A new payload is built for each event, holding the event name and the activity's
            // class name without its package prefix.
            final SessionInfo.SessionInfoBuilder builder = new SessionInfo.SessionInfoBuilder();
            builder.info.eventName = name;
            builder.info.activityName = activity.getLocalClassName();
            EventBus.getInstance().publish(new EventPayloadProvider() {
                @Override
                public String getEventName() {
                    return name;
                }

                @Override
                public Object getPayload() {
                    return builder.info;
                }
            });
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            publish("event_activity_created", activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A weak reference, so the stored activity can still be collected once finished. It is
            // replaced on every resume and not cleared on pause.
            MnetUtils.foregroundActivity = new java.lang.ref.WeakReference<>(activity);
            publish("event_activity_resumed", activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            publish("event_activity_paused", activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            publish("event_activity_destroyed", activity);
        }
    }
}
