package dratalix.phoenix6_00_1096.sql;

/**
 * The text of a statement, as the engine hands it to the adapter's planner: the SQL after
 * NATIVE or NATIVE DDL.
 */
public class SqlQuery {

    final SessionOptions database;
    String sql;

    /** An empty statement of the database, which a binder fills. */
    public SqlQuery(SessionOptions database) {
        this.database = database;
    }

    public SqlQuery(String sql) {
        this.database = null;
        this.sql = sql;
    }

    public String getQuery() {
        return sql;
    }
}
