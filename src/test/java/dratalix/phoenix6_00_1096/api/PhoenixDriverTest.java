/*
 * Runs GoogleBigQueryDriver.main as a command-line program and captures what it prints. run swaps
 * System.out for an in-memory buffer and restores it in finally, even if main throws. The tests
 * cover the version banner, the type table sent as JSON to a listening socket or printed when
 * nothing listens, and a model export written as files under a temporary directory.
 */
package dratalix.phoenix6_00_1096.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dratalix.jdbc.googlebigquery.GoogleBigQueryDriver;
import dratalix.jdbc.googlebigquery.StandIn;

/**
 * The driver as a program: GoogleBigQueryDriver.main with the switches of processArgs.
 */
class PhoenixDriverTest {

    private static String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is collected in memory and decoded with the platform charset when run returns.
        System.setOut(new PrintStream(out, true));
        try {
            GoogleBigQueryDriver.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void versionAndBadArgumentsPrintTheBanner() {
        String banner = run("--version");
        assertTrue(banner.startsWith("GoogleBigQuery JDBC driver "), banner);
        assertTrue(banner.contains("C1096.B0569"), banner);
        // --model without its url falls through to the banner, as unknown or missing arguments do
        assertEquals(banner, run("--model", "dir", "long"));
    }

    @Test
    void typesGoesToTheListenerElseToStandardOutput() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            // main runs on its own thread so this thread can accept the connection and read until
            // the sender closes it.
            Thread sender = new Thread(() -> run("--types", "127.0.0.1:" + listener.getLocalPort()));
            sender.start();
            JsonNode types;
            try (Socket s = listener.accept()) {
                // readTree reads the whole JSON document up to the end of the socket stream.
                types = new ObjectMapper().readTree(s.getInputStream());
            }
            sender.join();
            // The codes are java.sql.Types values: STRING maps to VARCHAR (12), INT64 to BIGINT
            // (-5) and BYTES to VARBINARY (-3).
            assertEquals(12, types.path("STRING").path("DATA_TYPE").asInt());
            // java.sql.Types codes, as getTypeInfo gives them
            assertEquals(-5, types.path("INT64").path("DATA_TYPE").asInt());
            assertEquals(-3, types.path("BYTES").path("DATA_TYPE").asInt());
            assertTrue(types.path("STRING").has("ORDINAL"), types.toString());
            // The port is kept and the listener closed, so the second run cannot connect and falls
            // back to standard output, which must give an equal JSON tree.
            int port = listener.getLocalPort();
            listener.close();
            // nobody listens any more: the same table comes on standard output
            assertEquals(types, new ObjectMapper().readTree(run("--types", "127.0.0.1:" + port)));
        }
    }

    @Test
    void modelWritesTheDitaFilesItLists(@TempDir Path dir) throws Exception {
        // a user of its own: the model is exported when its database is first opened in this JVM
        String url = StandIn.URL + "AuthenticationMethod=OAuth2;clientid=test;user=modeltest;accesstoken=" + StandIn.accessToken();
        // The arguments are the output directory, "long" and the URL. The printed JSON holds a
        // list field naming the files.
        JsonNode list = new ObjectMapper().readTree(run("--model", dir.toString(), "long", url)).path("list");
        assertTrue(list.size() > 1, list.toString());
        try (Stream<Path> files = Files.walk(dir)) {
            // Each file name is wrapped as /name/, so the contains check matches whole names only.
            // For example, "all" would not match "/alltypes/".
            String written = files.map(p -> p.getFileName().toString()).reduce("", (a, b) -> a + "/" + b + "/");
            for (JsonNode name : list)
                assertTrue(written.contains("/" + name.asText() + "/"), name + " not in " + written);
        }
        assertTrue(list.toString().contains("alltypes"), list.toString());
        // The export leaves no dd.dita system property behind.
        assertFalse(System.getProperties().containsKey("dd.dita"));
    }
}
