package briroro;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter<T> {
  public abstract void write(JsonWriter out, T value) throws IOException;
  public abstract T read(JsonReader in) throws IOException;

  /**
   * Converts {@code value} to a JSON tree.
   *
   * @return the converted JSON tree.
   */
  public final JsonElement toJsonTree(T value) {
    // An IOException from write is rethrown unchecked as JsonIOException, so toJsonTree declares
    // no checked exception.
    try {
      JsonTreeWriter jsonWriter = new JsonTreeWriter();
      write(jsonWriter, value);
      return jsonWriter.get();
    } catch (IOException e) {
      throw new JsonIOException(e);
    }
  }

  /**
   * Returns a new TypeAdapter which delegates to this instance, but is
   * null-safe. The returned type adapter will write a JSON null when
   * writing {@code null}. When reading, it will return null if the JSON is
   * {@code null}, otherwise delegating to this instance.
   */
  public final TypeAdapter<T> nullSafe() {
    // Wraps this adapter; non-null values and non-null tokens are passed to it unchanged.
    return new TypeAdapter<T>() {
      @Override public final void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
          out.nullValue();
        } else {
          TypeAdapter.this.write(out, value);
        }
      }
      @Override public final T read(JsonReader reader) throws IOException {
        // A JSON null is consumed with nextNull before returning, so the reader moves on to the
        // following token.
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          return null;
        }
        return TypeAdapter.this.read(reader);
      }
    };
  }
}
