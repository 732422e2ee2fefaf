package briroro;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers entries until LogWriterSetupTask installs a writer, then passes each entry straight to
 * it.
 */
public final class LogDispatcher {

  public static LogDispatcher instance;
  public boolean writerReady;
  public LogWriter writer;
  public List<LogEntry> pendingEvents = new ArrayList<LogEntry>();

  /**
   * Lazily created on first use, with no synchronization.
   */
  public static LogDispatcher getInstance() {
    if (instance == null) {
      instance = new LogDispatcher();
    }
    return instance;
  }

  /**
   * Append the log entry to the queue to be processed
   *
   * @param entry the log entry to append
   */
  public void enqueue(LogEntry entry) {
    if (!writerReady) {
      pendingEvents.add(entry);
    } else {
      writer.write(entry);
    }
  }
}
