package dratalix.jdbc.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.fake.CannedStatement;
import dratalix.jdbc.fake.FakeDriver;

class BaseStatementTest {

    private final Connection connection =
            new FakeDriver().connect("jdbc:dratalix:fake:", new Properties());

    BaseStatementTest() throws SQLException {
    }

    private static void assertError(int code, String state, SQLException e) {
        assertEquals(code, e.getErrorCode());
        assertEquals(state, e.getSQLState());
    }

    @Test
    void rowsConvertThroughTheirColumnsDataInstances() throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery("SELECT id, name FROM t");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("id"));
        assertEquals(1L, rs.getObject(1));
        assertEquals("a", rs.getString("NAME"));
        assertTrue(rs.next());
        assertEquals(2L, rs.getLong(1));
        assertNull(rs.getString(2));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
        assertEquals("INT64", rs.getMetaData().getColumnTypeName(1));
        assertEquals("VARCHAR", rs.getMetaData().getColumnTypeName(2));
        assertError(6014, "42S22", assertThrows(SQLException.class, () -> rs.findColumn("x")));
    }

    @Test
    void queriesAndUpdatesMustProduceWhatTheCallExpects() throws SQLException {
        Statement st = connection.createStatement();
        assertEquals(3, st.executeUpdate("UPDATE t SET a = 1"));
        assertError(6008, "07000",
                assertThrows(SQLException.class, () -> st.executeQuery("UPDATE t SET a = 1")));
        assertError(6009, "07000",
                assertThrows(SQLException.class, () -> st.executeUpdate("SELECT 1")));
        st.close();
        assertError(6003, "08003",
                assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE t SET a = 1")));
    }

    @Test
    void preparedParametersReachTheEngineAsLongDoubleOrAsGiven() throws SQLException {
        PreparedStatement ps = connection.prepareStatement("UPDATE t SET a = ? WHERE b = ?");
        ps.setInt(1, 5);
        ps.setObject(3, 1.5f);
        ps.setNull(2, java.sql.Types.VARCHAR);
        ps.addBatch();
        ps.setString(2, "x");
        ps.addBatch();
        assertArrayEquals(new int[]{3, 3}, ps.executeBatch());
        assertArrayEquals(new Object[]{5L, "x", 1.5d}, CannedStatement.lastParams);
        assertEquals(1, ps.getParameterMetaData().getParameterCount());
        assertError(6012, "07009", assertThrows(SQLException.class, () -> ps.setInt(0, 1)));
    }
}
