/*
 * Buffers log entries as JSON lines in an app-private file and posts them together as one JSON
 * array. add appends a line. send, run later by schedule on the background executor, reads the
 * whole file under the object lock, deletes it and posts the batch. If the post fails, the batch
 * is written back ahead of any lines added in the meantime. Every read, write and delete of the
 * file happens while holding this instance's lock.
 */
package briroro;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the log entries, as LoggerJsonSerializer writes them, in a file of the app until they can
 * go: schedule sends them to the ad server's log endpoint when the device is online; offline, and
 * after a crash, they wait for the next schedule (NetworkStateMonitor calls it when the connection
 * changes).
 */
public final class ReportScheduler {

    public static final String FILE_NAME = "mnet_log_entries";

    public static ReportScheduler instance;

    public static synchronized ReportScheduler getInstance() {
        if (instance == null) {
            instance = new ReportScheduler();
        }
        return instance;
    }

    public File file() {
        // The path is rebuilt on every call from the context's files directory, so ContextHolder
        // must hold a context before any use.
        return new File(ContextHolder.getInstance().getContext().getFilesDir(), FILE_NAME);
    }

    public synchronized void add(LogEntry entry) {
        List<String> lines = new ArrayList<>();
        // Each entry must stay on one line. pending splits the file at line breaks, so JSON
        // spanning several lines would come back as several entries.
        lines.add(GsonProvider.getGson().toJson(entry));
        write(lines, true);
    }

    /** The entries waiting, one JSON object a line, oldest first. */
    public synchronized List<String> pending() {
        List<String> lines = new ArrayList<>();
        if (!file().exists()) {
            return lines;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file()), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            // A read error returns the lines read so far, possibly none.
            e.printStackTrace();
        }
        return lines;
    }

    public synchronized void write(List<String> lines, boolean append) {
        // With append true, lines go to the end of the file. With false, the file is truncated
        // first, which the failure path uses to rewrite it whole.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(), append), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void schedule(int delaySeconds) {
        // A delay of 0 sends as soon as an executor thread is free.
        BackgroundExecutor.instance.executor.schedule(new SafeRunnable() {
            @Override
            public void execute() {
                send();
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    public void send() {
        final List<String> batch;
        synchronized (this) {
            batch = pending();
            // When offline or with nothing pending, the file is left untouched for the next
            // schedule.
            if (batch.isEmpty() || !NetworkInfo.isConnected(ContextHolder.getInstance().getContext())) {
                return;
            }
            // The delete happens inside the lock, so an add after this point starts a new file.
            // Its entry is then not part of this batch and is not lost with it.
            file().delete();
        }
        // Each line is already a JSON object, so joining with commas yields an array: lines
        // {"a":1} and {"b":2} become [{"a":1},{"b":2}].
        String body = "[" + TextUtils.join(",", batch) + "]";
        HttpClient.post(new HttpRequest.HttpRequestBuilder(SdkConfig.getAdServerUrl("logs")).setBody(body).build(),
                new ResponseCallback<String>() {
                    @Override
                    public Class<String> getResponseClass() {
                        return String.class;
                    }

                    // Nothing to do on success: the batch left the file before the post.
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        synchronized (ReportScheduler.this) {
                            // The failed batch goes first, then entries added since, and the file
                            // is overwritten. If A and B fail while C arrives, the file becomes A,
                            // B, C, so oldest-first order holds.
                            List<String> lines = new ArrayList<>(batch);
                            lines.addAll(pending());
                            write(lines, false);
                        }
                    }
                });
    }
}
