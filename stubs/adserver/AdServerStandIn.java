// Stand-in for the ad SDK's ad server (bid requests, app config, logs, tracking pixels, VAST
// documents and media): a small HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver.
// Each answer is computed from the request it answers; a unit the server does not know gets no bid.
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdServerStandIn {

    /** Units served as VAST video: "video" (inline), "wrapper" (a wrapper of the inline document),
     *  "nomedia" (an inline ad without a media file) and "badvast" (a document that is no XML). */
    public static final List<String> VAST_KINDS = java.util.Arrays.asList("video", "wrapper", "nomedia", "badvast");

    /** What a known ad unit serves: "html" (banners, interstitials, video by supported type), "mraid",
     *  "adurl" (a banner fetched from /creative), "responsive" (ad type 6), "native" (an ad type the SDK has
     *  no controller for),
     *  "ybnca" (bidder 10000) or one of VAST_KINDS. */
    public final Map<String, String> units = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The auto-refresh interval in seconds of an ad unit, sent in the app config. */
    public final Map<String, Integer> refreshSeconds = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** Every request as "METHOD /path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The bodies of the bid requests received. */
    public final List<JsonObject> bidRequests = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** The log entries received at /logs, in order. */
    public final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** The pixel and tracking URLs hit, as "path?query". */
    public final List<String> pixels = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer server;

    public AdServerStandIn addUnit(String adUnitId, String kind) {
        units.put(adUnitId, kind);
        return this;
    }

    public AdServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the SDK is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        Map<String, String> params = parseQuery(query);
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.equals("/bid")) {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                bidRequests.add(request);
                send(exchange, 200, "application/json", bidResponse(request).toString());
            } else if (path.equals("/config")) {
                send(exchange, 200, "application/json", config().toString());
            } else if (path.equals("/logs")) {
                for (JsonElement entry : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    logs.add(entry.getAsJsonObject());
                }
                send(exchange, 200, "application/json", "{}");
            } else if (path.equals("/pixel") || path.equals("/track")) {
                pixels.add(path + "?" + query);
                send(exchange, 200, "text/plain", "ok");
            } else if (path.equals("/vast")) {
                send(exchange, 200, "application/xml", vast(params));
            } else if (path.startsWith("/media/")) {
                send(exchange, 200, "video/mp4", media(path));
            } else if (path.equals("/creative")) {
                send(exchange, 200, "text/html", htmlCreative(params.get("unit"),
                        new int[]{Integer.parseInt(params.get("w")), Integer.parseInt(params.get("h"))}));
            } else if (path.equals("/click")) {
                send(exchange, 200, "text/html", "<html><body>Landing page of " + params.get("unit") + "</body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** One bid per requested slot of a known unit, of the first ad type both sides support. */
    private JsonObject bidResponse(JsonObject request) {
        JsonObject ads = new JsonObject();
        String cycle = present(request, "ad_cycle_id") ? request.get("ad_cycle_id").getAsString() : "";
        List<Integer> supported = new ArrayList<>();
        if (present(request, "supported_ads")) {
            for (JsonElement type : request.getAsJsonArray("supported_ads")) {
                supported.add(type.getAsInt());
            }
        }
        for (JsonElement element : request.getAsJsonArray("imp")) {
            JsonObject imp = element.getAsJsonObject();
            String unit = present(imp, "tagid") ? imp.get("tagid").getAsString() : null;
            String kind = unit != null ? units.get(unit) : null;
            if (kind == null) {
                continue;
            }
            int[] size = size(imp);
            JsonObject bid = new JsonObject();
            bid.addProperty("id", "bid-" + unit + "-" + cycle);
            bid.addProperty("bidder_id", "ybnca".equals(kind) ? "10000" : "1");
            bid.addProperty("creative_id", "cr-" + unit);
            bid.addProperty("bid_type", "fpd");
            bid.addProperty("bid", 1.5);
            bid.addProperty("w", size[0]);
            bid.addProperty("h", size[1]);
            bid.addProperty("size", size[0] + "x" + size[1]);
            JsonArray pixelUrls = new JsonArray();
            pixelUrls.add(url() + "pixel?unit=" + unit + "&cycle=" + cycle);
            bid.add("logging_pixels", pixelUrls);
            if ("mraid".equals(kind)) {
                bid.addProperty("adtype", "mraid");
                bid.addProperty("adcode", mraidCreative(unit, size));
            } else if (VAST_KINDS.contains(kind) || !supported.contains(1) && (supported.contains(2) || supported.contains(4))) {
                bid.addProperty("adtype", supported.contains(2) ? "video" : "rewarded");
                bid.addProperty("adurl", url() + "vast?unit=" + unit + ("wrapper".equals(kind) ? "&wrapper=1" : ""));
                // a rewarded video plays to its end before it can be closed
                bid.addProperty("skippable", supported.contains(2));
            } else if ("adurl".equals(kind)) {
                bid.addProperty("adtype", "banner");
                bid.addProperty("adurl", url() + "creative?unit=" + unit + "&w=" + size[0] + "&h=" + size[1]);
            } else {
                bid.addProperty("adtype", "responsive".equals(kind) || "native".equals(kind) ? kind : "banner");
                // a ybnca creative tells the SDK itself that it has loaded
                bid.addProperty("adcode", htmlCreative(unit, size) + ("ybnca".equals(kind)
                        ? "<script>location.href=\"mnet://ybnca/adloaded\"</script>" : ""));
            }
            JsonObject adResponse = new JsonObject();
            JsonArray bids = new JsonArray();
            bids.add(bid);
            adResponse.add("ads", bids);
            JsonObject adCycle = new JsonObject();
            adCycle.addProperty("id", cycle);
            adResponse.add("ad_cycle", adCycle);
            ads.add(unit, adResponse);
        }
        JsonObject response = new JsonObject();
        response.add("ads", ads);
        return response;
    }

    /** The first requested banner size, or 320x480 for an interstitial and 320x50 otherwise. */
    private static int[] size(JsonObject imp) {
        if (present(imp, "banner") && present(imp.getAsJsonObject("banner"), "format")) {
            JsonArray formats = imp.getAsJsonObject("banner").getAsJsonArray("format");
            if (formats.size() > 0) {
                JsonObject format = formats.get(0).getAsJsonObject();
                return new int[]{format.get("w").getAsInt(), format.get("h").getAsInt()};
            }
        }
        boolean interstitial = present(imp, "instl") && imp.get("instl").getAsInt() == 1;
        return interstitial ? new int[]{320, 480} : new int[]{320, 50};
    }

    private String htmlCreative(String unit, int[] size) {
        return "<div style=\"width:" + size[0] + "px;height:" + size[1] + "px;background:#1565C0;"
                + "display:flex;align-items:center;justify-content:center;font:16px sans-serif\">"
                + "<a style=\"color:#FFFFFF\" href=\"" + url() + "click?unit=" + unit + "\">Ad " + unit + " "
                + size[0] + "x" + size[1] + "</a></div>";
    }

    private String mraidCreative(String unit, int[] size) {
        return "<script src=\"mraid.js\"></script><div id=\"ad\" style=\"width:" + size[0] + "px;height:"
                + size[1] + "px;background:#6A1B9A;color:#FFFFFF;font:16px sans-serif\">MRAID " + unit
                + " <a style=\"color:#FFFFFF\" href=\"mraid://expand\">Expand</a>"
                + " <a style=\"color:#FFFFFF\" href=\"mraid://close\">Close</a>"
                + " <a style=\"color:#FFFFFF\" href=\"mraid://resize?width=300&height=100&offsetX=0&offsetY=0"
                + "&customClosePosition=top-right&allowOffscreen=false\">Resize</a>"
                + " <a style=\"color:#FFFFFF\" href=\"mraid://open?url=" + url() + "click%3Funit%3D" + unit + "\">Open</a></div>";
    }

    /** An inline VAST document for the unit, or with wrapper=1 a wrapper pointing at it. */
    private String vast(Map<String, String> params) {
        String unit = params.get("unit");
        if ("badvast".equals(units.get(unit))) {
            return "<VAST version=\"3.0\"><Ad>";
        }
        if ("1".equals(params.get("wrapper"))) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"w-" + unit + "\"><Wrapper>"
                    + "<AdSystem>stand-in</AdSystem><VASTAdTagURI><![CDATA[" + url() + "vast?unit=" + unit
                    + "]]></VASTAdTagURI><Impression><![CDATA[" + track("wrapper_impression", unit) + "]]></Impression>"
                    + "<Error><![CDATA[" + track("wrapper_error", unit) + "&code=[ERRORCODE]]]></Error>"
                    + "</Wrapper></Ad></VAST>";
        }
        StringBuilder events = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                "pause", "resume", "mute", "unmute", "closeLinear"}) {
            events.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(track(event, unit))
                    .append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"v-" + unit + "\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Video " + unit + "</AdTitle>"
                + "<Impression><![CDATA[" + track("impression", unit) + "]]></Impression>"
                + "<Error><![CDATA[" + track("error", unit) + "&code=[ERRORCODE]]]></Error>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:10</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + url() + "click?unit=" + unit + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + track("click", unit) + "]]></ClickTracking></VideoClicks>"
                + ("nomedia".equals(units.get(unit)) ? "" : "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + "<![CDATA[" + url() + "media/" + unit + ".mp4]]></MediaFile></MediaFiles>")
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private String track(String event, String unit) {
        return url() + "track?event=" + event + "&unit=" + unit;
    }

    /** The media file: bytes made from its name, so each unit's file differs. */
    private static byte[] media(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[4096];
        for (int i = 0; i < data.length; i++) {
            data[i] = name[i % name.length];
        }
        return data;
    }

    /** The app config ("hb_config"): each known unit, the in-app browser, the web views' base URL,
     *  the video player's progress interval (ms), auto play and the video cache's size (bytes). */
    private JsonObject config() {
        JsonObject config = new JsonObject();
        JsonArray adUnits = new JsonArray();
        synchronized (units) {
            for (String unit : units.keySet()) {
                JsonObject adUnit = new JsonObject();
                adUnit.addProperty("ad_unit_id", unit);
                adUnit.addProperty("crid", unit);
                adUnit.addProperty("enabled", true);
                if (refreshSeconds.containsKey(unit)) {
                    adUnit.addProperty("autorefresh_enabled", true);
                    adUnit.addProperty("autorefresh_interval", refreshSeconds.get(unit));
                }
                adUnits.add(adUnit);
            }
        }
        config.add("ad_units", adUnits);
        config.addProperty("mnet_inapp_browsing_enabled", true);
        config.addProperty("mnet_context_link_base_url", url());
        config.addProperty("mnet_video_seek_delay", 250);
        config.addProperty("mnet_video_auto_play", true);
        config.addProperty("mnet_cache_max_size", 50L * 1024 * 1024);
        return config;
    }

    private static boolean present(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
