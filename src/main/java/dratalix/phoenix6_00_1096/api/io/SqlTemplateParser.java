/*
 * The constructor does all the parsing. It walks the source token by token with
 * ConnectionStringParser and checks each non-empty key against the translation table. It stores
 * non-empty values under the translated name and copies each token to the output unless
 * isPreserved claims it. Subclasses then read options through the typed getters with defaults, and
 * toOptionString renders what was resolved.
 */
package dratalix.phoenix6_00_1096.api.io;

import java.util.HashMap;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;

/**
 * Parses a connection string, translating option aliases through a lookup table,
 * collecting the resolved option values and building the output string from the
 * tokens that are not consumed.
 */
public abstract class SqlTemplateParser {

	static String footprint =
		"$Revision$";

	private final HashMap<String, String> resolved;
	private final StringBuilder output = new StringBuilder();
	private final String source;
	protected final HashMap<String, String> translations;
	protected final ErrorFactory errorFactory;

	/**
	 * putKey registers a name as its own alias, while putEntry maps a different alias onto a name.
	 */
	protected static void putKey( HashMap<String, String> translations, String instanceAlias ) {
		translations.put( instanceAlias, instanceAlias );
	}

	protected static void putEntry( HashMap<String, String> translations, String instanceAlias, String instanceName ) {
		translations.put( instanceAlias, instanceName );
	}

	protected String getValueOrDefault( String attribute, String subValue ) {
		String rc = resolved.get( attribute );
		return rc == null ? subValue : rc;
	}

	/**
	 * An absent option gives the default. A present option that is not an int, such as "abc",
	 * raises unknownStringError naming the option.
	 */
	protected int getIntValue( String attribute, int subValue ) throws ConversionException {
		String rs = resolved.get( attribute );
		if( rs == null ) return subValue;
		try {
			return Integer.parseInt( rs );
		}
		catch( NumberFormatException ignore ) {
			throw errorFactory.unknownStringError( attribute );
		}
	}

	/**
	 * Any text other than true, in any case, parses as false, so "yes" yields false rather than
	 * the default.
	 */
	protected Boolean getBooleanValue( String attribute, Boolean subValue ) {
		String result = resolved.get( attribute );
		if ( result == null )
			return subValue;

		return Boolean.parseBoolean( result );
	}

	/**
	 * A later value for the same translated name replaces an earlier one, so when two aliases of
	 * one option are given, the one parsed last wins.
	 */
	void setValue( String attribute, String value ) {
		if ( resolved.get( attribute ) != null ) {
			resolved.remove( attribute );
		}

		resolved.put( attribute, value );
	}

	/**
	 * isSkipped and isPreserved are called from here, before a subclass constructor body runs, so
	 * overrides must not depend on subclass fields.
	 */
	protected SqlTemplateParser( HashMap<String, String> translations, String source, ErrorFactory errorFactory ) throws ConversionException {
		this.errorFactory = errorFactory;

		if (source == null ) {
			source = "";
		}

		this.translations = translations;
		this.source = source;
		this.resolved = new HashMap<String, String>();

		ConnectionStringParser parser = new ConnectionStringParser( this.source, errorFactory);
		int position = parser.getStartPosition();
		int length = parser.getLength();
		while ( position < length ) {
			boolean skipToken = false;
			int tokenLength = parser.scanPair( position );

			String instanceAlias = parser.getKey();
			if ( instanceAlias.length() != 0 ) {
				String instanceName = translations.get( instanceAlias );
				if ( instanceName == null ) {
					throw errorFactory.stringError(instanceAlias );
				}
				else if ( isSkipped( instanceName ) ) {
					throw errorFactory.stringError(instanceAlias );
				}
				else {
					skipToken = isPreserved( instanceName );
				}

				String instanceValue = parser.getValue();
				// An empty value is not stored, so a key with no value leaves any earlier value in
				// place, and otherwise the getter falls back to its default.
				if ( instanceValue.length() != 0 ) {
					setValue( instanceName, instanceValue );
				}
			}

			if ( !skipToken ) {
				String tokenValue = this.source.substring(position, position+tokenLength);
				output.append( tokenValue );
			}
			position += tokenLength;
		}
	}

	protected abstract void parseTokens() throws ConversionException;

	boolean isSkipped( String instanceName ) {
		return false;
	}

	protected boolean isPreserved( String instanceName ) {
		return false;
	}

	public String getOutput() {
		return output.toString();
	}

	public final String toOptionString() {
		StringBuilder rc = new StringBuilder();
		// HashMap iteration order is unspecified, so option order can vary. Values are quoted, as
		// in user="bob",port="80".
		for ( Map.Entry<String, String> entry : resolved.entrySet() ) {
			rc.append( rc.length() == 0 ? "" : "," ).append(entry.getKey()).append( '=' ).append(
					entry.getValue() == null ?
							"null" :
							('"' + entry.getValue() + '"'));
		}
		return rc.toString();

	}

}
