package dratalix.jdbc.googlebigquery.syntax;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * Splits a query into the tokens SyntaxParser classifies. Comments and whitespace are dropped.
 * A dotted name such as ds.t or `p.ds`.`t` becomes one IDENTIFIER; legacy SQL also reads
 * [project:dataset.table] as one. Statement words and keywords carry the codes of SqlKeywords.
 */
class SqlTokenizer
{

	private SqlTokenizer()
	{
		// utility class
	}

	static Token[] tokenize(RestSession session, String sql, boolean legacy)
	{
		ArrayList<Token> tokens = new ArrayList<Token>();
		int len = sql.length();
		int i = 0;
		while (i < len) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			}
			else if (c == '#' || (c == '-' && i + 1 < len && sql.charAt(i + 1) == '-')) {
				// a line comment runs to the end of the line
				while (i < len && sql.charAt(i) != '\n')
					i++;
			}
			else if (c == '/' && i + 1 < len && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? len : end + 2;
			}
			else if (c == '\'' || c == '"' || isPrefixedString(sql, i)) {
				Token t = new Token();
				// r and b prefixes, in either order and case, mark raw and bytes literals
				while (sql.charAt(i) != '\'' && sql.charAt(i) != '"') {
					char p = Character.toLowerCase(sql.charAt(i++));
					t.isRaw |= p == 'r';
					t.isBytes |= p == 'b';
				}
				int end = skipQuoted(sql, i, sql.charAt(i), !t.isRaw);
				t.type = t.isBytes ? TokenType.BYTES : TokenType.STRING;
				t.value = sql.substring(i, end);
				tokens.add(t);
				i = end;
			}
			else if (c == '`' || (legacy && c == '[') || isIdentifierStart(c)) {
				i = readName(sql, i, legacy, tokens);
			}
			else if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(sql.charAt(i + 1)))) {
				int start = i;
				while (i < len && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '.'
						|| ((sql.charAt(i) == '+' || sql.charAt(i) == '-') && Character.toLowerCase(sql.charAt(i - 1)) == 'e')))
					i++;
				tokens.add(token(TokenType.NUMBER, 0, sql.substring(start, i)));
			}
			else if (c == '?') {
				tokens.add(token(TokenType.PARAMETER, 0, "?"));
				i++;
			}
			else if (c == '@' && i + 1 < len && isIdentifierStart(sql.charAt(i + 1))) {
				int start = i++;
				while (i < len && isIdentifierPart(sql.charAt(i)))
					i++;
				tokens.add(token(TokenType.PARAMETER, 0, sql.substring(start, i)));
			}
			else {
				tokens.add(token(TokenType.OTHER, 0, String.valueOf(c)));
				i++;
			}
		}
		return tokens.toArray(new Token[tokens.size()]);
	}

	/** reads a word or a dotted, possibly quoted name starting at i; returns the index after it */
	private static int readName(String sql, int i, boolean legacy, ArrayList<Token> tokens)
	{
		int len = sql.length();
		StringBuilder name = new StringBuilder();
		boolean quoted = false;
		while (true) {
			char c = sql.charAt(i);
			if (c == '`' || (legacy && c == '[')) {
				int end = skipQuoted(sql, i, c == '[' ? ']' : '`', false);
				name.append(sql, i + 1, end - 1);
				quoted = true;
				i = end;
			}
			else {
				int start = i;
				while (i < len && isIdentifierPart(sql.charAt(i)))
					i++;
				name.append(sql, start, i);
			}
			if (i + 1 < len && sql.charAt(i) == '.' && (sql.charAt(i + 1) == '`' || isIdentifierStart(sql.charAt(i + 1)))) {
				name.append('.');
				i++;
			}
			else
				break;
		}
		String word = name.toString();
		Integer code = null;
		if (!quoted && word.indexOf('.') < 0) {
			String upper = word.toUpperCase();
			code = SqlKeywords.statementCodes.get(upper);
			if (code == null)
				code = SqlKeywords.keywordCodes.get(upper);
		}
		TokenType type = TokenType.IDENTIFIER;
		if (code != null)
			type = TokenType.KEYWORD;
		else if (!quoted && nextNonSpace(sql, i) == '(')
			type = TokenType.FUNCTION;
		Token t = token(type, code == null ? 0 : code.intValue(), word);
		t.isQuoted = quoted;
		tokens.add(t);
		return i;
	}

	/** returns the index after the closing quote; a backslash escapes the next character */
	private static int skipQuoted(String sql, int i, char close, boolean escapes)
	{
		int len = sql.length();
		int j = i + 1;
		while (j < len && sql.charAt(j) != close) {
			if (escapes && sql.charAt(j) == '\\')
				j++;
			j++;
		}
		return Math.min(j + 1, len);
	}

	private static boolean isPrefixedString(String sql, int i)
	{
		// r'..', b'..', rb'..' and br'..'
		int j = i;
		while (j < sql.length() && j - i < 2 && "rRbB".indexOf(sql.charAt(j)) >= 0)
			j++;
		return j > i && j < sql.length() && (sql.charAt(j) == '\'' || sql.charAt(j) == '"')
				&& (i == 0 || !isIdentifierPart(sql.charAt(i - 1)));
	}

	private static int nextNonSpace(String sql, int i)
	{
		while (i < sql.length() && Character.isWhitespace(sql.charAt(i)))
			i++;
		return i < sql.length() ? sql.charAt(i) : -1;
	}

	private static boolean isIdentifierStart(char c)
	{
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isIdentifierPart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private static Token token(TokenType type, int code, String value)
	{
		Token t = new Token();
		t.type = type;
		t.code = code;
		t.value = value;
		return t;
	}
}
