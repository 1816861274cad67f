package dratalix.phoenix6_00_1096.api.schematool;

/**
 * Text helpers for names read from metadata files.
 */
public final class TextUtils {
	static String footprint = "$Revision$";

	private TextUtils() {
	}

	/**
	 * Removes leading and trailing white space; null stays null.
	 */
	public static String normalize(String text) {
		return text == null ? null : text.trim();
	}
}
