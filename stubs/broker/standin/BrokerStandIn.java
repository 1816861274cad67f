/*
 * Stand-in for the broker, not the broker itself: it starts one dratalix.phoenix.sql.BrokerServer
 * and answers every BrokerClientPlugin request with that server's address. It is not part of the driver.
 * Run with the driver jar on the class path: java ... -cp <driver jar> stubs/broker/standin/BrokerStandIn.java [port]
 * (default 9000); the driver's tests compile it as a test source.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import dratalix.phoenix.sql.BrokerServer;

public final class BrokerStandIn {

    private final BrokerServer server = new BrokerServer();
    private final ServerSocket listener;

    public BrokerStandIn(int port) throws IOException {
        server.start(0);
        listener = new ServerSocket(port);
        new Thread(this::answer, "broker-stand-in").start();
    }

    public static void main(String[] args) throws IOException {
        BrokerStandIn broker = new BrokerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
        System.out.println("broker stand-in on port " + broker.getPort() + ", BrokerServer on port " + broker.server.getPort());
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Answers each request line (version, session id, adapter, adapter name) with host:port. */
    private void answer() {
        while (!listener.isClosed()) {
            try (Socket s = listener.accept()) {
                String request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String answer = request != null && request.split("\t").length == 4
                        ? "127.0.0.1:" + server.getPort() : "ERROR bad request";
                OutputStream out = s.getOutputStream();
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    public void stop() throws IOException {
        listener.close();
        server.stop();
    }
}
