/*
 * A mutable token record whose package-private fields are set directly inside this package;
 * SyntaxParser reads type, code, value and isQuoted.
 */
package dratalix.jdbc.googlebigquery.syntax;

/** describes SQL token */
public class Token {

	TokenType type;
	int code;
	String value;
	boolean isRaw, isBytes, isQuoted;

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		if (type != null)
			builder.append(type.name());
		if (code != 0) {
			if (builder.length() > 0)
				builder.append(' ');
			builder.append(code);
		}
		if (value != null) {
			if (builder.length() > 0)
				builder.append(' ');
			builder.append('\u00ab').append(value).append('\u00bb');
		}
		if (isRaw || isBytes || isQuoted)
			builder.append(' ');
		if (isRaw)
			builder.append('r');
		if (isBytes)
			builder.append('b');
		if (isQuoted)
			builder.append('q');
		// For example "KEYWORD 251 «SELECT»", with r, b or q appended for the flags; an empty
		// token falls back to Object.toString.
		return builder.length() == 0 ? super.toString() : builder.toString();
	}
	
}
