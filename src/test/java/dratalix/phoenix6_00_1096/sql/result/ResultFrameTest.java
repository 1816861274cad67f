package dratalix.phoenix6_00_1096.sql.result;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import dratalix.phoenix.api.core.JniCommunicator;
import dratalix.phoenix6_00_1096.api.core.CalendarRowInput;
import dratalix.phoenix6_00_1096.api.core.CalendarRowOutput;
import dratalix.phoenix6_00_1096.sql.ColumnDescriptor;
import dratalix.phoenix6_00_1096.sql.navigator.ResultBuffer;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;
import dratalix.phoenix6_00_1096.sql.types.ab;
import dratalix.phoenix6_00_1096.sql.types.ac;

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
    void dataResultKeepsMetadataAndEveryValueKind() throws Exception {
        ResultCallback meta = ResultCallback.forColumns(3);
        for (int i = 0; i < 3; i++) {
            meta.columnNames[i] = "C" + i;
            meta.columnDataTypes[i] = ColumnType.fromSqlType(i == 2 ? 91 : 12);
            meta.columnDescriptors[i] = new ColumnDescriptor(null, "p.ds", "t", "C" + i);
            meta.columnDescriptors[i].setNullable(i != 1);
        }
        ResultBuffer rows = new ResultBuffer(null, meta);
        BigDecimal huge = new BigDecimal(BigInteger.ONE.shiftLeft(130), 3);
        rows.addRow(new Object[] { "x\u00e9", 7, new ac(86400L * 19000, 0, 0) });
        rows.addRow(new Object[] { null, 1L << 40, null });
        rows.addRow(new Object[] { new BigDecimal("-12.345"), huge, true });
        rows.addRow(new Object[] { new byte[] { 1, -2 }, 2.5d, new ab(3723, 500, 0) });
        Result r = new Result(Result.DATA);
        r.resultMeta = meta;
        r.rowData = rows;
        r.w(42);

        Result back = roundTrip(r);

        assertEquals(Result.DATA, back.getMode());
        assertEquals(42, back.getStatementId());
        assertEquals(3, back.resultMeta.getColumnCount());
        assertEquals("C2", back.resultMeta.columnNames[2]);
        assertEquals("p.ds", back.resultMeta.columnDescriptors[0].schemaName);
        assertFalse(back.resultMeta.columnDescriptors[1].nullable);
        assertEquals(java.sql.Types.DATE, back.resultMeta.getSqlType(2));
        ResultBuffer got = back.getData();
        assertTrue(got.next());
        assertEquals("x\u00e9", got.getCurrent()[0]);
        assertEquals(7, got.getCurrent()[1]);
        assertEquals(86400L * 19000, ((ac) got.getCurrent()[2]).lK());
        assertTrue(got.next());
        assertNull(got.getCurrent()[0]);
        assertEquals(1L << 40, got.getCurrent()[1]);
        assertTrue(got.next());
        assertEquals(new BigDecimal("-12.345"), got.getCurrent()[0]);
        assertEquals(huge, got.getCurrent()[1]);
        assertEquals(Boolean.TRUE, got.getCurrent()[2]);
        assertTrue(got.next());
        assertArrayEquals(new byte[] { 1, -2 }, (byte[]) got.getCurrent()[0]);
        assertEquals(2.5d, got.getCurrent()[1]);
        assertEquals(3723, ((ab) got.getCurrent()[2]).getSeconds());
        assertEquals(500, ((ab) got.getCurrent()[2]).getNanos());
        assertFalse(got.next());
    }

    @Test
    void errorAndConnectFieldsSurviveBothReadPaths() throws Exception {
        Result error = roundTrip(Result.newError("no such table", "42S02", -5501));
        assertTrue(error.isError());
        assertEquals("no such table", error.HW());
        assertEquals("42S02", error.HX());
        assertEquals(-5501, error.getErrorCode());

        Result connect = Result.a("USER", "cloudadapter=GoogleBigQuery", "/tmp/db", 0, 100, 2000, 1);
        CalendarRowOutput out = new CalendarRowOutput(8, calendar);
        connect.write(out, false);
        // the socket path reads the header from the stream and the body into the row input
        Result back = Result.a(null, new DataInputStream(new ByteArrayInputStream(out.getBuffer(), 0, out.size())),
                new CalendarRowInput(new byte[4], 0, 0, calendar));
        assertEquals(Result.CONNECT, back.getMode());
        assertEquals("cloudadapter=GoogleBigQuery", back.HW());
        assertEquals("/tmp/db", back.getDatabaseName());
        assertEquals(100, back.Ip());
        assertEquals(2000, back.Iq());
        // the connection string is the masked field: its length at offset 9, its text from 13
        assertEquals("cloudadapter=GoogleBigQuery".length(), JniCommunicator.extractInt(out.getBuffer(), 9));
    }
}
