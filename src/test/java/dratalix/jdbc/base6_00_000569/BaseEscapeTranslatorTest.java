/*
 * Tests EscapeTranslator through an anonymous subclass whose native step only prefixes NATIVE.
 * Each expected string therefore shows the SQL after the JDBC escapes were rewritten, and shows
 * that the native step gets the whole rewritten statement.
 */
package dratalix.jdbc.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class BaseEscapeTranslatorTest {

    /**
     * Only translateNativeEscape is overridden, so the escape rewriting comes from
     * EscapeTranslator itself, with BaseExceptions building the SQLException on failure.
     */
    private final EscapeTranslator translator =
            new EscapeTranslator(new BaseExceptions(new BaseMessages())) {
                @Override
                public String translateNativeEscape(NativeEscape escape) {
                    return "NATIVE " + escape.getText();
                }
            };

    @Test
    void jdbcEscapesBecomeSqlAndTheWholeTextGoesToTheNativeTranslation() throws SQLException {
        // Each {d}, {t} and {ts} literal becomes the matching typed SQL literal, and {fn ...}
        // loses its wrapper.
        assertEquals("NATIVE SELECT UCASE(n) FROM t WHERE d = DATE '2024-01-02'"
                        + " AND t < TIME '10:00:00' AND ts > TIMESTAMP '2024-01-02 03:04:05'",
                translator.translate("SELECT {fn UCASE(n)} FROM t WHERE d = {d '2024-01-02'}"
                        + " AND t < {t '10:00:00'} AND ts > {ts '2024-01-02 03:04:05'}"));
        // {oj} keeps its join text unchanged, and {escape '!'} becomes an ESCAPE clause.
        assertEquals("NATIVE SELECT * FROM a LEFT OUTER JOIN b ON a.id = b.id"
                        + " WHERE x LIKE 'a!_%' ESCAPE '!'",
                translator.translate("SELECT * FROM {oj a LEFT OUTER JOIN b ON a.id = b.id}"
                        + " WHERE x LIKE 'a!_%' {escape '!'}"));
    }

    @Test
    void escapesNestAndBracesInQuotesOrCommentsAreText() throws SQLException {
        // The inner escape is rewritten inside the outer one, and the brace inside the string
        // literal does not close the {fn.
        assertEquals("NATIVE SELECT CONCAT(UCASE(a), '}')",
                translator.translate("SELECT {fn CONCAT({fn UCASE(a)}, '}')}"));
        String text = "SELECT '{d x}', `{t}`, \"{ts\" -- {fn\n/* {oj */ # {d\n";
        assertEquals("NATIVE " + text, translator.translate(text));
        // A brace that is not followed by an escape keyword is plain text.
        assertEquals("NATIVE SELECT STRUCT{x}", translator.translate("SELECT STRUCT{x}"));
    }

    @Test
    void unterminatedEscapeIsError6004() {
        SQLException e = assertThrows(SQLException.class,
                () -> translator.translate("SELECT {fn UCASE(a) FROM t"));
        assertEquals("42000", e.getSQLState());
        assertEquals(6004, e.getErrorCode());
    }
}
