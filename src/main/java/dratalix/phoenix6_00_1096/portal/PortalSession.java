package dratalix.phoenix6_00_1096.portal;

import java.io.IOException;

import dratalix.phoenix6_00_1096.api.PhoenixDriver;
import dratalix.phoenix6_00_1096.sql.server.Server;

/**
 * The driver's portal: the SQL engine served on a local port, so that connections with
 * sqlenginemode=server reach it. In the foreground run() returns only when the server stops; in
 * the background it returns at once and await() waits for the stop.
 */
public class PortalSession {

    /** The port the engine server listens on when none is configured. */
    public static final int DEFAULT_PORT = 9001;

    private final PhoenixDriver driver;
    private final boolean background;
    private int port = DEFAULT_PORT;
    private Server server;

    public PortalSession(PhoenixDriver driver, boolean background) {
        this.driver = driver;
        this.background = background;
    }

    /**
     * Sets the port; 0 takes any free one. The engine server has no login of its own, so user and
     * password are not checked here.
     */
    public void configure(int port, char[] user, char[] password) {
        this.port = port;
    }

    /**
     * Starts the server and returns the port it listens on, or -1 if it could not be opened.
     */
    public int run() {
        try {
            server = new Server();
            server.start(port);
        } catch (IOException e) {
            System.err.println(driver.getClass().getSimpleName() + ": portal port " + port + ": " + e.getMessage());
            return -1;
        }
        System.out.println(driver.getClass().getSimpleName() + " portal listening on port " + server.getPort());
        if (!background)
            await();
        return server.getPort();
    }

    /** Waits until the server's listening thread ends. */
    public void await() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("engine-server".equals(t.getName())) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
