package dratalix.util6_00_000303;

/**
 * Utility failure with a numeric reason, which becomes the error code of the SQL error.
 */
public class UtilException extends Exception {

    private final int reason;

    public UtilException(String message, int reason) {
        super(message);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
