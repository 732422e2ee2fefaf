/*
 * Checks that the SDK's log traffic reaches the server's logs list. Three kinds are covered:
 * analytics events with their envelope fields, debug entries queued while offline and sent once
 * the connection returns, and reports of uncaught exceptions. Each test installs a default
 * uncaught-exception handler that collects every throwable it receives in passedOn. tearDown
 * restores the earlier handler, empties WebViewCache and stops the server. logged() finds the
 * first received entry whose lg object has a given key with a given string value.
 */
package net.almenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServerStandIn;
import briroro.DebugLog;
import briroro.ReportScheduler;
import briroro.WebViewCache;
import com.google.gson.JsonObject;
import net.almenex.android.base.pub.interstitial.InterstitialAd;
import net.almenex.android.base.pub.models.AdSize;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Analytics events, debug log entries and crash reports reach the ad server's log endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingTest {

    AdServerStandIn server;
    /**
     * JUnit makes a new instance for each test, so this captures the handler in place before that
     * test's setUp replaces it.
     */
    Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    final List<Throwable> passedOn = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn().addUnit("inter-1", "html").start();
        // This is installed before each test calls SdkHost.init. The crash tests expect every
        // uncaught throwable to end up in passedOn, whether or not the SDK reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
    }

    @After
    public void tearDown() {
        // Emptying the cache keeps the next test's WebViewCache lookups limited to views its own
        // ads created.
        WebViewCache.getInstance().views.clear();
        Thread.setDefaultUncaughtExceptionHandler(original);
        server.stop();
    }

    JsonObject logged(String key, String value) {
        // The loop runs over an array copy, so entries the server adds while it runs do not
        // disturb it. Returns null when nothing matches.
        for (JsonObject entry : server.logs.toArray(new JsonObject[0])) {
            JsonObject lg = entry.getAsJsonObject("lg");
            // Values are compared through getAsString, so a numeric field matches its text form.
            if (lg.has(key) && value.equals(lg.get(key).getAsString())) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void adLoadEventsReachTheStandInSerialisedInOrder() {
        Application app = SdkHost.init(server);
        // the SDK holds an ad only weakly while it loads: the test holds it, as a publisher would
        InterstitialAd ad = new InterstitialAd(app, "inter-1");
        ad.load();
        SdkHost.await(() -> !WebViewCache.getInstance().views.isEmpty());
        // Every cached view is finished, because the test does not look up which one belongs to
        // the ad's controller.
        for (Object view : WebViewCache.getInstance().views.values().toArray()) {
            SdkHost.finishPage((WebView) view);
        }
        // Only the timing event is waited for. The load and loaded events are then read without
        // waiting, as entries that arrive before it.
        assertTrue(SdkHost.await(() -> logged("event_type", "ad_cycle_timing") != null));
        // This keeps ad strongly reachable up to here, so it cannot be collected before the timing
        // event has arrived.
        java.lang.ref.Reference.reachabilityFence(ad);
        JsonObject load = logged("event_type", "interstitial_load");
        assertEquals("analytics", load.get("tp").getAsString());
        assertEquals("1", load.get("lvl").getAsString());
        assertEquals("android", load.get("plt").getAsString());
        JsonObject event = load.getAsJsonObject("lg");
        assertTrue(event.has("ifa") && event.get("event_timestamp").getAsLong() > 0);
        assertEquals("inter-1", event.getAsJsonObject("params").get("ad_unit_id").getAsString());
        String cycle = event.getAsJsonObject("params").get("ad_cycle_id").getAsString();
        List<JsonObject> logs = server.logs;
        // indexOf compares JsonObjects by equality, so this checks that the load event was
        // received before the loaded event.
        assertTrue(logs.indexOf(load) < logs.indexOf(logged("event_type", "interstitial_ad_loaded")));
        JsonObject timing = logged("event_type", "ad_cycle_timing").getAsJsonObject("lg").getAsJsonObject("params");
        assertEquals(cycle, timing.get("ad_cycle_id").getAsString());
        assertTrue(timing.get("net").getAsLong() >= 0);
    }

    @Test
    public void offlineEntriesGoWhenTheConnectionReturns() throws Exception {
        Application app = SdkHost.init(server);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // The active network is replaced with a disconnected Wi-Fi info, so the SDK sees no
        // connection when the entry is written.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        DebugLog.logDirect("##LoggingTest##", "written offline");
        // The pause gives the SDK time to try sending. The entry must then sit in the scheduler's
        // pending queue and not be on the server.
        Thread.sleep(1500);
        assertTrue(SdkHost.await(() -> ReportScheduler.getInstance().pending().toString().contains("written offline")));
        assertNull(logged("message", "written offline"));

        shadowOf(manager).setActiveNetworkInfo(online);
        // Restoring the saved network alone is not enough. The connectivity broadcast is what
        // prompts the queued entry to be sent.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(SdkHost.await(() -> logged("message", "written offline") != null));
        assertEquals("log", logged("message", "written offline").get("tp").getAsString());
        assertEquals("##LoggingTest##", logged("message", "written offline").getAsJsonObject("lg").get("tag").getAsString());
        // An sdk_data event also reaches the server in this run.
        assertNotNull(logged("event_type", "sdk_data"));
    }

    @Test
    public void crashThroughTheSdkIsReportedAndPassedOn() throws Exception {
        SdkHost.init(server);
        // toAdSize throws NumberFormatException on this text. The throw happens with an SDK frame
        // on the thread's stack.
        Thread crashing = new Thread(() -> AdSize.toAdSize("wide x tall"));
        crashing.start();
        crashing.join();
        // join() returns after the thread has died, so the handler has already run once and only
        // once.
        assertEquals(1, passedOn.size());
        assertTrue(passedOn.get(0) instanceof NumberFormatException);
        assertTrue(SdkHost.await(() -> logged("tag", "unhandled_exception") != null));
        JsonObject report = logged("tag", "unhandled_exception");
        assertEquals("error", report.get("tp").getAsString());
        assertTrue(report.getAsJsonObject("lg").get("stacktrace").getAsString().contains("AdSize.toAdSize"));
    }

    @Test
    public void crashOutsideTheSdkIsOnlyPassedOn() throws Exception {
        SdkHost.init(server);
        // A JDK call as the thread's whole task, so no frame of the SDK is on the stack.
        Thread crashing = new Thread(List.of()::clear);
        crashing.start();
        crashing.join();
        assertEquals(1, passedOn.size());
        assertTrue(passedOn.get(0) instanceof UnsupportedOperationException);
        // After the same pause used for the offline case, no report may be queued or received,
        // because no SDK frame was on the stack.
        Thread.sleep(1500);
        assertFalse(ReportScheduler.getInstance().pending().toString().contains("unhandled_exception"));
        assertNull(logged("tag", "unhandled_exception"));
    }
}
