package dratalix.phoenix6_00_1096.api.core;

/**
 * Valid results from a pager state machine.
 */
public enum FetchStatus {

    OK,
    ZERO_ROWS,
    RESET,
    REAUTHENTICATE,
    RETRY_AFTER,
    RETRY_ONCE,
    RETRY_GOOGLE,
    RETRY_AWS,
    RETRY_FIXED,
    FAIL,
    PENDING,
    FETCHING,
    CACHED,
    NOT_READY,
    NO_MORE;

    /**
     * Matching is case-sensitive against the constant name. A null or unknown name returns null
     * instead of throwing.
     */
    public static FetchStatus fromName(String name) {
        if (name == null) return null;

        for (FetchStatus status : FetchStatus.values()) {
            if (name.equals(status.toString())) return status;
            if (status == FAIL) break; // only values up to FAIL are recognized
        }
        return null;
    }

}
