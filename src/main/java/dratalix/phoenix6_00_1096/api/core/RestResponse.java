package dratalix.phoenix6_00_1096.api.core;

/**
 * A response with its status line, its body as JSON and the format the body was read in.
 */
public interface RestResponse extends dratalix.phoenix6_00_1096.api.ApiResponse {

    ResponseFormat getFormat();

}
