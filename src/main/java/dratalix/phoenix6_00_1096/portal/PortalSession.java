package dratalix.phoenix6_00_1096.portal;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.PhoenixDriver;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.ConnectionStringParser;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.server.Server;

/**
 * The driver's portal: the SQL engine served on a local port, so that connections with
 * sqlenginemode=server;serverportnumber=&lt;port&gt; reach it. When a user is configured, a connection
 * is accepted only with that user and password. In the foreground run() returns only when the
 * server stops; in the background it returns at once and await() waits for the stop.
 */
public class PortalSession extends Server {

    /** The port the portal listens on when none is configured. */
    public static final int DEFAULT_PORT = 9001;

    private final PhoenixDriver driver;
    private final boolean background;
    private int port = DEFAULT_PORT;
    private char[] user;
    private char[] password;

    public PortalSession(PhoenixDriver driver, boolean background) {
        this.driver = driver;
        this.background = background;
    }

    /**
     * Sets the port (0 takes any free one) and the user and password that connections must give;
     * a null user accepts every connection.
     */
    public void configure(int port, char[] user, char[] password) {
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /**
     * Starts listening and returns the port, or -1 if it could not be opened. In the foreground
     * it then waits until the server stops.
     */
    public int run() {
        try {
            start(port);
        } catch (IOException e) {
            System.err.println(driver.getClass().getSimpleName() + ": portal port " + port + ": " + e.getMessage());
            return -1;
        }
        if (!background) {
            System.out.println(driver.getClass().getSimpleName() + " portal listening on port " + getPort());
            await();
        }
        return getPort();
    }

    /** Waits until the server stops listening. */
    @Override
    public void await() {
        try {
            super.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Refuses a connection whose user or password (inside the connect request's
     * cloudconnectionstring) is not the configured one.
     */
    @Override
    protected Result connect(TraceLogger2 log, ErrorFactory errors, Result request) {
        if (user != null) {
            Properties outer = ConnectionStringParser.parse(request.getMainString(), errors);
            Properties props = ConnectionStringParser.parse(outer.getProperty("cloudconnectionstring", ""), errors);
            String given = props.getProperty("user");
            String secret = props.getProperty("password");
            if (given == null || !Arrays.equals(user, given.toCharArray())
                    || !Arrays.equals(password == null ? new char[0] : password,
                            secret == null ? new char[0] : secret.toCharArray()))
                return Result.newError("The portal refused the user or password", "28000", 0);
        }
        return super.connect(log, errors, request);
    }
}
