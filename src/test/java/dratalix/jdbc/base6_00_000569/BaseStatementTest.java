/*
 * Tests how statements and result sets report errors, over one connection shared by every test,
 * opened in connect and closed in close. Each check goes through assertError, which asserts both
 * the driver's code and the SQLState. The tests cover calling the wrong execute method, using a
 * closed statement, looking up and converting columns, and batches of prepared updates.
 */
package dratalix.jdbc.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import dratalix.jdbc.googlebigquery.StandIn;

class BaseStatementTest {

    /**
     * Shared by all tests, which create their own statements and leave the connection open for the
     * others.
     */
    private static Connection connection;

    @BeforeAll
    static void connect() throws Exception {
        StandIn.start();
        connection = DriverManager.getConnection(
                StandIn.URL + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test");
    }

    @AfterAll
    static void close() throws SQLException {
        connection.close();
    }

    private static void assertError(int code, String state, Executable call) {
        SQLException e = assertThrows(SQLException.class, call);
        assertEquals(code, e.getErrorCode());
        assertEquals(state, e.getSQLState());
    }

    @Test
    void queriesAndUpdatesMustProduceWhatTheCallExpects() throws SQLException {
        Statement st = connection.createStatement();
        String update = "UPDATE ds.alltypes SET name = name WHERE id = 1";
        // executeQuery on SQL that gives no result set, and executeUpdate on SQL that gives one,
        // both report SQLState 07000, each with its own code.
        assertError(6008, "07000", () -> st.executeQuery(update));
        assertError(6009, "07000", () -> st.executeUpdate("SELECT id FROM ds.alltypes"));
        st.close();
        // Once closed, the statement refuses work with 08003 and code 6003.
        assertError(6003, "08003", () -> st.executeUpdate(update));
    }

    @Test
    void columnsAreFoundInAnyCaseAndAValueThatCannotConvertIsAnError() throws SQLException {
        ResultSet rs = connection.createStatement()
                .executeQuery("SELECT id, name FROM ds.alltypes WHERE id = 1");
        assertTrue(rs.next());
        // findColumn ignores case and counts from 1, so NAME is the second selected column.
        assertEquals(2, rs.findColumn("NAME"));
        assertError(6014, "42S22", () -> rs.findColumn("x"));
        // The name of row 1 is text that does not convert to int, which gives 22018 and code 6006.
        assertError(6006, "22018", () -> rs.getInt("name"));
    }

    @Test
    void aBatchRunsEachParameterSetAndIndexZeroIsAnError() throws SQLException {
        PreparedStatement ps =
                connection.prepareStatement("UPDATE ds.alltypes SET name = name WHERE id = ?");
        // The first parameter set matches row 1 and the second matches no row, so the counts are 1
        // and 0, in the order the sets were added.
        ps.setInt(1, 1);
        ps.addBatch();
        ps.setInt(1, 99);
        ps.addBatch();
        assertArrayEquals(new int[]{1, 0}, ps.executeBatch());
        // Parameter indexes start at 1, so index 0 gives 07009 and code 6012.
        assertError(6012, "07009", () -> ps.setInt(0, 1));
    }
}
