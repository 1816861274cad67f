/*
 * Parses a filter string into entries of up to three name patterns and tests schema, package and
 * type names against them. The constructor runs a hand-written scanner over the string: commas
 * separate entries, colons separate the parts within an entry, and each part is a literal word or
 * a regular expression between slashes. In three-tier mode an entry reads schema:package:type, and
 * in two-tier mode package:type. The match methods check the mode and pass null for the levels
 * they do not test. A name is accepted when any entry accepts it, and a filter with no entries
 * accepts everything.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import dratalix.phoenix6_00_1096.api.ErrorFactory;

public class SchemaFilter
{
	/**
	 * Chooses both the entry layout during parsing and which match methods may be called without
	 * an IllegalArgumentException.
	 */
	private final boolean threeTier;
	private final List<FilterEntry> list = new LinkedList<FilterEntry>();
	private final String string;
	/**
	 * Scanner cursor into string, advanced by the parsing helpers and reported as the position in
	 * parse errors.
	 */
	private int offset;

	/**
	 * A null pattern acts as a wildcard, and a null value skips its level, so each level passes
	 * when either one is null; otherwise the whole name must match (matches, not find).
	 */
	private static class FilterEntry {
		final Pattern firstPattern;
		final Pattern secondPattern;
		final Pattern thirdPattern;
		
		private FilterEntry(Pattern packageOrSchemaPattern,
							Pattern packagePattern,
							Pattern typeNamePattern)
		{
			this.firstPattern = packageOrSchemaPattern;
			this.secondPattern = packagePattern;
			this.thirdPattern = typeNamePattern;
		}
		
		boolean match(String firstValue)
		{
			return ( firstValue == null ||
					 firstPattern == null ||
					 firstPattern.matcher(firstValue).matches() );
		}
		
		boolean matchFirstTwo(String firstValue, String secondValue)
		{
			return match(firstValue) &&
					( secondValue==null || secondPattern == null ||
					secondPattern.matcher(secondValue).matches() )
					;
		}
		
		boolean matchAll(String firstValue, String secondValue, String thirdValue)
		{
			return ( matchFirstTwo(firstValue, secondValue) &&
					 ( thirdValue==null || thirdPattern == null ||
					 thirdPattern.matcher(thirdValue).matches() ) );
		}
	}
	
	public SchemaFilter(String schemaFilter, boolean threeTier)
	{
		this.threeTier = threeTier;
		string = schemaFilter;
		offset = 0;
		parse();
	}
	
	public boolean matchesSchema (String schemaName)
	{
		if ( !threeTier )
			throw new IllegalArgumentException("Cannot use 3-tier option with 2-tier SchemaFilter instance");
		return matchesAny(schemaName, null, null);
	}

	public boolean matchesPackage (String packageName)
	{
		if ( threeTier )
			throw new IllegalArgumentException("Cannot use 2-tier option with 3-tier SchemaFilter instance");
		return matchesAny(null, packageName, null);
	}

	/**
	 * Example: in two-tier mode matchesPair("pkg", "T") tests pkg against the package pattern and
	 * T against the type pattern; in three-tier mode the same call tests schema and package and
	 * leaves type unchecked.
	 */
	public boolean matchesPair (String schemaOrPkgName, String tableName)
	{
		return threeTier ? matchesAny(schemaOrPkgName, tableName, null)
						 : matchesAny(null, schemaOrPkgName, tableName);
	}
	
	public boolean matchesTwoTier (String packageName, String typeName)
	{
		if ( threeTier )
			throw new IllegalArgumentException("Cannot use 2-tier option with 3-tier SchemaFilter instance");
		return matchesAny(null, packageName, typeName);
	}

	public boolean matchesThreeTier (String schemaName, String pkgName, String typeName)
	{
		if ( !threeTier )
			throw new IllegalArgumentException("Cannot use 3-tier option with 2-tier SchemaFilter instance");
		return matchesAny(schemaName, pkgName, typeName);
	}

	/**
	 * One entry that accepts every given level is enough.
	 */
	private boolean matchesAny (String name1, String name2, String name3)
	{
		if ( list.isEmpty() ) return true;
		for ( FilterEntry filterEntry : list )
			if ( filterEntry.matchAll(name1, name2, name3) ) return true;
		return false;
	}
	
	/**
	 * Returns -1 at the end of the string, which every caller treats as the terminator.
	 */
	int peekChar()
	{
		return ( ( offset == string.length() ) ? -1 : (int)string.charAt(offset));
	}
	
	boolean isWhitespace()
	{
		int c = peekChar();
		return (c == ' ' || c == '\n' || c == '\r' || c == '\t');
	}
	
	int skipWhitespace()
	{
		while (isWhitespace()) offset += 1;
		return peekChar();
	}
	
	void parse()
	{
		while (true)
		{
			int c = peekChar();
			if ( c == -1 ) break;

			// In two-tier mode the first pattern stays null, so the schema level never restricts.
			Pattern firstPattern = ( threeTier ) ? compile(token()) : null;
			Pattern secondPattern;
			if ( threeTier )
			{
				if ( peekChar() == ':' )
				{
					offset += 1; // skip separator
					secondPattern = compile(token());
				}
				else
					secondPattern = null;
			}
			else
				secondPattern = compile(token());
			Pattern thirdPattern;
			if ( peekChar() == ':' )
			{
				offset += 1; // skip separator
				thirdPattern = compile(token());
			}
			else
				thirdPattern = null;
			FilterEntry fe = new FilterEntry(
					firstPattern,
					secondPattern,
					thirdPattern
					);
			list.add(fe);
			// After an entry only whitespace and then a comma or the end may follow. Example:
			// "a:b:c:d" in three-tier mode reaches a colon here and raises error 9973 with the
			// offset.
			c = skipWhitespace();
			if ( c == -1 )
				break;
			if ( c == ',' )
				offset += 1;
			else
				throw ErrorFactory.createErrorWithArgs(9973, new Object[]{offset});
		}
	}
	
	/**
	 * A missing part, as in "a::c" or a trailing colon, yields an empty token, which compile turns
	 * into a wildcard.
	 */
	String token()
	{
		int c;
		c = skipWhitespace();
		if ( c == -1 || c == ':' || c == ',' ) return "";
		c = peekChar();
		if ( c == '/' )
			return readQuoted();
		return readWord();
	}
	
	/**
	 * Returns the text with both slashes kept so compile can tell it is a regex. The first slash
	 * after the opening one ends the quote, so a pattern cannot contain a slash. An unclosed quote
	 * raises error 9974.
	 */
	String readQuoted()
	{
		int start = offset;
		offset += 1; // skip opening quote

		int c;
		while (true)
		{
			c = peekChar();
			if ( c == '/' )
			{
				// end of quote
				offset += 1;
				break;
			}
			if ( c == -1 ) throw ErrorFactory.createErrorWithArgs(9974, new Object[]{offset});
			offset += 1;
		}
		int end = offset;
		
		// If there is more stuff here, it needs to be : or , or whitespace
		c = skipWhitespace();
		// Example: "/x/y" raises error 9975 at the y.
		if ( c != -1 && c != ':' && c != ',' )
			throw ErrorFactory.createErrorWithArgs(9975,
					new Object[]{offset, (char)c});

		return string.substring(start, end);
	}
	
	/**
	 * Reads up to a colon, comma, whitespace or the end; a word may only be followed by whitespace
	 * before a separator, so "a b" raises error 9976 at b.
	 */
	String readWord()
	{
		int start = offset;
		int c;
		while (true)
		{
			c = peekChar();
			if ( c == -1 || c == ':' || c == ',' || isWhitespace() )
				break;
			offset += 1;
		}
		int end = offset;
		if ( isWhitespace() )
		{
			c = skipWhitespace();
			switch (c)
			{
			case ':':
			case ',':
			case -1:
				break;
			default:
				throw ErrorFactory.createErrorWithArgs(9976,
						new Object[]{offset, (char)c});
			}
		}
		
		return string.substring(start, end);
	}
	
	/**
	 * An empty token or a lone asterisk gives null, the wildcard. A slash-quoted token has its
	 * slashes stripped and is compiled as a regex, which may throw PatternSyntaxException. Any
	 * other word matches only itself, literally.
	 */
	Pattern compile(String s)
	{
		if ( s.isEmpty() || s.equals("*") ) return null;
		if ( s.charAt(0) == '/' )
		{
			return Pattern.compile(s.substring(1, s.length()-1));
		}
		else
		{
			return Pattern.compile(s, Pattern.LITERAL);
		}
	}
}
