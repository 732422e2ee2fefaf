/*
 * Builds a map of MRAID feature flags from the device. Inline video and storing pictures are
 * always marked; sms and tel need telephony hardware; calendar needs some app that handles
 * inserting an event. The action methods open URLs through the handler chain, start the SDK's
 * activity for video, hand off to the browser, or open a prefilled calendar insert screen.
 * Features never put in the map read as null, and createCalendarEvent treats null as unsupported.
 */
package briroro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the device lets MRAID creatives do (calendar, inline video, sms, store picture, tel), and
 * the doing of it.
 */
public final class SupportedFeatures {

    public static SupportedFeatures instance;

    public final Map<String, Boolean> supportedFeatures = new HashMap<>();

    public static synchronized SupportedFeatures getInstance() {
        if (instance == null) {
            instance = new SupportedFeatures(ContextHolder.getInstance().getContext());
        }
        return instance;
    }

    public SupportedFeatures(Context context) {
        supportedFeatures.put("inline_video", true);
        supportedFeatures.put("store_picture", true);
        // With no context only the two unconditional flags are set, and the singleton keeps that
        // map for the rest of the process.
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            supportedFeatures.put("sms", true);
            supportedFeatures.put("tel", true);
        }
        // Probes with an implicit insert intent of the calendar event type; resolveActivity
        // returns null when no app would take it.
        if (new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event").resolveActivity(pm) != null) {
            supportedFeatures.put("calendar", true);
        }
    }

    /** Opens the URL through the first URL handler that takes it (store, maps, phone, browser). */
    public void expandUrl(Context context, String url) {
        // Handlers are tried in list order, and the first that reports handled stops the loop. A
        // URL that none handles is dropped without a log.
        List<UrlHandler> handlers = new UrlHandler.Builder().addExternalHandlers().addInternalHandlers().handlers;
        for (UrlHandler handler : handlers) {
            if (handler.handle(context, url).handled) {
                return;
            }
        }
    }

    /** Plays the video in the SDK's activity (type 4). */
    public void openVideo(Context context, String url, MraidAdController controller) {
        // Requires SdkConfig.register to have run, or getSdkInfo returns null.
        Intent intent = new Intent(context, SdkConfig.getSdkInfo().getMNetActivity());
        intent.putExtra("activity_type", 4);
        intent.putExtra("video_url", url);
        intent.putExtra("controller_id", controller.controllerId);
        // The new-task flag lets a non-activity context, such as the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openInBrowser(Context context, String url) {
        BrowserUrlHandler.openInBrowser(context, url);
    }

    /** Opens the calendar's new-event screen filled from the MRAID event (description, start, end). */
    public void createCalendarEvent(Context context, JSONObject event) {
        if (!Boolean.TRUE.equals(supportedFeatures.get("calendar"))) {
            DebugLog.logEvent("##SupportedFeatures##", "calendar not supported");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        // The MRAID "description" becomes the title and "summary" the description. optString gives
        // "" for a missing key, which leaves that field empty.
        intent.putExtra(CalendarContract.Events.TITLE, event.optString("description"));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.optString("summary"));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"));
        long start = time(event.optString("start"));
        long end = time(event.optString("end"));
        // A time of 0 means missing or unparseable, so that bound is left for the calendar app to
        // choose.
        if (start > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        }
        if (end > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Logs a view the creative asked to pick; nothing on the device answers it. */
    public void handleDownPickView(Context context, String title) {
        DebugLog.logEvent("##SupportedFeatures##", "pick view requested: " + title);
    }

    static long time(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        // A value with seconds matches the first pattern, and one with only hours and minutes
        // falls through to the second. Anything else gives 0.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy-MM-dd'T'HH:mmZZZZZ"}) {
            try {
                // A new formatter is made per call because SimpleDateFormat is not thread-safe.
                // Locale.US keeps parsing independent of the device locale.
                return new SimpleDateFormat(pattern, Locale.US).parse(value).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }
}
