package briroro;

import java.lang.reflect.Type;

/**
 * Implementations return a value of the requested type typeOfT.
 */
public interface Deserializer2<T> {
  T deserialize(k json, Type typeOfT, Deserializer context);
}
