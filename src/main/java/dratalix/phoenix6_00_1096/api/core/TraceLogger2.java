package dratalix.phoenix6_00_1096.api.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The driver's trace logger over java.util.logging: level checks plus the record building of
 * TraceWriter.
 */
public class TraceLogger2 extends TraceWriter implements TraceLogger {

    /** Logger for static code that has no session logger at hand. */
    public static final Logger log = Logger.getLogger("dratalix.phoenix");

    public TraceLogger2(Logger logger) {
        super(logger);
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    public boolean isSevereLoggable() {
        return logger.isLoggable(Level.SEVERE);
    }

    public boolean isWarningLoggable() {
        return logger.isLoggable(Level.WARNING);
    }

    public boolean isInfoLoggable() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isConfigLoggable() {
        return logger.isLoggable(Level.CONFIG);
    }

    public boolean isFineLoggable() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isFinerLoggable() {
        return logger.isLoggable(Level.FINER);
    }

    public boolean isFinestLoggable() {
        return logger.isLoggable(Level.FINEST);
    }
}
