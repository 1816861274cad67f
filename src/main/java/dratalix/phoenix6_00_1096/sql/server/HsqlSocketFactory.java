/*
 * Hands out one of two shared factories, plain or TLS, and opens client sockets through the chosen
 * one. TLS sockets get endpoint identification turned on, so the handshake checks the server's
 * certificate against the host name.
 */
package dratalix.phoenix6_00_1096.sql.server;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens the client sockets of the engine connection, plain or TLS.
 */
public class HsqlSocketFactory {

    /**
     * Both instances are made once, when the class loads, and are shared by every caller.
     */
    private static final HsqlSocketFactory PLAIN = new HsqlSocketFactory(SocketFactory.getDefault());
    private static final HsqlSocketFactory TLS = new HsqlSocketFactory(SSLSocketFactory.getDefault());

    private final SocketFactory factory;

    private HsqlSocketFactory(SocketFactory factory) {
        this.factory = factory;
    }

    public static HsqlSocketFactory getInstance(boolean tls) {
        return tls ? TLS : PLAIN;
    }

    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = factory.createSocket(host, port);
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLParameters params = sslSocket.getSSLParameters();
            // With "HTTPS" set, JSSE matches the host name against the certificate during the
            // handshake and fails the connection on a mismatch.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
        }
        return socket;
    }
}
