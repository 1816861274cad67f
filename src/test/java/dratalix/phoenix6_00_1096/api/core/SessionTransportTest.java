/*
 * Runs the same JDBC work through the in-process engine and through a Server reached over a
 * socket, and compares the answers. run opens a connection from a URL, then runs a multi-line
 * query, an update and a prepared query with a WITH clause. It collects type names, rows, the
 * update count and one value, in that order. A second test checks that server mode fails to
 * connect when nothing listens on the given port.
 */
package dratalix.phoenix6_00_1096.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.googlebigquery.StandIn;
import dratalix.phoenix.sql.Server;

/**
 * The server transport gives the same answers as the in-process engine, for statements written over
 * several lines (QueryTest runs directserial).
 */
class SessionTransportTest {

    private static List<Object> run(String url) throws SQLException {
        List<Object> answers = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(url)) {
            // Newlines and a tab inside the statements check that both transports carry multi-line
            // SQL text intact.
            ResultSet rs = c.createStatement().executeQuery("SELECT id, name, tim\nFROM ds.alltypes\n\tORDER BY id");
            answers.add(rs.getMetaData().getColumnTypeName(1) + " " + rs.getMetaData().getColumnTypeName(3));
            while (rs.next())
                answers.add(rs.getLong(1) + " " + rs.getString(2) + " " + rs.getString(3));
            // The update count is boxed as an Integer, so the list compares equal to the literal
            // 1.
            answers.add(c.createStatement().executeUpdate("UPDATE ds.alltypes\nSET name = name WHERE id = 1"));
            PreparedStatement ps = c.prepareStatement("WITH t AS (SELECT id, name FROM ds.alltypes)\nSELECT name FROM t WHERE id = ?");
            // Binding id 2 selects the row whose name is "two".
            ps.setLong(1, 2);
            rs = ps.executeQuery();
            rs.next();
            answers.add(rs.getString(1));
        }
        return answers;
    }

    @Test
    void serverAnswersLikeDirect() throws Exception {
        String url = StandIn.URL + "AuthenticationMethod=OAuth2;clientid=test;accesstoken=" + StandIn.accessToken() + ";";
        List<Object> direct = run(url);
        assertEquals(List.of("INT64 TIME", "1 one 03:04:05.123456", "2 two 23:59:59", "3 null null", 1, "two"), direct);
        Server server = new Server();
        server.start(0);
        try {
            // The same URL with sqlenginemode=server and the started server's port must give an
            // equal list.
            assertEquals(direct, run(url + "sqlenginemode=server;serverportnumber=" + server.getPort()));
        } finally {
            server.stop();
        }
    }

    @Test
    void serverModeWithoutAServerFailsToConnect() throws Exception {
        int port;
        // A free port is taken and the socket closed at once, so nothing listens there when the
        // driver connects.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                StandIn.URL + "AuthenticationMethod=OAuth2;clientid=test;accesstoken=x;sqlenginemode=server;serverportnumber=" + port));
        // The failed connect is reported with SQLState 08001, the standard state for a client that
        // cannot establish a connection.
        assertEquals("08001", e.getSQLState());
    }
}
