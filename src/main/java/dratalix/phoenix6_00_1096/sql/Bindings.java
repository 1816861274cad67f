package dratalix.phoenix6_00_1096.sql;

/**
 * Compile contexts of the table occurrences in a statement.
 */
public class Bindings {

    /** The context that a table occurrence is compiled in: the session it belongs to. */
    public static class Binding {

        final SessionContext session;

        public Binding(SessionContext session) {
            this.session = session;
        }
    }
}
