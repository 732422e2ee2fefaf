package briroro;

/**
 * Receives entries from LogDispatcher once a writer is ready, including entries queued before
 * that.
 */
public interface LogWriter {

  /**
   * Process a log entry
   *
   * @param entry the log entry to process
   */
  void write(LogEntry entry);
}
