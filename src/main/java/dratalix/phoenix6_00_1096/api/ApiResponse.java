package dratalix.phoenix6_00_1096.api;

import dratalix.externals.com.fasterxml.jackson_2_9_9.databind.JsonNode;
import dratalix.externals.org.apache.http_4_4_11.StatusLine;

/**
 * A response exposing its status line plus its body as JSON.
 */
public interface ApiResponse extends StatusLine {

	JsonNode getJson();

}
