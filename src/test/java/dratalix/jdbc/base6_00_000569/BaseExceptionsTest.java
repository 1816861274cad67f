package dratalix.jdbc.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;

import org.junit.jupiter.api.Test;

class BaseExceptionsTest {

    private final BaseMessages messages = new BaseMessages();
    private final BaseExceptions exceptions = new BaseExceptions(messages);

    @Test
    void codesGiveTheirTextWithParametersStateAndVendorCode() {
        SQLException e = exceptions.createException(7005, new String[]{"fetchsize"}, "08001");
        assertEquals("[dratalix][JDBC] Invalid value of connection property fetchsize.",
                e.getMessage());
        assertEquals("08001", e.getSQLState());
        assertEquals(7005, e.getErrorCode());

        IOException cause = new IOException("x");
        e = exceptions.createException(6001, new String[]{"engine says no"}, "42S02", 1234, cause);
        assertEquals("[dratalix][JDBC] engine says no", e.getMessage());
        assertEquals(1234, e.getErrorCode());
        assertSame(cause, e.getCause());

        assertTrue(exceptions.notSupported("savepoints") instanceof SQLFeatureNotSupportedException);
        assertEquals("HYC00", exceptions.notSupported("savepoints").getSQLState());
    }

    @Test
    void unknownCodesAndUnprefixedTextsForBulkLoad() {
        assertEquals("The connection is closed.", messages.getMessage(6166, null, false));
        assertEquals("Message 99999 not found", messages.getMessage(99999, null, false));
    }

    @Test
    void warningsChainInOrder() {
        BaseWarnings warnings = new BaseWarnings(messages);
        assertNull(warnings.get());
        warnings.addWarning(6001, new String[]{"first"}, "01000", 1);
        warnings.addWarning(6001, new String[]{"second"}, "02000", 2);
        SQLWarning w = warnings.get();
        assertEquals("[dratalix][JDBC] first", w.getMessage());
        assertEquals("02000", w.getNextWarning().getSQLState());
        assertEquals(2, w.getNextWarning().getErrorCode());
        warnings.clear();
        assertNull(warnings.get());
    }
}
