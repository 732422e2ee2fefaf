/*
 * Maps LogEntry objects to and from short-keyed JSON objects (tp, lvl, ts, plt, lg). Reading fills
 * the scalar fields first, because the type read from tp decides which class the lg payload is
 * deserialized into.
 */
package net.almenex.android.base.gson.adapter;

import java.lang.reflect.Type;

import briroro.AnalyticsEvent;
import briroro.CrashReport;
import briroro.DebugLog;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import briroro.LogEntry;
import briroro.LogMessage;
import briroro.MnetUtils;

public class LoggerJsonSerializer implements
		JsonDeserializer, JsonSerializer {

	@Override
	public final Object deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) {
		return parseLogEntry(json, context);
	}

	@Override
	public final JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
		LogEntry entry = (LogEntry) object;
		// A null entry yields a Java null rather than a JSON object.
		if (null == entry) {
			return null;
		}
		JsonObject logObj = new JsonObject();
		logObj.addProperty("tp", entry.type);
		logObj.addProperty("lvl", entry.level);
		logObj.addProperty("ts", entry.timestamp);
		logObj.addProperty("plt", entry.platform);
		// The context serializes the payload according to its runtime class.
		logObj.add("lg", context.serialize(entry.logData));
		return logObj;
	}

	public static LogEntry parseLogEntry(JsonElement elem, JsonDeserializationContext deserializer) {
		// A Java null element also fails the instanceof check, so any input that is not an object
		// returns null.
		if(elem instanceof JsonNull || !(elem  instanceof JsonObject)){
			return null;
		}
		JsonObject json = elem.getAsJsonObject();
		LogEntry entry = new LogEntry();
		// Keys rejected by hasNonNullValue leave the matching LogEntry field at its default.
		if (MnetUtils.hasNonNullValue(json, "tp")) {
			entry.type = json.get("tp").getAsString();
		}
		if (MnetUtils.hasNonNullValue(json, "lvl")) {
			entry.level = json.get("lvl").getAsString();
		}
		if (MnetUtils.hasNonNullValue(json, "ts")) {
			entry.timestamp = json.get("ts").getAsLong();
		}
		if (MnetUtils.hasNonNullValue(json, "plt")) {
			entry.platform = json.get("plt").getAsString();
		}
		// the log data is read according to the entry type
		if (MnetUtils.hasNonNullValue(json, "lg")) {

			// "error" maps to CrashReport and "log" to LogMessage; any other type, including a
			// missing tp, is tried as an AnalyticsEvent.
			if ("error".equals(entry.type)) {
				entry.logData = deserializer.deserialize(
						json.get("lg").getAsJsonObject(), CrashReport.class);
			} else if ("log".equals(entry.type)) {
				entry.logData = deserializer.deserialize(
						json.get("lg").getAsJsonObject(), LogMessage.class);
			} else {
				// Only this branch catches failures: it logs them and leaves logData unset, while
				// errors in the two branches above reach the caller.
				try {
					entry.logData = deserializer.deserialize(
							json.get("lg").getAsJsonObject(),
							AnalyticsEvent.class);
				} catch (Exception e) {
					DebugLog.logEvent("##LoggerJsonSerializer##",
							"deserialization failed for Event class");
				}
			}
		}
		return entry;
	}
}
