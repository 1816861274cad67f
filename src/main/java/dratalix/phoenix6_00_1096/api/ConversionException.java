package dratalix.phoenix6_00_1096.api;

/**
 * The driver-wide error, carrying an SQL state and a vendor error code. Unchecked, so it passes
 * through the engine and the REST layer without throws clauses.
 */
public class ConversionException extends RuntimeException {

	private final String sqlState;
	private final int errorCode;

	public ConversionException(Throwable cause, String message, String sqlState, int errorCode) {
		super(message, cause);
		this.sqlState = sqlState;
		this.errorCode = errorCode;
	}

	public String getSQLState() {
		return sqlState;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
