/*
 * Management operations that export the pooled statements to a file or stream, or import them from
 * one; all four declare SQLException.
 */
package dratalix.jdbc.extensions;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * The management interface of the statement pool monitor.
 */
public interface ExtStatementPoolMonitorMBean {

    void exportStatements(File file) throws SQLException;

    void exportStatements(OutputStream out) throws SQLException;

    void importStatements(File file) throws SQLException;

    void importStatements(InputStream in) throws SQLException;
}
