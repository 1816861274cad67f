/*
 * Declares a logging contract with three parts. The first builds a trace entry piece by piece
 * through methods that return a TraceWriter; the second asks whether a level would be logged; the
 * third logs a message directly with an optional throwable or extra text.
 */
package dratalix.phoenix6_00_1096.api.core;

import java.util.logging.Level;

/**
 * A generic interface to any logging instance.
 *
 */
public interface TraceLogger {

    TraceWriter beginEntry();

    TraceWriter appendText(String text);

    TraceWriter appendDuration(boolean isStart, long duration);

    TraceWriter appendLabel(String text);

    TraceWriter endEntry();

    TraceWriter appendThrowable(Throwable ex, boolean limited);

    /**
     * Unlike the append methods, this method returns nothing.
     */
    void addException(Throwable ex, int limit, boolean nativeDump);

    TraceWriter appendField(String name, Object text);

    TraceWriter appendFlag(String name, boolean value);

    TraceWriter appendPair(String name, String value);

    TraceWriter appendArray(String name, String[] value);

    TraceWriter appendChar(char value);

    TraceWriter appendLong(long value);

    TraceWriter appendSequence(CharSequence value);

    TraceWriter appendAll(CharSequence... values);

    /**
     * Takes a java.util.logging Level, while the fixed checks below cover the standard levels from
     * SEVERE down to FINEST.
     */
    boolean isLoggable(Level level);

    boolean isSevereLoggable();

    boolean isWarningLoggable();

    boolean isInfoLoggable();

    boolean isFineLoggable();

    boolean isFinerLoggable();

    boolean isFinestLoggable();

    void log(Level level, String text);

    void log(Level level, String text, Throwable ex);

    void logWith(Level level, String text, CharSequence more);

}
