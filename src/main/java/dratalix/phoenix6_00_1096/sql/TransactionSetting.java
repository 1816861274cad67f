/*
 * Passes auto-commit changes from an engine session to its adapter connection: setAutoCommit sets
 * the connection first, then copies the flag into the session if one was given.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;

/**
 * Passes a transaction setting of an engine session to its adapter connection.
 */
public class TransactionSetting {

    private final SessionContext session;
    private final AbstractConnection connection;

    public TransactionSetting(SessionContext session, Object owner, AbstractConnection connection) {
        this.session = session;
        this.connection = connection;
    }

    public void setAutoCommit(boolean autoCommit) {
        connection.setAutoCommit(autoCommit);
        // With a null session only the connection changes.
        if (session != null)
            session.autoCommit = autoCommit;
    }
}
