package dratalix.util6_00_000303;

import java.io.IOException;

/**
 * Failure reading the content of a response.
 */
public class ContentReadException extends IOException {

    public ContentReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
