/*
 * Installs a DefaultLogWriter on the dispatcher, marks it ready, then writes and clears every
 * entry buffered in pendingEvents, so entries queued before setup reach the writer in arrival
 * order.
 */
package briroro;

import android.app.Application;

public final class LogWriterSetupTask extends SafeRunnable {

  public final LogDispatcher dispatcher;
  public final Application application;

  public LogWriterSetupTask(LogDispatcher dispatcher, Application application) {
    this.dispatcher = dispatcher;
    this.application = application;
  }

  @Override
  public void execute() {
    dispatcher.writer = new DefaultLogWriter(application);
    dispatcher.writerReady = true;

    for (LogEntry logEntry : dispatcher.pendingEvents) {
      dispatcher.writer.write(logEntry);
    }

    dispatcher.pendingEvents.clear();
  }
}
