package dratalix.phoenix6_00_1096.api.type;

/**
 * Conversions to the character type.
 */
public final class CharTypes {

	private CharTypes() {
	}

	/**
	 * @return the first character of the text, or null for an empty text
	 */
	public static Character parseChar(String text) {
		return text.isEmpty() ? null : Character.valueOf(text.charAt(0));
	}
}
