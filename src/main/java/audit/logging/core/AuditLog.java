/*
 * Keeps every tracking info passed to log, in call order, in one list owned by a lazily created
 * shared AuditLogger. log and getInstance are synchronized, and no method removes entries, so the
 * list only grows.
 */
package audit.logging.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of the ads delivered through mediation.
 */
public final class AuditLog {

    public static final class AuditLogger {

        public static AuditLogger instance;

        public final List<Object> entries = new ArrayList<>();

        public static synchronized AuditLogger getInstance() {
            if (instance == null) {
                instance = new AuditLogger();
            }
            return instance;
        }

        public synchronized void log(Object trackingInfo) {
            entries.add(trackingInfo);
        }
    }
}
