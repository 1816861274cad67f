package dratalix.phoenix6_00_1096.sql;

/**
 * The session lookup under the name that the in-process client session uses.
 */
public class k extends DriverFactory {

    /** Same as {@link DriverFactory#createSession}. */
    public static bv b(int databaseId, long sessionId) {
        return (bv) createSession(databaseId, sessionId);
    }
}
