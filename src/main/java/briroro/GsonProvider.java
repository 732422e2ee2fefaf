/*
 * Lazily builds one shared Gson with the SDK's adapter factory, which also supplies field naming,
 * plus custom serializers for analytics events, log entries and string-to-object maps.
 */
package briroro;

import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import net.almenex.android.base.gson.GsonAdapterFactory;
import net.almenex.android.base.gson.adapter.EventJsonSerializer;
import net.almenex.android.base.gson.adapter.LoggerJsonSerializer;
import net.almenex.android.base.gson.adapter.MapSerializer;

public final class GsonProvider {
    public static Gson gson;

    public static void init(){
        if (gson != null) {
            return;
        }

        GsonBuilder gb = new GsonBuilder();
        GsonAdapterFactory factory = new GsonAdapterFactory();
        gb.registerTypeAdapterFactory(factory).setFieldNamingStrategy(factory);
        gb.registerTypeAdapter(AnalyticsEvent.class, new EventJsonSerializer());
        gb.registerTypeAdapter(LogEntry.class, new LoggerJsonSerializer());
        // The anonymous TypeToken subclass captures the generic Map<String, Object> type, so this
        // serializer is registered for that exact parameterized type.
        gb.registerTypeAdapter(new TypeToken<Map<String, Object>>(){}.getType(), new MapSerializer());
        // Null fields are written as JSON null instead of being dropped from the output.
        gb.serializeNulls();

        gson = gb.create();
    }

    public static Gson getGson(){
        if (gson == null) {
            GsonProvider.init();
        }
        return gson;
    }
}
