/*
 * Converts analytics events between AnalyticsEvent objects and flat JSON objects. Deserializing
 * reads the four fixed keys ifa, event_type, params and event_timestamp into the event builder.
 * Every other non-null key goes into an extras map: scalars through toPrimitive, nested objects
 * and arrays through the Gson context. Serializing writes the fixed keys first and then adds
 * scalar extras as top-level properties beside them, so extras share one namespace with the fixed
 * keys.
 */
package net.almenex.android.base.gson.adapter;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import briroro.AnalyticsEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import briroro.MnetUtils;
import com.google.gson.reflect.TypeToken;

public class EventJsonSerializer implements JsonDeserializer, JsonSerializer {

	@SuppressWarnings("unchecked")
	@Override
	public final Object deserialize(JsonElement json, Type t,
			JsonDeserializationContext context) {
    Map<String, Object> extras = new HashMap<String, Object>();
		JsonObject jsonObj = json.getAsJsonObject();
		for (Entry<String, JsonElement> entry : jsonObj.entrySet()) {
			String key = entry.getKey();
			// everything except the fixed event keys goes into the extras
			if (!"ifa".equals(key) && !"event_type".equals(key) && !"params".equals(key)
					&& !"event_timestamp".equals(key)) {
				Object value = null;
				JsonElement elem = jsonObj.get(key);
				if (elem instanceof JsonPrimitive) {
					value = toPrimitive((JsonPrimitive) elem);
				} else if (elem instanceof JsonObject) {
					value = toObjectMap(elem.getAsJsonObject(), context);
				} else if (elem instanceof JsonArray) {
					value = toObjectArray(elem.getAsJsonArray(), context);
				} else {
					// JSON null values end up here, so their keys are left out of extras rather
					// than mapped to null.
					continue;
				}
				extras.put(key, value);
			}
		}
		// Fixed keys rejected by hasNonNullValue fall back to "" for ifa and event_type,
		// null for params and 0 for the timestamp.
		String ifa = MnetUtils.hasNonNullValue(jsonObj, "ifa") ? jsonObj.get("ifa")
				.getAsString() : "";
		String eventType = MnetUtils.hasNonNullValue(jsonObj, "event_type") ? jsonObj.get(
				"event_type").getAsString() : "";
		// When present, params must be a JSON object, since getAsJsonObject rejects anything else;
		// the context decides how its entries are converted.
		Map<String, Object> params = MnetUtils.hasNonNullValue(jsonObj, "params")
				? (Map<String, Object>) context.deserialize(jsonObj.get("params").getAsJsonObject(),
						new TypeToken<Map<String, Object>>() {}.getType())
				: null;
		long timeStamp = MnetUtils.hasNonNullValue(jsonObj, "event_timestamp") ? jsonObj.get(
				"event_timestamp").getAsLong() : 0L;
		AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder()
				.withAdvertisingId(ifa)
				.withEventType(eventType)
				.withParams(params)
				.withExtras(extras);
		// The timestamp is set on the built event after the builder chain, not through it.
		AnalyticsEvent.setTimestamp(builder.event, timeStamp);
		return builder.event;
	}

	/**
	 * Each element goes to the context as type Object instead of through toPrimitive, so the
	 * context's rules govern nested values; an empty array gives an empty Object[].
	 */
	public static Object toObjectArray(JsonArray array, JsonDeserializationContext context) {
		Object[] objectArray = new Object[array.size()];
		for (int i = 0; i < objectArray.length; i++) {
			objectArray[i] = context.deserialize(array.get(i), Object.class);
		}
		return objectArray;
	}

	public static Object toObjectMap(JsonObject jsonObj, JsonDeserializationContext context) {
		Map<String, Object> hashMap = new HashMap<String, Object>();
		for (Entry<String, JsonElement> entry : jsonObj.entrySet()) {
			hashMap.put(entry.getKey(),
					context.deserialize(entry.getValue(), Object.class));
		}
		return hashMap;
	}

	/**
	 * Booleans and strings pass through unchanged, so a numeric string such as "5" stays a String.
	 * Numbers become the narrowest of Integer, Long or Double. Both 12 and 12.0 give Integer 12,
	 * since toBigIntegerExact fails only on a nonzero fraction. 3000000000 overflows intValueExact
	 * and gives Long, and 2.5 fails toBigIntegerExact and gives Double.
	 */
	public static Object toPrimitive(JsonPrimitive primitive) {
		if(primitive.isBoolean()) {
			return primitive.getAsBoolean();
		} else if(primitive.isString()){
			return primitive.getAsString();
		}
		BigDecimal bigDecimal = primitive.getAsBigDecimal();
		try {
			bigDecimal.toBigIntegerExact();
			try {
				return bigDecimal.intValueExact();
			} catch (ArithmeticException e) {
				return bigDecimal.longValue();
			}
		} catch (ArithmeticException e) {
			return bigDecimal.doubleValue();
		}
	}

	@Override
	public final JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
		AnalyticsEvent event = (AnalyticsEvent) object;
		JsonObject eventObj = new JsonObject();
		eventObj.addProperty("ifa", event.advertisingId);
		eventObj.addProperty("event_type", event.eventType);
		eventObj.add("params", context.serialize(event.params));
		eventObj.addProperty("event_timestamp", event.timestamp);
		// Only Integer, Float, Long, String and Double extras are written; other values, such as
		// the Boolean, Map or Object[] values deserialize can produce, are left out.
		for (Entry<String, Object> entry : event.extras.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Integer) {
				eventObj.addProperty(key, ((Integer) value).intValue());
			} else if (value instanceof Float) {
				eventObj.addProperty(key, ((Float) value).floatValue());
			} else if (value instanceof Long) {
				eventObj.addProperty(key, ((Long) value).longValue());
			} else if (value instanceof String) {
				eventObj.addProperty(key, (String) value);
			} else if (value instanceof Double) {
				eventObj.addProperty(key, ((Double) value).doubleValue());
			}
		}
		return eventObj;
	}
}
