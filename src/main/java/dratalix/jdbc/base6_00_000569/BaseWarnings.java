/*
 * Keeps the SQLWarning chain: addWarning builds a warning from a message code, add links it after
 * earlier ones, get returns the head, and clear empties the chain.
 */
package dratalix.jdbc.base6_00_000569;

import java.sql.SQLWarning;

/**
 * The warning chain of a connection, statement or result set.
 */
public class BaseWarnings {

    private final BaseMessages messages;

    private SQLWarning first;

    public BaseWarnings(BaseMessages messages) {
        this.messages = messages;
    }

    public void addWarning(int msgCode, String[] params, String sqlState, int vendorCode) {
        add(new SQLWarning(messages.getMessage(msgCode, params, true), sqlState, vendorCode));
    }

    void add(SQLWarning warning) {
        if (first == null) {
            first = warning;
        } else {
            // setNextWarning appends at the chain's end, so warnings keep the order they were
            // added in.
            first.setNextWarning(warning);
        }
    }

    SQLWarning get() {
        return first;
    }

    void clear() {
        first = null;
    }
}
