package dratalix.phoenix6_00_1096.api;

/**
 * Internal assertions.
 */
public class Assert {

	/**
	 * @throws AssertionError if the condition is false
	 */
	public static void check(boolean condition) {
		if (!condition)
			throw new AssertionError();
	}
}
