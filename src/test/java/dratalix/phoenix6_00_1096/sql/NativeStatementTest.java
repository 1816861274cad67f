/*
 * Checks three static helpers. SessionContext.parseNative requires a NATIVE prefix and returns the
 * statement plus an optional DDL marker. SessionContext.statementType maps statement text and a
 * flag to a numeric type. MetadataRequest.like matches catalog names against LIKE patterns, where
 * % matches any run of characters and _ matches one character.
 */
package dratalix.phoenix6_00_1096.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dratalix.phoenix6_00_1096.api.ConversionException;

/**
 * The engine runs only NATIVE statements: the prefix decides DDL, the first word types a
 * statement that the adapter's parser left unclassified, and catalog patterns follow LIKE.
 */
class NativeStatementTest {

    @Test
    void nativePrefixIsStrippedAndDdlMarked() {
        // Surrounding whitespace and the letter case of the prefix do not matter. With no DDL
        // word, the second element is null.
        assertArrayEquals(new String[] { "SELECT 1", null }, SessionContext.parseNative("  native   SELECT 1"));
        assertArrayEquals(new String[] { "CREATE TABLE d.t (a INT64)", "DDL" },
                SessionContext.parseNative("NATIVE DDL CREATE TABLE d.t (a INT64)"));
        assertThrows(ConversionException.class, () -> SessionContext.parseNative("SELECT 1"));
        // NATIVE must be a whole word: NATIVELY is rejected just like a missing prefix.
        assertThrows(ConversionException.class, () -> SessionContext.parseNative("NATIVELY SELECT 1"));
    }

    @Test
    void unclassifiedStatementsAreTypedByTheirFirstWord() {
        assertEquals(251, SessionContext.statementType("#standardSQL\nselect 1", false));
        assertEquals(319, SessionContext.statementType("WITH x AS (SELECT 1) SELECT * FROM x", false));
        assertEquals(303, SessionContext.statementType("update d.t set a = 1 where true", false));
        assertEquals(55, SessionContext.statementType("CREATE VIEW d.v AS SELECT 1", true));
        assertEquals(4, SessionContext.statementType("ALTER TABLE d.t ADD COLUMN b INT64", true));
        // With the second argument true, a SELECT gets 4 just as the ALTER does, while CREATE VIEW
        // gets 55.
        assertEquals(4, SessionContext.statementType("SELECT 1", true));
    }

    @Test
    void catalogPatternsFollowLike() {
        assertTrue(MetadataRequest.like(null, "anything"));
        assertTrue(MetadataRequest.like("p.d%", "p.dataset"));
        // _ matches exactly one character and the whole name must match, so T11X, one character
        // too long, fails below.
        assertTrue(MetadataRequest.like("T_1", "TX1"));
        assertFalse(MetadataRequest.like("p.d%", "pxdataset"));
        assertFalse(MetadataRequest.like("T_1", "T11X"));
    }
}
