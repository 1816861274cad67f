package dratalix.phoenix6_00_1096.sql.error;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dratalix.phoenix6_00_1096.sql.SqlException;

class SqlErrorsTest {

    @Test
    void textStateAndVendorCodeComeFromTheCode() {
        SqlException e = SqlErrors.create(421, "PRICE");
        assertEquals("Column not found: PRICE", e.getMessage());
        assertEquals("42S22", e.getSQLState());
        assertEquals(-421, e.getErrorCode());
        // an SQL code of 11 or more is the vendor code
        assertEquals(-26, SqlErrors.error(null, 452, 26, new Object[] {"x", "y"}).getErrorCode());
    }

    @Test
    void adapterCodesAndUnknownCodes() {
        assertEquals("The job failed: Not found: Table p:d.t",
            SqlErrors.getText(10605, new Object[] {"Not found: Table p:d.t"}));
        assertEquals("Error 12345: a, 7", SqlErrors.getText(12345, new Object[] {"a", 7}));
    }

    @Test
    void missingArgumentsLeaveNoPlaceholder() {
        assertEquals("Input/output error: Persistence file corruption",
            SqlErrors.getText(452, new Object[] {"Persistence file corruption"}));
    }

    @Test
    void formattedMessageStartsWithTheState() {
        // ErrorBuilder splits this at index 5 and 6
        assertEquals("HYC00 NATIVE DDL is not supported.",
            SqlErrors.formatMessage(5581, 0, new Object[] {"NATIVE DDL"}));
    }
}
