package dratalix.jdbc.broker6_00_1096.client;

/**
 * Finds the engine server that serves a session in broker mode. The broker
 * (dratalix.phoenix.sql.BrokerServer) is itself an engine server, so the address it gives is its
 * own: the system property dratalix.broker (host:port), else localhost:9001.
 */
public class BrokerClientPlugin {

    static final String DEFAULT_ADDRESS = "localhost:9001";

    /**
     * @param sessionId the session that asks
     * @param version the broker protocol version
     */
    public BrokerClientPlugin(String sessionId, int version) {
    }

    /**
     * The host:port of the server for the adapter (its key and the name the broker knows it by).
     */
    public String requestCloudServerAddress(String adapter, String adapterName) {
        return System.getProperty("dratalix.broker", DEFAULT_ADDRESS);
    }

    public static String getHostFromAddress(String address) {
        return address.substring(0, address.lastIndexOf(':'));
    }

    public static int getPortFromAddress(String address) {
        return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }
}
