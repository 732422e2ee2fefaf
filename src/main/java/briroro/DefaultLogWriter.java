package briroro;

import android.app.Application;

/**
 * The log writer init installs: each entry is kept in ReportScheduler's file and goes out with the
 * next report, a second after it was written.
 */
public final class DefaultLogWriter implements LogWriter {

    public final Application application;

    public DefaultLogWriter(Application application) {
        this.application = application;
    }

    @Override
    public void write(LogEntry entry) {
        ReportScheduler.getInstance().add(entry);
        ReportScheduler.getInstance().schedule(1);
    }
}
