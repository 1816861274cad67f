package dratalix.phoenix6_00_1096.sql.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import dratalix.phoenix.api.core.JniCommunicator;
import dratalix.phoenix6_00_1096.api.core.CalendarRowInput;
import dratalix.phoenix6_00_1096.api.core.CalendarRowOutput;

/**
 * The frame fields of error and connect messages, which a native caller of JniCommunicator reads;
 * data frames run in QueryTest (directserial) and SessionTransportTest (server).
 */
class ResultFrameTest {

    private final GregorianCalendar calendar = new GregorianCalendar();

    /** Writes a frame and reads it back the way the JNI and server sides do. */
    private Result roundTrip(Result r) throws Exception {
        CalendarRowOutput out = new CalendarRowOutput(new byte[16], calendar);
        r.write(out, false);
        byte[] frame = out.getBuffer();
        int length = JniCommunicator.extractInt(frame, 1);
        assertEquals(out.size(), length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame, 0, length));
        return Result.read(null, null, frame[0], in, new CalendarRowInput(frame, 1, length - 1, calendar), true);
    }

    @Test
    void errorAndConnectFieldsSurviveBothReadPaths() throws Exception {
        Result error = roundTrip(Result.newError("no such table", "42S02", -5501));
        assertTrue(error.isError());
        assertEquals("no such table", error.getMainString());
        assertEquals("42S02", error.getSubString());
        assertEquals(-5501, error.getErrorCode());

        Result connect = Result.newConnectRequest("USER", "cloudadapter=GoogleBigQuery", "/tmp/db", 0, 100, 2000, 1);
        CalendarRowOutput out = new CalendarRowOutput(8, calendar);
        connect.write(out, false);
        // the socket path reads the header from the stream and the body into the row input
        Result back = Result.readFrame(null, new DataInputStream(new ByteArrayInputStream(out.getBuffer(), 0, out.size())),
                new CalendarRowInput(new byte[4], 0, 0, calendar));
        assertEquals(Result.CONNECT, back.getMode());
        assertEquals("cloudadapter=GoogleBigQuery", back.getMainString());
        assertEquals("/tmp/db", back.getDatabaseName());
        assertEquals(100, back.getMemoryRows());
        assertEquals(2000, back.getMemorySize());
        // the connection string is the masked field: its length at offset 9, its text from 13
        assertEquals("cloudadapter=GoogleBigQuery".length(), JniCommunicator.extractInt(out.getBuffer(), 9));
    }
}
