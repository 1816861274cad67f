package dratalix.util6_00_000303;

/**
 * Text that is not valid Base64.
 */
public class DecodeException extends Exception {

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
