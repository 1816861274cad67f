package dratalix.jdbc.broker6_00_1096.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Asks the broker, the process that starts and commands the engine servers, for the address of
 * a server that hosts an adapter (sqlenginemode=broker). The broker listens at the host:port of
 * the system property dratalix.broker, else localhost:9000. The request is one line of
 * tab-separated fields (protocol version, session id, adapter key, adapter name); the answer is
 * one line, the server's host:port, or "ERROR" and a message.
 */
public class BrokerClientPlugin {

    public static final String BROKER_PROPERTY = "dratalix.broker";
    static final String DEFAULT_BROKER = "localhost:9000";

    private final String sessionId;
    private final int version;

    /**
     * @param sessionId the session that asks
     * @param version the broker protocol version
     */
    public BrokerClientPlugin(String sessionId, int version) {
        this.sessionId = sessionId;
        this.version = version;
    }

    /**
     * The host:port of the server for the adapter (its key and the name the broker knows it by).
     */
    public String requestCloudServerAddress(String adapter, String adapterName) throws IOException {
        String broker = System.getProperty(BROKER_PROPERTY, DEFAULT_BROKER);
        try (Socket socket = new Socket(getHostFromAddress(broker), getPortFromAddress(broker))) {
            OutputStream out = socket.getOutputStream();
            out.write((version + "\t" + sessionId + "\t" + adapter + "\t" + adapterName + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
            if (answer == null || answer.startsWith("ERROR"))
                throw new IOException("The broker at " + broker + " has no server for " + adapterName
                        + (answer == null ? "" : ": " + answer.substring(5).trim()));
            return answer.trim();
        }
    }

    public static String getHostFromAddress(String address) {
        return address.substring(0, address.lastIndexOf(':'));
    }

    public static int getPortFromAddress(String address) {
        return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }
}
