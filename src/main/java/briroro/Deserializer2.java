/*
 * Converts a JSON element of the given type into a T.
 */
package briroro;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;

public interface Deserializer2<T> {
  T deserialize(JsonElement json, Type typeOfT, Deserializer context);
}
