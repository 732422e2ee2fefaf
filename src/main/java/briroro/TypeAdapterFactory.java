/*
 * Declares a factory that yields a TypeAdapter for a given Gson instance and requested type.
 */
package briroro;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
  <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
