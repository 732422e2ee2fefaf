/*
 * Gson adapter that reads JSON null as an empty string and writes a null String as "", so this
 * type never shows up as null in either direction.
 */
package briroro;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class StringAdapter extends TypeAdapter<String> {
    @Override
    public final String read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return "";
        }
        // Gson's nextString also accepts numbers, e.g. 42 reads as "42"; objects, arrays and
        // booleans throw.
        return reader.nextString();
    }

    @Override
    public final void write(JsonWriter writeStream, String value) throws IOException {
        if (value == null) {
            writeStream.value("");
            return;
        }
        writeStream.value(value);
    }
}
