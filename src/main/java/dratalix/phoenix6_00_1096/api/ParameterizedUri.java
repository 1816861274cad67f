/*
 * Holds a URI as a path plus an ordered list of name/value parameters that can be read, replaced
 * and removed, and rebuilds the query string on demand. Parsing decodes values, and toString
 * encodes values, and names when enabled, with its own form encoder. Names ending in a bracketed
 * non-digit character expand into one parameter per value piece. Equality, hashing and cloning all
 * go through the rebuilt string or a copy. A null parameter list means no query at all.
 */
package dratalix.phoenix6_00_1096.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.type.HexConstants;

public class ParameterizedUri implements Cloneable {

	/**
	 * Matches a trailing numeric index such as "[3]", which toString strips from the name.
	 */
	public static final Pattern INDEX_SUFFIX_PATTERN = Pattern.compile("\\[(\\d+)\\]$");
	/**
	 * Matches a trailing single non-digit such as "[,]"; that character then splits the value into
	 * several parameters.
	 */
	public static final Pattern CHAR_INDEX_SUFFIX_PATTERN = Pattern.compile("\\[(\\D)\\]$");

	private String uri;
	/**
	 * Kept null rather than empty when there are no parameters, so toString returns the bare path.
	 */
	private List<NameValuePair> params = null;
	private boolean encodeNames = false;
	/**
	 * Values are encoded by default; names are not.
	 */
	private boolean encodeValues = true;

	public ParameterizedUri(CharSequence uri) {
		parse(uri.toString());
	}

	public ParameterizedUri(HttpRequestBase msg) {
		parse(msg.getURI().toString());
	}

	/**
	 * The parameter list is copied into a new list, so adding or removing parameters on one object
	 * leaves the other's list unchanged.
	 */
	public ParameterizedUri(ParameterizedUri other) {
		this.setPath(other.uri);
		this.setParameters(other.params);
		this.setEncodeNames(other.encodeNames);
		this.setEncodeValues(other.encodeValues);
	}

	public ParameterizedUri copy() {
		return new ParameterizedUri(this);
	}
	
	public ParameterizedUri(URI uri) {
		parse(uri.toString());
	}

	public ParameterizedUri(URL url) {
		parse(url.toString());
	}

	/**
	 * Splits at the first '?'. Pieces without '=' are dropped, and "a=b=c" gives name "a" with
	 * value "b=c". Values are decoded ('+' and "%HH"), as toString() encodes them again. A
	 * repeated name keeps only its last value.
	 */
	private void parse(final String uri) {
		int i = uri.indexOf('?');
		if (i == -1) {
			this.uri = uri;
		} else {
			this.uri = uri.substring(0, i);
			String[] parms = uri.substring(i + 1).split("&");
			for (String parm : parms) {
				int j = parm.indexOf('=');
				if (j > -1) {
					setParameter(parm.substring(0, j), URLDecoder.decode(parm.substring(j + 1), StringUtils.CHARSET));
				}
			}
		}
	}

	public void setPath(String path) {
		this.uri = path;
	}

	public String getPath() {
		return uri;
	}
	
	/**
	 * Returns the value of the first parameter with exactly this name, or null.
	 */
	public String getParameter(String name) {
		if (params == null) {
			return null;
		}
		for (NameValuePair p : params) {
			if (p.getName().equals(name)) {
				return p.getValue();
			}
		}
		return null;
	}

	/**
	 * A null value removes the parameter and resets the list to null once it empties. A non-null
	 * value replaces an existing one by removing it and appending the new pair, so a replaced
	 * parameter moves to the last position.
	 */
	public void setParameter(String name, String value) {
		if (params == null) {
			if (value == null) {
				return;
			}
			params = new ArrayList<NameValuePair>();
		}
		for (Iterator<NameValuePair> i = params.iterator(); i.hasNext();) {
			NameValuePair p = i.next();
			if (p.getName().equals(name)) {
				i.remove();
				if (value == null) {
					if (params.isEmpty()) {
						params = null;
					}
					return;
				}
				break;
			}
		}
		if (value != null) {
			params.add(new BasicNameValuePair(name, value));
		}
	}

	public void setIntParameter(String paramName, int newValue) {
		setParameter(paramName, Integer.toString(newValue));
	}

	/**
	 * The regex must match the whole name, and the first parameter in list order wins.
	 */
	public NameValuePair findParameter(String regex) {
		if (params == null) {
			return null;
		}
		Pattern p = Pattern.compile(regex);
		for (NameValuePair nameValuePair : params) {
			Matcher m = p.matcher(nameValuePair.getName());
			if (m.matches()) {
				return nameValuePair;
			}
		}
		return null;
	}

	/**
	 * A null or empty list clears the parameters.
	 */
	public void setParameters(List<NameValuePair> parms) {
		if (parms == null || parms.isEmpty()) {
			this.params = null;
		} else {
			this.params = new ArrayList<NameValuePair>(parms);
		}
	}

	public void clearParameters() {
		this.params = null;
	}

	public void setEncodeNames(boolean encodeNames) {
		this.encodeNames = encodeNames;
	}

	public void setEncodeValues(boolean encodeValues) {
		this.encodeValues = encodeValues;
	}

	/**
	 * Converts to URI.
	 *
	 * @return the URI built from {@link #toString()}
	 */
	public URI toURI() {
		try {
			return new URI(this.toString());
		} catch (URISyntaxException ex) {
			// The checked syntax exception is converted by ErrorFactory.wrap, and the result is
			// thrown.
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Creates returns the URI path and Parameters as a String.
	 *
	 * @return the URI path and Parameters as String
	 */
	public String toString() {
		if (params == null) {
			return uri;
		} else {
			StringBuilder sb = new StringBuilder(uri);
			// The first emitted pair is preceded by '?' and every later one by '&'.
			char separator = '?';

			for(NameValuePair p : params){
				// One stored parameter can emit several pairs, e.g. name "ids[,]" with value "1,2"
				// emits ids=1&ids=2.
				for (NameValuePair expanded: expand(p)) {
					sb.append(separator);
					separator = '&';

					String paramName = expanded.getName();
					if (encodeNames) {
						sb.append(urlEncode(paramName));
					} else {
						sb.append(paramName);
					}
					sb.append('=');
					if (encodeValues) {
						sb.append(urlEncode(expanded.getValue()));
					} else {
						sb.append(expanded.getValue());
					}
				}
			}

			return sb.toString();
		}
	}

	public static List<NameValuePair> expand(NameValuePair toExpand) {
		return expandValues(toExpand.getName(), toExpand.getValue());
	}

	public static List<NameValuePair> expandValues(String paramName, String paramValue) {
		String seperator = null;

		// A character suffix is checked first. It is quoted so split treats it literally, e.g.
		// "[.]" splits on dots rather than on any character. A numeric suffix like "item[3]" is
		// only removed, giving one pair named "item".
		Matcher m =	CHAR_INDEX_SUFFIX_PATTERN.matcher(paramName);
		if (m.find()) {
			seperator = Pattern.quote(m.group(1));
			paramName = m.replaceAll("");
		} else {
			paramName = INDEX_SUFFIX_PATTERN.matcher(paramName).replaceAll("");
		}

		return splitParameter(paramName, paramValue, seperator);
		}


	protected static List<NameValuePair> splitParameter(String paramName, String value, String divider) {
		String[] valueParts;
		// String.split drops trailing empty pieces, so "1,2," yields two pairs; with no divider
		// the value stays whole.
		if (divider != null) {
			valueParts = value.split(divider);
		} else {
			valueParts = new String[] {value};
		}

		List<NameValuePair> result = new ArrayList<NameValuePair>(valueParts.length);
		for (int i = 0; i < valueParts.length; i++) {
			result.add(new BasicNameValuePair(paramName, valueParts[i]));
		}
		return result;
	}

	/**
	 * Replaces a trailing numeric index, e.g. ("item[3]", "[4]") gives "item[4]".
	 */
	public static String replaceIndexSuffix(final String name, final String replaceWith) {
		return INDEX_SUFFIX_PATTERN.matcher(name).replaceAll(replaceWith);
	}

	/**
	 * True for every byte value that has to be percent-encoded; false for
	 * alphanumerics and the marks "-_.!~*'()".
	 */
	private static final boolean[] UNRESERVED_CHARS = new boolean[256];

	static {
		// Every byte starts as needing encoding; the toggles below clear letters, digits and the
		// listed marks.
		Arrays.fill(UNRESERVED_CHARS, true);
		for (int i = 'A'; i <= 'Z'; i++) {
			UNRESERVED_CHARS[i] = !UNRESERVED_CHARS[i]; // upper case, not needed encoded
			// Lower-case letters sit 32 above upper-case in ASCII, so clearing 'A' (65) also
			// clears 'a' (97).
			UNRESERVED_CHARS[i + 32] = UNRESERVED_CHARS[i]; // Lower case
		}
		for (int i = '0'; i <= '9'; i++) {
			UNRESERVED_CHARS[i] = !UNRESERVED_CHARS[i]; // not needed encoded
		}
		UNRESERVED_CHARS['-'] = !UNRESERVED_CHARS['-'];
		UNRESERVED_CHARS['_'] = !UNRESERVED_CHARS['_'];
		UNRESERVED_CHARS['.'] = !UNRESERVED_CHARS['.'];
		UNRESERVED_CHARS['!'] = !UNRESERVED_CHARS['!'];
		UNRESERVED_CHARS['~'] = !UNRESERVED_CHARS['~'];
		UNRESERVED_CHARS['*'] = !UNRESERVED_CHARS['*'];
		UNRESERVED_CHARS['\''] = !UNRESERVED_CHARS['\''];
		UNRESERVED_CHARS['('] = !UNRESERVED_CHARS['('];
		UNRESERVED_CHARS[')'] = !UNRESERVED_CHARS[')'];
	}

	/**
	 * Encodes as x-www-form-urlencoded: a space becomes '+', every byte that
	 * needs encoding becomes '%HH', all others are kept.
	 */
	private static final String urlEncode(CharSequence uri) {
		byte[] bytes = StringUtils.toBytes(uri);
		// Each byte becomes at most three characters, so three times the byte count always fits.
		char[] buffer = new char[bytes.length * 3];
		int buffPtr = 0;

		for (byte b : bytes) {
			// Masks the signed byte to 0..255 so bytes above 127 still index the table.
			int ch = b & 0xFF;
			if (ch==' ') {
				buffer[buffPtr++]='+';
				continue;
			}

			if (UNRESERVED_CHARS[ch]) {
				buffer[buffPtr++] = '%';
				// High nibble, then low nibble, e.g. byte 0x2F uses HEX_DIGITS[2] and then
				// HEX_DIGITS[15].
				buffer[buffPtr++] = HexConstants.HEX_DIGITS[(ch & 0xF0) >> 4];
				buffer[buffPtr++] = HexConstants.HEX_DIGITS[ch & 0x0F];
			} else {
				buffer[buffPtr++] = (char) ch;
			}
		}
		return new String(buffer, 0, buffPtr);
	}

    @Override
    public boolean equals(Object obj) {
        // Two objects are equal when their rebuilt strings match, so encoding flags and parameter
        // order both count.
        return ((obj instanceof ParameterizedUri) && this.toString().equals(((ParameterizedUri)obj).toString()));
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

	@Override
    public Object clone() throws CloneNotSupportedException {
		// Returns a copy made by the copy constructor instead of calling super.clone.
		return this.copy();
	}
}
