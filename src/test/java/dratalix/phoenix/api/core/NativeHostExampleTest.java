/*
 * Runs NativeHostExample.run against the service that StandIn provides and checks each reply line.
 * Connect, three statements and disconnect give five lines in order.
 */
package dratalix.phoenix.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.googlebigquery.StandIn;

/**
 * The native host's frames (NativeHostExample) get framed replies from JniCommunicator.
 */
class NativeHostExampleTest {

    @Test
    void connectExecuteAndDisconnectFramesGetTheirReplies() throws Exception {
        // The adapter options carry the access token taken from StandIn. The three statements
        // cover a query, an update of one row and a query on an unknown column.
        List<String> replies = NativeHostExample.run(
                "Project=p;Dataset=ds;AuthenticationMethod=OAuth2;clientid=test;readahead=0;accesstoken=" + StandIn.accessToken(),
                "SELECT id, name FROM ds.alltypes ORDER BY id",
                "UPDATE ds.alltypes SET name = name WHERE id = 1",
                "SELECT nope FROM ds.alltypes");
        assertEquals(5, replies.size());
        // Connect and disconnect are each answered with an update-count frame (type 1) whose count
        // is 0.
        assertTrue(replies.get(0).matches("CONNECT -> type 1, \\d+ bytes, update count 0"), replies.get(0));
        // The query is answered with a type 3 data frame, for which reply prints only the type and
        // length.
        assertTrue(replies.get(1).matches(".* -> type 3, \\d+ bytes"), replies.get(1));
        // The update matches exactly one row (id = 1), so its count is 1.
        assertTrue(replies.get(2).endsWith("bytes, update count 1"), replies.get(2));
        // The unknown column yields a type 2 error frame whose message names that column.
        assertTrue(replies.get(3).contains("-> type 2, ") && replies.get(3).contains("nope"), replies.get(3));
        assertTrue(replies.get(4).matches("DISCONNECT -> type 1, \\d+ bytes, update count 0"), replies.get(4));
    }
}
