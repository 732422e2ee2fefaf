package briroro;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the log entries until they can go: schedule sends them to the ad server's log endpoint
 * when the device is online; offline they wait for the next schedule (NetworkStateMonitor calls
 * it when the connection changes).
 */
public final class ReportScheduler {

    public static ReportScheduler instance;

    public final List<LogEntry> pending = new ArrayList<>();

    public static synchronized ReportScheduler getInstance() {
        if (instance == null) {
            instance = new ReportScheduler();
        }
        return instance;
    }

    public synchronized void add(LogEntry entry) {
        pending.add(entry);
    }

    public void schedule(int delaySeconds) {
        BackgroundExecutor.instance.executor.schedule(new SafeRunnable() {
            @Override
            public void execute() {
                send();
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    public void send() {
        final List<LogEntry> batch;
        synchronized (this) {
            if (pending.isEmpty() || !NetworkInfo.isConnected(ContextHolder.getInstance().getContext())) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        String body = GsonProvider.getGson().toJson(batch);
        HttpClient.post(new HttpRequest.HttpRequestBuilder(SdkConfig.getAdServerUrl("logs")).setBody(body).build(),
                new ResponseCallback<String>() {
                    @Override
                    public Class<String> getResponseClass() {
                        return String.class;
                    }

                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        synchronized (ReportScheduler.this) {
                            pending.addAll(0, batch);
                        }
                    }
                });
    }
}
