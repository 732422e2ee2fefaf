/*
 * Wraps a publisher id under the key "id".
 */
package briroro;

public final class Publisher {

    @JsonKey(name = "id")
    public String publisherId;

    public Publisher(String id) {
        publisherId = id;
    }
}
