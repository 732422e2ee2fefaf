/*
 * Generic supplier interface whose only method, get, returns a value of type T.
 */
package briroro;

public interface Provider<T> {
    T get();
}
