package dratalix.util6_00_000303;

/**
 * Failure to find or read a class-relative resource.
 */
public class ResourceException extends Exception {

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
