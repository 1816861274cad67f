package dratalix.phoenix6_00_1096.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ErrorFactoryTest {

    @Test
    void codedFormsReportTheNegatedCode() {
        ConversionException e = ErrorFactory.codedError(9089);
        assertEquals(-9089, e.getErrorCode());
        assertEquals("HY000", e.getSQLState());
        assertEquals(-9956, ErrorFactory.runtimeError(9956).getErrorCode());
        assertEquals("HYC00", ErrorFactory.runtimeError(9956).getSQLState());
    }

    @Test
    void causeFormsReportTheCodeAndTheCauseMessage() {
        IOException cause = new IOException("token file unreadable");
        ConversionException e = ErrorFactory.create(null, cause, 9900);
        // RestSession turns 9900 from the session factory into 9957
        assertEquals(9900, e.getErrorCode());
        assertEquals("token file unreadable", e.getMessage());
        assertSame(cause, e.getCause());
        assertEquals("Input/output error in the connection to the SQL engine: reset",
            ErrorFactory.wrap(new IOException("reset"), 458, null).getMessage());
    }

    @Test
    void versionMismatchTextCarriesTheStoredVersion() {
        // MetaContext reads the version between "version of " and ", but "
        ConversionException e = ErrorFactory.versionMismatch("map1", 2, 3);
        String m = e.getMessage();
        assertEquals(-9525, e.getErrorCode());
        assertEquals("2", m.substring(m.indexOf("version of ") + 11, m.indexOf(", but ")));
    }

    @Test
    void raiseThrows() {
        ConversionException e = org.junit.jupiter.api.Assertions.assertThrows(ConversionException.class,
            () -> ErrorFactory.raise(null, new IOException("eof"), 10602));
        assertEquals("Unable to read the response of the job: eof", e.getMessage());
    }
}
