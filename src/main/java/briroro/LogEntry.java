/*
 * Serializable log record holding a type, level, epoch-millisecond timestamp, platform and an
 * arbitrary payload.
 */
package briroro;

import java.io.Serializable;

public final class LogEntry implements Serializable {

    @JsonKey(name = "tp")
    public String type;
    @JsonKey(name = "lvl")
    public String level;
    @JsonKey(name = "ts")
    public long timestamp;
    /**
     * Every entry is tagged with the platform string "android".
     */
    @JsonKey(name = "plt")
    public String platform = "android";
    @JsonKey(name = "lg")
    public Object logData;

    public LogEntry() {

    }

    /**
     * Stamps the current time and leaves the level null; the no-arg form leaves the timestamp at
     * 0.
     */
    public LogEntry(String type, Object logData) {
        this.type = type;
        this.logData = logData;
        level = null;
        timestamp = System.currentTimeMillis();
    }
}
