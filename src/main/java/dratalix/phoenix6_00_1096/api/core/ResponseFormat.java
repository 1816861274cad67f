package dratalix.phoenix6_00_1096.api.core;

/**
 * Format of a response body. AUTO takes it from the response's Content-Type; the STREAM formats
 * leave the body to be read as a stream by the caller.
 */
public enum ResponseFormat {
    AUTO,
    JSON,
    XML,
    CSV,
    TEXT,
    EMPTY,
    MAP,
    YAML,
    ERROR,
    STREAM_JSON,
    STREAM_CSV,
}
