/*
 * Converts between JSON objects and String-keyed maps of plain Java values. Reading turns each
 * top-level scalar into a Boolean, String, Integer, Long or Double through toPrimitive, and hands
 * the elements of nested objects and arrays to the Gson context as Object. Writing adds common
 * scalar types as direct properties and sends every other value through the context.
 */
package net.almenex.android.base.gson.adapter;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class MapSerializer implements JsonDeserializer,
		JsonSerializer {

	@Override
	public final Object deserialize(JsonElement json, Type t,
			JsonDeserializationContext context) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The input must be a JSON object, since getAsJsonObject rejects other elements; JSON null
		// members are skipped by the continue below, so their keys are absent from the result.
		JsonObject jsonObj = json.getAsJsonObject();
		for (Entry<String, JsonElement> entry : jsonObj.entrySet()) {
			String key = entry.getKey();
			JsonElement elem = jsonObj.get(key);
			Object value = null;
			if (elem instanceof JsonPrimitive) {
				value = toPrimitive((JsonPrimitive) elem);
			} else if (elem instanceof JsonObject) {
				value = toObjectMap(elem.getAsJsonObject(), context);
			} else if (elem instanceof JsonArray) {
				value = toObjectArray(elem.getAsJsonArray(), context);
			} else {
				continue;
			}
			params.put(key, value);
		}
		return params;

	}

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
	 * Uses the same narrowing as the event serializer: 7 and 7.0 give Integer 7, 10000000000
	 * exceeds int and gives Long, and 0.25 has a fractional part and gives Double.
	 */
	public static Object toPrimitive(JsonPrimitive primitive) {
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		} else if (primitive.isString()) {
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

	@SuppressWarnings("unchecked")
	@Override
	public final JsonElement serialize(Object object, Type type,
			JsonSerializationContext context) {
		// The argument must be a Map; each entry becomes one property, in the map's iteration
		// order.
		Map<String, Object> params = (Map<String, Object>) object;
		JsonObject eventObj = new JsonObject();
		for (Entry<String, Object> entry : params.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Integer) {
				eventObj.addProperty(key, ((Integer) value).intValue());
			} else if (value instanceof Float) {
				eventObj.addProperty(key, ((Float) value).floatValue());
			} else if (value instanceof Long) {
				eventObj.addProperty(key, ((Long) value).longValue());
			} else if (value instanceof String) {
				eventObj.addProperty(key, ((String) value));
			} else if (value instanceof Double) {
				eventObj.addProperty(key, ((Double) value).doubleValue());
			} else {
				// Values of other types, such as Boolean, nested maps or arrays, are not dropped
				// as in the event serializer but serialized by the context.
				eventObj.add(key, context.serialize(value));
			}
		}
		return eventObj;
	}
}
