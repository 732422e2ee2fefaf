/*
 * The static initializer configures one named java.util.logging Logger to publish only through its
 * own AndroidLogHandler. Static helpers log plain messages or AdError2 values at INFO, WARNING or
 * SEVERE. The handler converts each record's level to a Logcat priority and appends any attached
 * stack trace.
 */
package briroro;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Routes java.util.logging records under "net.almenex.android" to Logcat with the tag "MNet".
 */
public final class MNetLogger {

  public static final Logger logger = Logger.getLogger("net.almenex.android");
  public static final AndroidLogHandler androidHandler = new AndroidLogHandler();

  static {
    // Records go only to androidHandler and are not also passed to parent loggers' handlers.
    logger.setUseParentHandlers(false);
    logger.setLevel(Level.ALL);
    // The logger accepts every level, but the handler's FINE threshold decides what is printed, so
    // FINER and FINEST records never reach Logcat.
    androidHandler.setLevel(Level.FINE);

    LogManager.getLogManager().addLogger(logger);

    //  add handler if not already added
    boolean found = false;

    // Handler does not override equals, so this looks for this same instance and avoids attaching
    // it twice to the logger that getLogger returns by name.
    for (Handler handler : logger.getHandlers()) {
      if (handler.equals(androidHandler)) {
        found = true;
        break;
      }
    }

    if (!found) {
      logger.addHandler(androidHandler);
    }
  }

  public static void info(String message) {
    logger.log(Level.INFO, message, (Throwable) null);
  }

  public static void error(String message) {
    severe(message);
  }

  public static void errorCode(AdError2 code) {
    error(code.toString());
  }

  public static void warn(String message) {
    warning(message);
  }

  public static void warnCode(AdError2 errorCode) {
    warn(errorCode.toString());
  }

  public static void warning(String message) {
    logger.log(Level.WARNING, message, (Throwable) null);
  }

  public static void severe(String message) {
    logger.log(Level.SEVERE, message, (Throwable) null);
  }

  public static final class AndroidLogHandler extends Handler {

    public static final Map<Level, Integer> levelMap;

    static {
      levelMap = new HashMap<Level, Integer>(7);
      levelMap.put(Level.FINEST, Log.VERBOSE);
      levelMap.put(Level.FINER, Log.VERBOSE);
      levelMap.put(Level.FINE, Log.VERBOSE);
      levelMap.put(Level.CONFIG, Log.DEBUG);
      levelMap.put(Level.INFO, Log.INFO);
      levelMap.put(Level.WARNING, Log.WARN);
      levelMap.put(Level.SEVERE, Log.ERROR);
    }

    @Override
    @SuppressLint("LogTagMismatch")
    public void publish(LogRecord logRecord) {
      if (isLoggable(logRecord)) {
        // Levels missing from levelMap, such as custom levels, print as VERBOSE; e.g. WARNING maps
        // to Log.WARN.
        final int priority = (levelMap.containsKey(logRecord.getLevel()) ?
                levelMap.get(logRecord.getLevel()) : Log.VERBOSE);
        // The raw message is used, so record parameters are not substituted.
        String str = logRecord.getMessage() + "\n";
        final Throwable error = logRecord.getThrown();
        if (error != null) {
          str += Log.getStackTraceString(error);
        }
        Log.println(priority, "MNet", str);
      }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  }
}
