package dratalix.jdbcx.base6_00_000569;

import java.sql.SQLException;

/**
 * The physical connection as its XA resource sees it. XAResourceWrapper synchronises on it and
 * holds its XA lock while a transaction branch is associated with the connection.
 */
public interface ConnectionControl {

    void acquireXaLock() throws SQLException;

    void releaseXaLock() throws SQLException;

    /**
     * While active, the connection's handles refuse local transaction control.
     */
    void setXaActive(boolean active) throws SQLException;
}
