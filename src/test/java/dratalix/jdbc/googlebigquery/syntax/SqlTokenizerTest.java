/*
 * Tokenizes SQL strings with SqlTokenizer.tokenize and checks token types, values and the numeric
 * codes that keywords receive. Comments produce no tokens, the backquoted parts of a dotted name
 * join into one quoted token, and both @name and ? count as parameters. The final boolean switches
 * to legacy mode, where a #legacySQL line and bracketed names are accepted.
 */
package dratalix.jdbc.googlebigquery.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The tokens SyntaxParser classifies statements by: statement codes, one token per table name,
 * and parameters.
 */
class SqlTokenizerTest {

    @Test
    void tableNamesAreOneTokenAndParametersAndCodesAreFound() {
        Token[] t = SqlTokenizer.tokenize(null,
            "select a, `b c` from `p.ds`.`t` -- note\n where x = @x and y = ? and z = 'it''s [q]' /* c */", false);
        // Token indices here: 0 select, 1 a, 2 the comma, 3 b c, 4 from, 5 the joined table name,
        // 6 where, 7 x, 8 =, 9 @x; the comment after -- takes no slot.
        assertEquals(251, t[0].code);
        assertEquals(TokenType.IDENTIFIER, t[1].type);
        assertEquals(",", t[2].value);
        assertEquals("b c", t[3].value);
        assertEquals(115, t[4].code);
        assertEquals("p.ds.t", t[5].value);
        assertTrue(t[5].isQuoted);
        assertEquals(316, t[6].code);
        int params = 0;
        for (Token token : t)
            if (token.type == TokenType.PARAMETER)
                params++;
        assertEquals(2, params);
        assertEquals("@x", t[9].value);
        // The block comment at the end yields no token, so the quoted string comes last.
        assertEquals(TokenType.STRING, t[t.length - 1].type);
    }

    @Test
    void legacyBracketNamesAndStatementWords() {
        Token[] legacy = SqlTokenizer.tokenize(null, "#legacySQL\nSELECT * FROM [p:ds.t]", true);
        // The #legacySQL line yields no token, so SELECT comes first with the same code as in the
        // standard-mode test.
        assertEquals(251, legacy[0].code);
        assertEquals("p:ds.t", legacy[legacy.length - 1].value);

        Token[] dml = SqlTokenizer.tokenize(null, "insert into ds.t values (1)", false);
        assertEquals(135, dml[0].code);
        assertEquals(141, dml[1].code);
        // Without backquotes a dotted name is still a single token.
        assertEquals("ds.t", dml[2].value);
    }
}
