/*
 * Immutable name/value pair with an optional enabled flag, read through package-private accessors.
 */
package dratalix.phoenix6_00_1096.api.auth;

public class AuthParam {

	private final String name;
	private final String value;
	private final Boolean enabled;

	public AuthParam(String name, String value) {
		this.name = name;
		this.value = value;
		// Left null so callers can tell that no enabled flag was given.
		this.enabled = null;
	}

	public AuthParam(String name, String value, boolean enabled) {
		this.name = name;
		this.value = value;
		this.enabled = enabled;
	}

	String name() {
		return name;
	}

	String value() {
		return value;
	}

	Boolean getEnabled() {
		return enabled;
	}
}
