package briroro;

/**
 * Turns the SDK's events into analytics log entries for the log writer.
 */
public final class Analytics {

    public static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void track(final Event event) {
        final AnalyticsEvent.AnalyticsEventBuilder builder = new AnalyticsEvent.AnalyticsEventBuilder()
                .withEventType(event.name)
                .withParams(event.params)
                .withExtras(new java.util.HashMap<String, Object>())
                .withAdvertisingId(DataStore.getInstance().getString("ifa"));
        BackgroundExecutor.submit(new SafeRunnable() {
            @Override
            public void execute() {
                LogEntry entry = new LogEntry("analytics", builder.event);
                entry.level = String.valueOf(event.level);
                LogDispatcher.getInstance().enqueue(entry);
            }
        });
    }
}
