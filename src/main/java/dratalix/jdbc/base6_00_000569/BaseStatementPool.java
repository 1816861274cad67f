package dratalix.jdbc.base6_00_000569;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import dratalix.jdbc.extensions.ExtStatementPoolMonitor;
import dratalix.jdbc.extensions.ExtStatementPoolMonitorMBean;

/**
 * The prepared statements of a connection with maxpooledstatements > 0. Closing a prepared
 * statement puts its driver-side statement, still prepared on the engine, into the pool under
 * its text, result set type and concurrency; preparing the same again takes it out. Beyond
 * maxpooledstatements the longest pooled statement is closed. importstatementpool names a file
 * that is imported when the connection opens, and with registerstatementpoolmonitormbean the
 * pool is registered with the platform MBean server while the connection is open.
 * <p>
 * The export has one line per pooled statement: its type (TYPE_PREPARED_STATEMENT), result set
 * type, concurrency and text, separated by tabs; in the text a backslash, tab, line feed and
 * carriage return are written as \\, \t, \n and \r.
 */
class BaseStatementPool extends ExtStatementPoolMonitor {

    /** Cannot read or write the statement pool file {0}: {1} */
    static final int POOL_FILE_ERROR = 6174;

    private final BaseConnection connection;
    private final int maxStatements;
    /** The pooled statements, longest pooled first. */
    private final LinkedList<PooledStatement> pooled = new LinkedList<PooledStatement>();
    private ObjectName name;

    private BaseStatementPool(BaseConnection connection, int maxStatements) {
        this.connection = connection;
        this.maxStatements = maxStatements;
    }

    /**
     * The pool of a connection that has just opened with props, null when it pools nothing.
     */
    static BaseStatementPool open(BaseConnection connection, BaseConnectionProperties props)
            throws SQLException {
        String max = props.get("maxpooledstatements");
        if (max == null || Integer.parseInt(max) <= 0) {
            return null;
        }
        BaseStatementPool pool = new BaseStatementPool(connection, Integer.parseInt(max));
        try {
            String file = props.get("importstatementpool");
            if (file != null && !file.isEmpty()) {
                pool.importStatements(new File(file));
            }
            if (props.getBoolean("registerstatementpoolmonitormbean")) {
                pool.name = new ObjectName("dratalix.jdbc:type=StatementPoolMonitor,connection="
                        + Integer.toHexString(System.identityHashCode(connection)));
                ManagementFactory.getPlatformMBeanServer().registerMBean(
                        new StandardMBean(pool, ExtStatementPoolMonitorMBean.class), pool.name);
            }
        } catch (SQLException | JMException | NumberFormatException e) {
            // the connection fails to open: its session and pooled statements are released
            pool.close();
            connection.close();
            throw e instanceof SQLException ? (SQLException) e : connection.exceptions
                    .createException(6001, new String[]{e.toString()}, "HY000", 6001, e);
        }
        return pool;
    }

    /**
     * A driver-side statement for sql: a pooled one if there is one, else a new one. Closing it
     * pools it.
     */
    synchronized BaseImplStatement take(String sql, int type, int concurrency)
            throws SQLException {
        for (Iterator<PooledStatement> i = pooled.iterator(); i.hasNext();) {
            PooledStatement statement = i.next();
            if (statement.sql.equals(sql) && statement.type == type
                    && statement.concurrency == concurrency) {
                i.remove();
                return statement;
            }
        }
        return new PooledStatement(sql, type, concurrency,
                connection.createImplStatement(type, concurrency));
    }

    private synchronized void put(PooledStatement statement) throws SQLException {
        pooled.add(statement);
        if (pooled.size() > maxStatements) {
            pooled.removeFirst().impl.close();
        }
    }

    /**
     * Closes the pooled statements and unregisters the MBean.
     */
    synchronized void close() throws SQLException {
        for (PooledStatement statement : pooled) {
            statement.impl.close();
        }
        pooled.clear();
        if (name != null) {
            try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
            } catch (JMException e) {
                // already gone
            }
            name = null;
        }
    }

    private SQLException fileError(Object file, IOException e) {
        return connection.exceptions.createException(POOL_FILE_ERROR,
                new String[]{String.valueOf(file), e.toString()}, "HY000", POOL_FILE_ERROR, e);
    }

    @Override
    public void exportStatements(File file) throws SQLException {
        try (OutputStream out = new FileOutputStream(file)) {
            exportStatements(out);
        } catch (IOException e) {
            throw fileError(file, e);
        }
    }

    @Override
    public synchronized void exportStatements(OutputStream out) throws SQLException {
        try {
            Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            for (PooledStatement statement : pooled) {
                writer.write(TYPE_PREPARED_STATEMENT + "\t" + statement.type + "\t"
                        + statement.concurrency + "\t" + escape(statement.sql) + "\n");
            }
            writer.flush();
        } catch (IOException e) {
            throw fileError(out, e);
        }
    }

    @Override
    public void importStatements(File file) throws SQLException {
        try (InputStream in = new FileInputStream(file)) {
            importStatements(in);
        } catch (IOException e) {
            throw fileError(file, e);
        }
    }

    /**
     * Prepares each statement of the export into the pool. Callable statements are skipped: the
     * connection has none.
     */
    @Override
    public void importStatements(InputStream in) throws SQLException {
        try {
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split("\t", 4);
                if (fields.length < 4
                        || Integer.parseInt(fields[0]) != TYPE_PREPARED_STATEMENT) {
                    continue;
                }
                String sql = unescape(fields[3]);
                int type = Integer.parseInt(fields[1]);
                int concurrency = Integer.parseInt(fields[2]);
                String translated = connection.translate(sql);
                BaseImplStatement impl = connection.createImplStatement(type, concurrency);
                impl.prepare(translated);
                put(new PooledStatement(sql, type, concurrency, impl));
            }
        } catch (IOException e) {
            throw fileError(in, e);
        }
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A driver-side statement of the pool: it works as the statement it wraps, and closing it
     * pools that statement instead of closing it.
     */
    private final class PooledStatement extends BaseImplStatement {

        final String sql;
        final int type;
        final int concurrency;
        final BaseImplStatement impl;

        PooledStatement(String sql, int type, int concurrency, BaseImplStatement impl) {
            this.sql = sql;
            this.type = type;
            this.concurrency = concurrency;
            this.impl = impl;
        }

        @Override
        public BaseColumnInfo[] prepare(String sql) throws SQLException {
            return impl.prepare(sql);
        }

        @Override
        public boolean execute(String sql, Object[] params, int maxRows, int fetchSize)
                throws SQLException {
            impl.warnings = warnings;
            return impl.execute(sql, params, maxRows, fetchSize);
        }

        @Override
        public BaseColumnInfo[] getResultColumns() {
            return impl.getResultColumns();
        }

        @Override
        public long getUpdateCount() {
            return impl.getUpdateCount();
        }

        @Override
        public boolean next() throws SQLException {
            return impl.next();
        }

        @Override
        public Object getValue(int column) throws SQLException {
            return impl.getValue(column);
        }

        @Override
        public void cancel() throws SQLException {
            impl.cancel();
        }

        @Override
        public void closeResults() throws SQLException {
            impl.closeResults();
        }

        @Override
        public void close() throws SQLException {
            impl.closeResults();
            put(this);
        }
    }
}
