package briroro;

import java.io.Serializable;

/**
 * A VAST tracking URL with its event and offset; a percentage offset ("25%") is kept as the
 * fraction of the media's duration (0.25), any other offset as 0.
 */
public final class TrackingEvent implements Serializable {
    public String url;
    public String event;
    public double offset;

    public TrackingEvent(String url, String event, String offset) {
        this.url = url;
        this.event = event;
        if (offset != null && offset.trim().endsWith("%")) {
            try {
                this.offset = Double.parseDouble(offset.trim().replace("%", "")) / 100;
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
