package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.error.Errors;

/**
 * Compiles statement text against the schema path of a session. This engine hands every
 * statement to the adapter and compiles none of its own, so a text it is asked to bind is
 * reported as unsupported.
 */
public class StatementBinder {

    /** The compile context of a statement that the session runs. */
    public static class SessionBinder extends Bindings.Binding {

        public SessionBinder(SessionContext session) {
            super(session);
        }
    }

    final SessionContext session;
    final SqlQuery query;
    final NameFactory.Identifier[] schemaPath;

    public StatementBinder(SessionContext session, SqlQuery query, NameFactory.Identifier[] schemaPath) {
        this.session = session;
        this.query = query;
        this.schemaPath = schemaPath;
    }

    public void reset(String sql) {
        query.sql = sql;
    }

    public void parse() {
        throw Errors.unsupported(201, query.getQuery());
    }

    public DerivedTable bindTable(NameFactory.Identifier name, int type) {
        throw Errors.unsupported(201, name.name);
    }
}
