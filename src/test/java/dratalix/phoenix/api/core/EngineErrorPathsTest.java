/*
 * Sends requests that must fail through the engine's two transports and checks that each gets an
 * error answer. JniCommunicator.execute takes and returns byte frames, and Server answers over a
 * socket. frame serializes a Result with CalendarRowOutput and keeps only the bytes written. parse
 * reads a reply frame back, taking the type from byte 0 and the total length from bytes 1 to 4.
 */
package dratalix.phoenix.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import dratalix.phoenix6_00_1096.api.core.CalendarRowInput;
import dratalix.phoenix6_00_1096.api.core.CalendarRowOutput;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.server.Server;

/**
 * Requests that fail in the engine come back as error answers on every transport, never as a
 * broken exchange.
 */
class EngineErrorPathsTest {

    private final GregorianCalendar calendar = new GregorianCalendar();

    private Result parse(byte[] frame) throws Exception {
        // The length counts the whole frame, so the body read from offset 1 is length - 1 bytes
        // long.
        int length = JniCommunicator.extractInt(frame, 1);
        return Result.read(null, null, frame[0], null, new CalendarRowInput(frame, 1, length - 1, calendar), true);
    }

    private byte[] frame(Result r) throws Exception {
        CalendarRowOutput out = new CalendarRowOutput(64, calendar);
        r.write(out, false);
        return java.util.Arrays.copyOf(out.getBuffer(), out.size());
    }

    @Test
    void jniAnswersBadFramesAndFailedRequestsWithErrors() throws Exception {
        JniCommunicator jni = new JniCommunicator("ENGINETEST", null);
        // Type byte 34 (EXECDIRECT) followed by a truncated length is answered with a type 2 error
        // frame.
        byte[] abort = jni.execute(new byte[] { 34, 0 });
        assertEquals(2, abort[0]);
        // A second malformed frame returns the very same array instance as the first reply, so
        // bad-frame replies are shared rather than built anew.
        assertSame(abort, jni.execute(new byte[] { 34, 0, 0, 0, 99 }));

        // A connect request naming an adapter that does not exist gets an error Result instead of
        // an exception.
        Result unknownAdapter = parse(jni.execute(frame(
                Result.newConnectRequest("U", "cloudadapter=NoSuchAdapter", "/tmp/enginetest", 0, 0, 0, 0))));
        assertTrue(unknownAdapter.isError());

        Result request = new Result(Result.EXECDIRECT);
        request.setMainString("NATIVE SELECT 1");
        // Executing a statement on this communicator after the failed connect also comes back as
        // an error Result.
        assertTrue(parse(jni.execute(frame(request))).isError());
    }

    @Test
    void serverAnswersRequestsBeforeConnectWithAnError() throws Exception {
        Server server = new Server();
        server.start(0);
        try (Socket socket = new Socket("localhost", server.getPort())) {
            Result request = new Result(Result.EXECDIRECT);
            request.setMainString("NATIVE SELECT 1");
            CalendarRowOutput out = new CalendarRowOutput(64, calendar);
            // The request is sent before any connect request on this socket. readFrame reads the
            // answer through a CalendarRowInput built over the same output buffer.
            request.writeTo(null, socket.getOutputStream(), out);
            Result answer = Result.readFrame(request, new DataInputStream(socket.getInputStream()),
                    new CalendarRowInput(out, calendar));
            assertTrue(answer.isError());
            // Beyond the error flag, the answer carries a nonzero error code.
            assertTrue(answer.getErrorCode() != 0);
        } finally {
            server.stop();
        }
    }
}
