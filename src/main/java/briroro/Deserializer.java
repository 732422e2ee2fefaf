/*
 * Contract for turning a Gson JsonElement into a value of the given reflected type.
 */
package briroro;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;

public interface Deserializer {
    public <T> T deserialize(JsonElement json, Type typeOfT);
}
