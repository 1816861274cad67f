package dratalix.phoenix6_00_1096.sql.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.CalendarRowInput;
import dratalix.phoenix6_00_1096.api.core.CalendarRowOutput;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.sql.DriverFactory;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.lib.FrameOutputStream;
import dratalix.phoenix6_00_1096.sql.result.Result;

/**
 * The engine as a network server: each socket carries one client session's requests as frames,
 * answered in turn. A CONNECT frame opens the engine session; the others run on it.
 * Run with {@code java dratalix.phoenix.sql.Server [-port n]} (default port 9001).
 */
public class Server {

    private static final Logger LOG = Logger.getLogger(Server.class.getName());

    private ServerSocket serverSocket;
    private Thread acceptor;

    public Server() {
    }

    public static void main(String[] args) throws IOException {
        int port = 9001;
        for (int i = 0; i + 1 < args.length; i++)
            if (args[i].equalsIgnoreCase("-port"))
                port = Integer.parseInt(args[i + 1]);
        Server server = new Server();
        server.start(port);
        LOG.info("listening on port " + server.getPort());
    }

    /** Listens on the port (0 for any free one) and serves each connection on its own thread. */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        acceptor = new Thread(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "engine-session");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (!serverSocket.isClosed())
                            LOG.log(Level.WARNING, "accept", e);
                    }
                }
            }
        }, "engine-server");
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Waits until the server stops listening. */
    public void await() throws InterruptedException {
        acceptor.join();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** Answers a CONNECT request: opens the engine session it asks for. */
    protected Result connect(TraceLogger2 log, ErrorFactory errors, Result request) {
        return SessionContext.connect(log, errors, request);
    }

    /** Answers the frames of one socket until the client disconnects or the socket closes. */
    void serve(Socket socket) {
        GregorianCalendar calendar = new GregorianCalendar();
        CalendarRowOutput rowOut = new CalendarRowOutput(4096, calendar);
        CalendarRowInput rowIn = new CalendarRowInput(rowOut, calendar);
        TraceLogger2 log = new TraceLogger2(LOG);
        ErrorFactory errors = new ErrorFactory(null, log);
        SessionContext session = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            FrameOutputStream out = new FrameOutputStream(socket.getOutputStream());
            for (;;) {
                Result request;
                try {
                    request = Result.readFrame(null, in, rowIn);
                } catch (EOFException closed) {
                    break;
                }
                Result response;
                if (request.getMode() == Result.CONNECT) {
                    response = connect(log, errors, request);
                    if (!response.isError()) {
                        if (session != null)
                            session.close();
                        session = DriverFactory.createSession(response.getConnectionContext(),
                                response.getSessionId());
                        session.start();
                    }
                } else if (session == null) {
                    response = Result.fromThrowable(ErrorFactory.runtimeErrorWithArgs(5581,
                            new Object[] { Result.messageTypeName(request.getMode()) }));
                } else {
                    response = session.execute(request);
                }
                response.writeTo(session, out, rowOut);
                if (request.getMode() == Result.DISCONNECT && session != null) {
                    // the engine closed the session when it answered
                    session = null;
                    break;
                }
            }
        } catch (Throwable t) {
            LOG.log(Level.FINE, "session", t);
        } finally {
            // a client that goes away without DISCONNECT leaves its session to close here
            if (session != null)
                session.close();
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }
}
