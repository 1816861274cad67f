/*
 * Pairs an HTTP status line with the response body as a Jackson JSON tree.
 */
package dratalix.phoenix6_00_1096.api;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.StatusLine;

public interface ApiResponse extends StatusLine {

	JsonNode getJson();

}
