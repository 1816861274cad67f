package dratalix.phoenix6_00_1096.api.type;

/**
 * Character classes for writing text.
 */
public final class CharClassifier {

	private CharClassifier() {
	}

	/**
	 * @return whether the character can be written as it is: an assigned character that is no
	 *         control, format, line or paragraph separator or surrogate
	 */
	public static boolean isPrintable(char c) {
		switch (Character.getType(c)) {
		case Character.UNASSIGNED:
		case Character.CONTROL:
		case Character.FORMAT:
		case Character.SURROGATE:
		case Character.LINE_SEPARATOR:
		case Character.PARAGRAPH_SEPARATOR:
			return false;
		default:
			return true;
		}
	}
}
