package dratalix.phoenix6_00_1096.api.core;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds one trace record (free text plus name=value fields, optionally in named groups) and
 * logs it. The record is kept per thread, so threads sharing a logger don't mix their records.
 * The many names of each step are the ones the callers use; each step returns this writer.
 */
public class TraceWriter {

    protected final Logger logger;
    private final ThreadLocal<StringBuilder> record = ThreadLocal.withInitial(StringBuilder::new);
    private final ThreadLocal<Throwable> thrown = new ThreadLocal<Throwable>();

    public TraceWriter(Logger logger) {
        this.logger = logger;
    }

    // ---- starting and ending a record

    /**
     * Drops what the record holds and starts a new one.
     */
    public TraceWriter start() {
        record.get().setLength(0);
        thrown.remove();
        return this;
    }

    public TraceWriter begin() { return start(); }
    public TraceWriter entry() { return start(); }
    public TraceWriter newEntry() { return start(); }
    public TraceWriter newRecord() { return start(); }
    public TraceWriter beginEntry() { return start(); }
    public TraceWriter startEntry() { return start(); }
    public TraceWriter startRecord() { return start(); }
    public TraceWriter beginTrace() { return start(); }
    public TraceWriter beginMessage() { return start(); }
    public TraceWriter reset() { return start(); }
    public TraceWriter clear() { return start(); }
    public TraceWriter clearParameters() { return start(); }
    public TraceWriter resetParameters() { return start(); }

    public TraceWriter end() { return this; }
    public TraceWriter endEntry() { return this; }

    // ---- free text

    /**
     * Appends the text as it is.
     */
    public TraceWriter append(Object text) {
        record.get().append(text);
        return this;
    }

    public TraceWriter appendValue(Object text) { return append(text); }
    public TraceWriter appendChar(char c) { return append(c); }
    public TraceWriter appendLong(long value) { return append(value); }
    public TraceWriter appendText(String text) { return append(text); }
    public TraceWriter appendLabel(String text) { return append(text); }
    public TraceWriter appendSequence(CharSequence text) { return append(text); }
    public TraceWriter print(Object text) { return append(text); }

    public TraceWriter appendAll(CharSequence... texts) {
        for (CharSequence text : texts)
            append(text);
        return this;
    }

    /**
     * Appends the text as a piece of its own, a space apart from what the record holds.
     */
    public TraceWriter message(Object text) {
        StringBuilder sb = record.get();
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '{')
            sb.append(' ');
        sb.append(text);
        return this;
    }

    public TraceWriter begin(String text) { return start().message(text); }
    public TraceWriter writeText(String text) { return message(text); }
    public TraceWriter addText(String text) { return message(text); }
    public TraceWriter addMessage(String text) { return message(text); }
    public TraceWriter addNote(String text) { return message(text); }
    public TraceWriter setMessage(String text) { return message(text); }
    public TraceWriter setOperation(String text) { return message(text); }
    public TraceWriter withMessage(String text) { return message(text); }
    public TraceWriter withParam(Object text) { return message(text); }
    public TraceWriter trace(String text) { return message(text); }

    public TraceWriter withParams(Object... texts) {
        for (Object text : texts)
            message(text);
        return this;
    }

    // ---- name=value fields

    /**
     * Appends "name=value" to the record.
     */
    public TraceWriter put(String name, Object value) {
        return message(name + "=" + value);
    }

    public TraceWriter putValue(String name, Object value) { return put(name, value); }
    public TraceWriter putFlag(String name, boolean value) { return put(name, value); }
    public TraceWriter add(String name, Object value) { return put(name, value); }
    public TraceWriter addAttribute(String name, Object value) { return put(name, value); }
    public TraceWriter addDetail(String name, Object value) { return put(name, value); }
    public TraceWriter addField(String name, Object value) { return put(name, value); }
    public TraceWriter addFlag(String name, boolean value) { return put(name, value); }
    public TraceWriter addParameter(String name, Object value) { return put(name, value); }
    public TraceWriter addString(String name, Object value) { return put(name, value); }
    public TraceWriter addText(String name, Object value) { return put(name, value); }
    public TraceWriter addValue(String name, Object value) { return put(name, value); }
    public TraceWriter attribute(String name, Object value) { return put(name, value); }
    public TraceWriter intAttribute(String name, int value) { return put(name, value); }
    public TraceWriter stringAttribute(String name, Object value) { return put(name, value); }
    public TraceWriter value(String name, Object value) { return put(name, value); }
    public TraceWriter text(String name, Object value) { return put(name, value); }
    public TraceWriter with(String name, Object value) { return put(name, value); }
    public TraceWriter withFlag(String name, boolean value) { return put(name, value); }
    public TraceWriter withText(String name, Object value) { return put(name, value); }
    public TraceWriter appendField(String name, Object value) { return put(name, value); }
    public TraceWriter appendFlag(String name, boolean value) { return put(name, value); }
    public TraceWriter appendPair(String name, String value) { return put(name, value); }
    public TraceWriter appendValue(String name, Object value) { return put(name, value); }

    public TraceWriter appendArray(String name, String[] values) {
        return put(name, Arrays.toString(values));
    }

    /**
     * Appends prefix, text and suffix as one piece.
     */
    public TraceWriter putText(String prefix, String text, String suffix) {
        return message(prefix + text + suffix);
    }

    /**
     * With isStart, time is the moment something started; otherwise it is the start of a span that
     * ends now, and the elapsed milliseconds are noted.
     */
    public TraceWriter markStart(boolean isStart, long time) {
        return isStart ? put("start", time) : put("elapsed", (System.currentTimeMillis() - time) + "ms");
    }

    public TraceWriter appendDuration(boolean isStart, long duration) {
        return isStart ? put("start", duration) : put("duration", duration + "ms");
    }

    // ---- groups

    /**
     * Opens a named group "name{"; closeElement closes it.
     */
    public TraceWriter openElement(String name) {
        return message(name + '{');
    }

    public TraceWriter closeElement() {
        record.get().append('}');
        return this;
    }

    public TraceWriter element(String name) { return openElement(name); }
    public TraceWriter beginGroup(String name) { return openElement(name); }
    public TraceWriter endElement() { return closeElement(); }
    public TraceWriter endGroup() { return closeElement(); }

    // ---- exceptions

    /**
     * Notes the exception; unless limited, its stack trace is logged with the record.
     */
    public TraceWriter appendThrowable(Throwable ex, boolean limited) {
        if (!limited)
            thrown.set(ex);
        return put("exception", ex);
    }

    public TraceWriter withThrowable(Throwable ex, boolean limited) { return appendThrowable(ex, limited); }

    public void addException(Throwable ex, int limit, boolean nativeDump) {
        appendThrowable(ex, false);
    }

    // ---- logging

    /**
     * Logs "label: record" at the level and starts a new record.
     */
    public void log(Level level, String label) {
        log(level, label, thrown.get());
    }

    public void log(Level level, String label, Throwable ex) {
        StringBuilder sb = record.get();
        if (logger.isLoggable(level))
            logger.log(level, sb.length() == 0 ? label : label + ": " + sb, ex);
        start();
    }

    public void logWith(Level level, String label, CharSequence more) {
        append(more);
        log(level, label);
    }
}
