/*
 * Pairs a log tag with its message under the keys tag and message.
 */
package briroro;

public final class LogMessage {

    @JsonKey(name = "tag")
    public String tag;
    @JsonKey(name = "message")
    public String message;

    public LogMessage(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }
}
