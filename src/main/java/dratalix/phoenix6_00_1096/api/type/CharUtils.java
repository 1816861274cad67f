package dratalix.phoenix6_00_1096.api.type;

/**
 * Helpers for character data.
 */
public final class CharUtils {

	private CharUtils() {
	}

	/**
	 * @return the characters of the text in a new array
	 */
	public static char[] toCharValue(CharSequence text) {
		return text.toString().toCharArray();
	}
}
