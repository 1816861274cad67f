/*
 * Holds two lookup tables from upper-case SQL words to integer codes, filled once by the static
 * initializer when the class loads. statementCodes covers the leading statement words DELETE,
 * DROP, INSERT and UPDATE, and keywordCodes covers reserved words. BigQuery-only words get named
 * constants numbered 10600 to 10607, so each string is declared beside its code. Codes such as 251
 * for SELECT, 115 for FROM and 301 for UNNEST are the same numbers SyntaxParser compares token
 * codes against.
 */
package dratalix.jdbc.googlebigquery.syntax;

import java.util.HashMap;
import java.util.Map;

class SqlKeywords
{

	// BigQuery keywords numbered from 10600 in alphabetical order
	static final String KW_ASSERT_ROWS_MODIFIED = "ASSERT_ROWS_MODIFIED";
	/**
	 * The eight BigQuery-only codes run from 10600 to 10607, far above every other code in these
	 * maps (the largest is 600), so they cannot collide with them.
	 */
	static final int ASSERT_ROWS_MODIFIED_CODE = 10600;
	static final String T_DEFINE = "DEFINE";
	final static int DEFINE_CODE = 10601;
	static final String KW_ENUM = "ENUM";
	final static int ENUM = 10602;
	static final String T_GROUPS = "GROUPS";
	final static int GROUPS_CODE = 10603;
	static final String KW_HASH = "HASH";
	final static int HASH = 10604;
	static final String KW_LOOKUP = "LOOKUP";
	final static int LOOKUP_CODE = 10605;
	static final String KW_PROTO = "PROTO";
	final static int PROTO_CODE = 10606;
	static final String KW_STRUCT = "STRUCT";
	final static int STRUCT = 10607;

	// statement keywords mapped to statement codes
	static Map<String, Integer> statementCodes;
	/**
	 * Keys are stored in upper case and HashMap lookups are case-sensitive, so a caller must
	 * upper-case a word first: "select" misses while "SELECT" gives 251. Both maps are static,
	 * non-final and mutable, so code in this package can change them.
	 */
	static Map<String, Integer> keywordCodes;

	static {
		statementCodes = new HashMap<String, Integer>();
		// These four words are not in keywordCodes. CREATE and MERGE, which SyntaxParser also
		// treats as leading statement words, appear only in keywordCodes.
		statementCodes.put("DELETE", 79);
		statementCodes.put("DROP", 88);
		statementCodes.put("INSERT", 135);
		statementCodes.put("UPDATE", 303);
		keywordCodes = new HashMap<String, Integer>();
		keywordCodes.put("ALL", 2);
		keywordCodes.put("AND", 5);
		keywordCodes.put("ANY", 6);
		keywordCodes.put("ARRAY", 8);
		keywordCodes.put("AS", 10);
		keywordCodes.put("ASC", 338);
		// The BigQuery-only entries go in through their constants, so renumbering a constant also
		// changes what the map returns.
		keywordCodes.put(KW_ASSERT_ROWS_MODIFIED, ASSERT_ROWS_MODIFIED_CODE);
		keywordCodes.put("AT", 13);
		keywordCodes.put("BETWEEN", 18);
		keywordCodes.put("BY", 24);
		keywordCodes.put("CASE", 29);
		keywordCodes.put("CAST", 30);
		keywordCodes.put("COLLATE", 41);
		keywordCodes.put("CONTAINS", 375);
		keywordCodes.put("CREATE", 55);
		keywordCodes.put("CROSS", 56);
		keywordCodes.put("CUBE", 57);
		keywordCodes.put("CURRENT", 59);
		keywordCodes.put("DEFAULT", 78);
		keywordCodes.put(T_DEFINE, DEFINE_CODE);
		keywordCodes.put("DESC", 389);
		keywordCodes.put("DISTINCT", 85);
		keywordCodes.put("ELSE", 92);
		keywordCodes.put("END", 94);
		keywordCodes.put(KW_ENUM, ENUM);
		keywordCodes.put("ESCAPE", 96);
		keywordCodes.put("EXCEPT", 98);
		keywordCodes.put("EXCLUDE", 398);
		keywordCodes.put("EXISTS", 101);
		keywordCodes.put("EXTRACT", 105);
		keywordCodes.put("FALSE", 106);
		keywordCodes.put("FETCH", 107);
		keywordCodes.put("FOLLOWING", 402);
		keywordCodes.put("FOR", 112);
		keywordCodes.put("FROM", 115);
		keywordCodes.put("FULL", 116);
		keywordCodes.put("GROUP", 122);
		keywordCodes.put("GROUPING", 123);
		keywordCodes.put(T_GROUPS, GROUPS_CODE);
		keywordCodes.put(KW_HASH, HASH);
		keywordCodes.put("HAVING", 125);
		keywordCodes.put("IF", 412);
		keywordCodes.put("IGNORE", 413);
		keywordCodes.put("IN", 130);
		keywordCodes.put("INNER", 132);
		keywordCodes.put("INTERSECT", 138);
		keywordCodes.put("INTERVAL", 140);
		keywordCodes.put("INTO", 141);
		keywordCodes.put("IS", 142);
		keywordCodes.put("JOIN", 144);
		keywordCodes.put("LATERAL", 149);
		keywordCodes.put("LEFT", 153);
		keywordCodes.put("LIKE", 154);
		keywordCodes.put("LIMIT", 600);
		keywordCodes.put(KW_LOOKUP, LOOKUP_CODE);
		keywordCodes.put("MERGE", 166);
		keywordCodes.put("NATURAL", 176);
		keywordCodes.put("NEW", 179);
		keywordCodes.put("NO", 180);
		keywordCodes.put("NOT", 183);
		keywordCodes.put("NULL", 186);
		keywordCodes.put("NULLS", 451);
		keywordCodes.put("OF", 191);
		keywordCodes.put("ON", 194);
		keywordCodes.put("OR", 197);
		keywordCodes.put("ORDER", 198);
		keywordCodes.put("OUTER", 200);
		keywordCodes.put("OVER", 201);
		keywordCodes.put("PARTITION", 205);
		keywordCodes.put("PRECEDING", 475);
		keywordCodes.put(KW_PROTO, PROTO_CODE);
		keywordCodes.put("RANGE", 216);
		keywordCodes.put("RECURSIVE", 220);
		keywordCodes.put("RESPECT", 483);
		keywordCodes.put("RIGHT", 240);
		keywordCodes.put("ROLLUP", 242);
		keywordCodes.put("ROWS", 245);
		keywordCodes.put("SELECT", 251);
		keywordCodes.put("SET", 254);
		keywordCodes.put("SOME", 258);
		keywordCodes.put(KW_STRUCT, STRUCT);
		keywordCodes.put("TABLESAMPLE", 279);
		keywordCodes.put("THEN", 280);
		keywordCodes.put("TO", 285);
		keywordCodes.put("TREAT", 290);
		keywordCodes.put("TRUE", 294);
		keywordCodes.put("UNBOUNDED", 536);
		keywordCodes.put("UNION", 298);
		keywordCodes.put("UNNEST", 301);
		keywordCodes.put("USING", 306);
		keywordCodes.put("WHEN", 314);
		keywordCodes.put("WHERE", 316);
		keywordCodes.put("WINDOW", 318);
		keywordCodes.put("WITH", 319);
		keywordCodes.put("WITHIN", 320);
		// The order of puts has no effect on lookups, because HashMap keeps no order and no word
		// is put twice, so VALUES coming after WITHIN changes nothing.
		keywordCodes.put("VALUES", 308);
	}

}
