/*
 * Parses JSON text from a paged query input into DataElement trees with a small recursive-descent
 * reader. readDataElement dispatches on the first non-blank character to lists, objects, strings,
 * keywords or numbers. Every step rests on readRawChar, which decodes backslash escapes and tracks
 * line, column and position. unreadChar resets the stream to the mark set by the latest read, so
 * it undoes one character only. Syntax errors are thrown with the current position through
 * throwError.
 */
package dratalix.phoenix6_00_1096.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.DataElementFactory;
import dratalix.phoenix6_00_1096.api.data.DataList;
import dratalix.phoenix6_00_1096.api.data.UdtValue;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.HexConstants;

public abstract class AbstractJsonReader extends AbstractRowReader {
    protected BufferedReader reader;
    protected int line;
    protected int column;
    protected int position;
    protected int markLine;
    protected int markColumn;
    /**
     * True when the last character read came from a backslash escape. readString uses it so an
     * escaped quote does not end the string.
     */
    protected boolean escaped;
    /**
     * Scratch space reused by readNumber and cleared on each call.
     */
    protected StringBuilder buffer;
    /**
     * Set by readNumber: false once a fraction or exponent appears.
     */
    protected boolean integral;
    /**
     * When true, numbers that do not parse as int or long are kept as their literal text rather
     * than converted to double or decimal.
     */
    protected boolean unquotedAsString;
    
    public AbstractJsonReader(final QueryBlock parent, final RestSession clientIf, final ColumnMapping colMap) {
        super(parent, clientIf, colMap);
        this.buffer = new StringBuilder();
        this.integral = true;
        this.unquotedAsString = true;
    }
    
    @Override
    public void setInput(final QueryStatement input) {
        // Each call replaces the current reader and counts it as one more fetched page.
        this.reader = input.getReader();
        ++this.currentPage;
    }
    
    protected DataElement readNamedElement() {
        if (this.logger.isFinestLoggable()) {
            this.logger.log(Level.FINEST, "readNamedDataElement");
        }
        final String name = this.readString();
        this.expectChar(':');
        return this.readDataElement(name);
    }
    
    protected DataElement readDataElement(final String name) {
        if (this.logger.isFinestLoggable()) {
            this.logger.resetParameters();
            this.logger.addParameter("name", name);
            this.logger.log(Level.FINEST, "readDataElement");
        }
        DataElement result = null;
        // For n, t, f, '[' and '{' the first character stays consumed. expectKeyword and the list
        // and object readers start after it, while strings and numbers push it back.
        final char firstChar = this.peekNonWhitespace();
        if (firstChar == 'n') {
            this.expectKeyword("null");
            result = DataElementFactory.INSTANCE.createNull(name);
        }
        else if (firstChar == '\"') {
            this.unreadChar();
            final String value = this.readString();
            result = DataElementFactory.INSTANCE.createString(name, value);
        }
        else if (firstChar == 't') {
            this.expectKeyword("true");
            result = DataElementFactory.INSTANCE.createTrue(name);
        }
        else if (firstChar == 'f') {
            this.expectKeyword("false");
            result = DataElementFactory.INSTANCE.createFalse(name);
        }
        else if (firstChar == '[') {
            result = this.readList(name);
        }
        else if (firstChar == '{') {
            result = this.readObject(name);
        }
        else {
            this.unreadChar();
            final String number = this.readNumber();
            // Integral literals become integer or long elements when they parse
            if (this.integral) {
                try {
                    final long longValue = Long.parseLong(number);
                    if (longValue >= -2147483648L && longValue <= 2147483647L) {
                        result = DataElementFactory.INSTANCE.createInteger(name, Integer.valueOf((int)longValue));
                    }
                    else {
                        result = DataElementFactory.INSTANCE.createLong(name, Long.valueOf(longValue));
                    }
                }
                catch (NumberFormatException ex) {}
            }
            // With unquotedAsString set (the default), a literal like 12.5 or 1e3 becomes a
            // string, and the double and decimal branches below are reached only when it is
            // cleared.
            if (result == null && this.unquotedAsString) {
                result = DataElementFactory.INSTANCE.createString(name, number);
            }
            if (result == null) {
                try {
                    final Double d = Double.parseDouble(number);
                    if (result == null) {
                        result = DataElementFactory.INSTANCE.createDouble(name, d);
                    }
                }
                catch (NumberFormatException ex) {}
            }
            if (result == null) {
                try {
                    final BigDecimal numericValue = new BigDecimal(number);
                    if (result == null) {
                        result = DataElementFactory.INSTANCE.createDecimal(name, DataType2.Decimal, numericValue);
                    }
                }
                catch (NumberFormatException nfe) {
                    this.throwError(9948, number);
                }
            }
        }
        return result;
    }
    
    protected DataList readList(final String name) {
        if (this.logger.isFinestLoggable()) {
            this.logger.resetParameters();
            this.logger.addParameter("name", name);
            this.logger.log(Level.FINEST, "readList");
        }
        DataElement child = null;
        final DataList result = new DataList(name);
        // The opening bracket was already consumed by readDataElement. An immediate ']' yields an
        // empty list.
        if (']' != this.peekNonWhitespace()) {
            this.unreadChar();
            child = this.readDataElement("");
            result.addElement(child);
            while (this.acceptChar(',')) {
                child = this.readDataElement("");
                result.addElement(child);
            }
            this.expectChar(']');
        }
        return result;
    }
    
    protected UdtValue readObject(final String name) {
        if (this.logger.isFinestLoggable()) {
            this.logger.resetParameters();
            this.logger.addParameter("name", name);
            this.logger.log(Level.FINEST, "readUDT");
        }
        final UdtValue result = new UdtValue(name);
        int count = 0;
        if (this.peekNonWhitespace() != '}') {
            this.unreadChar();
            do {
                final String key = this.readString();
                this.expectChar(':');
                final DataElement value = this.readDataElement(key);
                // Members get consecutive positions in source order. A repeated key takes a new
                // position rather than replacing the earlier one.
                result.setElement(count++, value);
            } while (this.acceptChar(','));
            this.expectChar('}');
        }
        return result;
    }
    
    protected void expectChar(final char expected) {
        if (this.logger.isFinestLoggable()) {
            this.logger.resetParameters();
            this.logger.addParameter("expecting", "'" + expected + "'");
            this.logger.log(Level.FINEST, "requires");
        }
        // Skips leading whitespace and consumes the found character even when it does not match,
        // just before throwing.
        final char actual = this.peekNonWhitespace();
        if (actual != expected) {
            this.throwError(9949, Character.toString(expected), Character.toString(actual));
        }
    }
    
    protected void expectKeyword(final String keyword) {
        if (this.logger.isFinestLoggable()) {
            this.logger.resetParameters();
            this.logger.addParameter("expecting", '\"' + keyword + '\"');
            this.logger.log(Level.FINEST, "requires");
        }
        int i = 0;
        final char[] chars = new char[keyword.length()];
        // The first keyword character was already consumed by peekNonWhitespace, so it is taken
        // from the keyword itself. A mismatch reports the characters matched before it.
        chars[i++] = keyword.charAt(0);
        while (i < keyword.length()) {
            final char actual = this.readChar();
            chars[i] = actual;
            if (actual != keyword.charAt(i)) {
                this.throwError(9949, keyword, new String(chars, 0, i));
            }
            ++i;
        }
    }
    
    protected boolean acceptChar(final char expected) {
        if (this.logger.isFinestLoggable()) {
            this.logger.resetParameters();
            this.logger.addParameter("expecting", "'" + expected + "'");
            this.logger.log(Level.FINEST, "accepts");
        }
        // On a mismatch the character is pushed back, but any whitespace skipped before it stays
        // consumed.
        if (this.peekNonWhitespace() == expected) {
            return true;
        }
        this.unreadChar();
        return false;
    }
    
    protected String readNumber() {
        this.buffer.setLength(0);
        this.integral = true;
        // An optional minus sign must be followed by at least one digit. Fraction and exponent
        // parts are optional and each clears the integral flag.
        char what = this.readChar();
        if (what == '-') {
            this.buffer.append(what);
            what = this.readChar();
        }
        if (!Character.isDigit(what)) {
            this.throwError(9950, Character.toString(what));
        }
        this.buffer.append(what);
        for (what = this.readChar(); Character.isDigit(what); what = this.readChar()) {
            this.buffer.append(what);
        }
        if (what == '.') {
            this.integral = false;
            this.buffer.append(what);
            for (what = this.readChar(); Character.isDigit(what); what = this.readChar()) {
                this.buffer.append(what);
            }
        }
        if (what == 'e' || what == 'E') {
            this.integral = false;
            this.buffer.append(what);
            what = this.readChar();
            if (what == '-' || what == '+') {
                this.buffer.append(what);
                what = this.readChar();
            }
            while (Character.isDigit(what)) {
                this.buffer.append(what);
                what = this.readChar();
            }
        }
        // The loop always reads one character past the number, so it is pushed back for the
        // caller.
        this.unreadChar();
        return this.buffer.toString();
    }
    
    protected String readString() {
        this.expectChar('\"');
        final StringBuilder result = new StringBuilder();
        while (true) {
            final char next = this.readChar();
            if (!this.escaped && next == '\"') {
                break;
            }
            result.append(next);
        }
        return result.toString();
    }
    
    protected char peekNonWhitespace() {
        char nws = ' ';
        do {
            nws = this.readChar();
        } while (Character.isWhitespace(nws));
        return nws;
    }
    
    protected char readChar() {
        return (char)this.readRawChar(true);
    }
    
    // Reads one character, decoding backslash escapes; marks the stream so the read can be undone
    protected int readRawChar(final boolean required) {
        int next = -1;
        try {
            this.markLine = this.line;
            this.markColumn = this.column;
            this.reader.mark(6);
            next = this.reader.read();
            ++this.position;
            switch (next) {
                case 10: {
                    ++this.line;
                    this.column = 0;
                    break;
                }
                // A carriage return advances neither line nor column, so CRLF counts as one line
                // break.
                case 13: {
                    break;
                }
                default: {
                    ++this.column;
                    break;
                }
            }
            this.escaped = (next == 92);
            if (this.escaped) {
                next = this.reader.read();
                ++this.position;
                ++this.column;
                switch (next) {
                    // A backslash at end of input is returned as a literal backslash.
                    case -1: {
                        next = 92;
                        break;
                    }
                    case 34: {
                        next = 34;
                        break;
                    }
                    case 47: {
                        next = 47;
                        break;
                    }
                    case 92: {
                        next = 92;
                        break;
                    }
                    case 98: {
                        next = 8;
                        break;
                    }
                    case 102: {
                        next = 12;
                        break;
                    }
                    case 110: {
                        next = 10;
                        break;
                    }
                    case 114: {
                        next = 13;
                        break;
                    }
                    case 116: {
                        next = 9;
                        break;
                    }
                    case 117: {
                        next = 0;
                        for (int i = 1; i <= 4; ++i) {
                            final int raw = this.reader.read();
                            if (raw == -1) {
                                this.throwError(9952, new String[0]);
                            }
                            final int digit = HexConstants.hexDigitValue(raw);
                            ++this.position;
                            ++this.column;
                            if (digit == -1) {
                                this.throwError(9951, Character.toString((char)raw));
                                break;
                            }
                            next = next * 16 + digit;
                        }
                        break;
                    }
                }
            }
        }
        catch (IOException e) {
            throw ErrorFactory.wrap(e, "read() from PhoenixJSONReader");
        }
        switch (next) {
            // Reaching end of input is an error only for required reads. Otherwise -1 is returned
            // to the caller.
            case -1: {
                if (required) {
                    this.throwError(9952, new String[0]);
                    break;
                }
                break;
            }
        }
        return next;
    }
    
    protected void unreadChar() {
        // Restores the counters and stream saved by the latest readRawChar. A second unread
        // without a read in between returns to the same mark.
        --this.position;
        this.line = this.markLine;
        this.column = this.markColumn;
        try {
            this.reader.reset();
        }
        catch (IOException e) {
            throw ErrorFactory.wrap(e, "Unable to reset data stream");
        }
    }
    
    // Error parameters are line, column and position, followed by the given messages
    protected void throwError(final int code, final String... messages) {
        final Object[] params = new Object[3 + ((messages == null) ? 0 : messages.length)];
        params[0] = this.line;
        params[1] = this.column;
        // Reports the position of the last character read, since position has already moved past
        // it.
        params[2] = this.position - 1;
        if (messages != null) {
            System.arraycopy(messages, 0, params, 3, messages.length);
        }
        throw ErrorFactory.create(code, params);
    }
}
