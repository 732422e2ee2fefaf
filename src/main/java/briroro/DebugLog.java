/*
 * Wraps a tag and an event into LogEntry objects for the shared LogDispatcher, which holds them in
 * pendingEvents until a writer is ready. The CrashReport variants build and enqueue inside a
 * BackgroundExecutor task, so callers return at once. The LogMessage variants enqueue on the
 * calling thread.
 */
package briroro;

public final class DebugLog {

  public static void logEvent(final String tag, final String event) {
    BackgroundExecutor.submit(new SafeRunnable() {
      @Override
      public void execute() {
        LogDispatcher.getInstance().enqueue(
                new LogEntry("log",
                        new CrashReport(tag, event)));
      }
    });
  }

  public static void logDebug(final String tag, final String event) {
    // Only the debug flag is queried; the message itself is not logged.
    DebugConfig.isEnabled();
  }

  public static void logThrowable(final String tag, final String event, final Throwable e) {
    BackgroundExecutor.submit(new SafeRunnable() {
      @Override
      public void execute() {
        LogDispatcher.getInstance().enqueue(
                new LogEntry("log",
                        new CrashReport(tag, event, e)));
      }
    });
  }

  public static void logError(final String tag, final String event, final Throwable exception) {
    BackgroundExecutor.submit(new SafeRunnable() {
      @Override
      public void execute() {
        // Only this variant marks its entry "error". A failure while building or enqueueing is
        // printed here rather than propagated.
        try {
          LogDispatcher.getInstance().enqueue(
                  new LogEntry("error",
                          new CrashReport(tag, event, exception)));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public static void logDirectError(String tag, String message, Throwable error) {
    // The reason is appended to the text: message "load failed" with error message "timeout" gives
    // "load failed reason: timeout".
    LogDispatcher.getInstance().enqueue(
            new LogEntry("log",
                    new LogMessage(tag, message + " reason: " + error.getMessage())));
  }

  public static void logDirect(String tag, String event) {
    LogDispatcher.getInstance().enqueue(
            new LogEntry("log",
                    new LogMessage(tag, event)));
  }
}
