/*
 * The kinds a Token can have; SyntaxParser checks IDENTIFIER and PARAMETER.
 */
package dratalix.jdbc.googlebigquery.syntax;

enum TokenType {

	IDENTIFIER, PARAMETER, KEYWORD, FUNCTION, COMMENT, STRING, BYTES, NUMBER, OTHER;

}
