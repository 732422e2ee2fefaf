/*
 * Reports an unhandled throwable as an "error" LogEntry, using its direct cause when one exists,
 * so a wrapping exception is logged as the one it wraps.
 */
package briroro;

/**
 *  Task for passing an unhandled exception to {@link LogDispatcher}
 */
public final class UnhandledExceptionTask extends SafeRunnable {

  public final Throwable error;

  public UnhandledExceptionTask(Throwable error) {
    this.error = error;
  }

  @Override
  public void execute() {
    // A null error is passed on as is.
    Throwable cause = error;
    if (error != null && error.getCause() != null) {
      cause = error.getCause();
    }

    LogDispatcher.getInstance().enqueue(
            new LogEntry("error",
                    new CrashReport("unhandled_exception", "", cause)));
  }
}
