package net.almenex.android.base.gson;

import java.lang.reflect.Field;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import briroro.JsonKey;
import briroro.StringAdapter;

/**
 * The SDK's adapters for the shared Gson: field names come from @JsonKey(name) where Gson's own
 * @SerializedName is not given, and strings go through StringAdapter (null and JSON null read and
 * write as "").
 */
public final class GsonAdapterFactory implements TypeAdapterFactory, FieldNamingStrategy {

    @Override
    public String translateName(Field f) {
        JsonKey key = f.getAnnotation(JsonKey.class);
        if (key != null) {
            return key.name();
        }
        return f.getName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() != String.class) {
            return null;
        }
        return (TypeAdapter<T>) new StringAdapter();
    }
}
