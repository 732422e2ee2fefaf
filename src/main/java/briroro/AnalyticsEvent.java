/*
 * Analytics event whose timestamp is set when the object is created, with its type, advertising
 * id, extras and params set through static setters. AnalyticsEventBuilder holds one event in a
 * public field, and each with call changes that same event and returns the builder for chaining.
 * The caller reads the finished event straight from the builder's event field.
 */
package briroro;

import java.io.Serializable;
import java.util.Map;

public final class AnalyticsEvent implements Serializable {

    @JsonKey(name = "event_type")
    public String eventType;
    /**
     * Set at construction in epoch milliseconds; setTimestamp can override it.
     */
    @JsonKey(name = "event_timestamp")
    public long timestamp = System.currentTimeMillis();
    @JsonKey(name = "ifa")
    public String advertisingId;
    /**
     * Has no JsonKey, unlike the other fields.
     */
    public Map<String, Object> extras;
    @JsonKey(name = "params")
    public Map<String, Object> params;

    public static void setTimestamp(final AnalyticsEvent e, final long timestamp) {
        e.timestamp = timestamp;
    }

    public static void setAdvertisingId(final AnalyticsEvent e, final String id) {
        e.advertisingId = id;
    }

    public static void setExtras(final AnalyticsEvent e, final Map extras) {
        e.extras = extras;
    }

    public static void setEventType(final AnalyticsEvent e, final String type) {
        e.eventType = type;
    }

    public static void setParams(final AnalyticsEvent e, final Map params) {
        e.params = params;
    }

    public static final class AnalyticsEventBuilder {

        /**
         * Created once per builder; every with call writes to this same object, so reusing a
         * builder changes an event already handed out.
         */
        public AnalyticsEvent event = new AnalyticsEvent();

        public final AnalyticsEventBuilder withAdvertisingId(final String id) {
            AnalyticsEvent.setAdvertisingId(event, id);
            return this;
        }

        public final AnalyticsEventBuilder withExtras(final Map<String, Object> extras) {
            AnalyticsEvent.setExtras(event, extras);
            return this;
        }

        public final AnalyticsEventBuilder withEventType(final String type) {
            AnalyticsEvent.setEventType(event, type);
            return this;
        }

        public final AnalyticsEventBuilder withParams(final Map<String, Object> params) {
            AnalyticsEvent.setParams(event, params);
            return this;
        }
    }
}
