/*
 * Pairs an optional URI with a JSON node. toString joins them with a U+FFFF separator and uses an
 * empty string for a null URI.
 */
package dratalix.phoenix6_00_1096.api.props;

import com.fasterxml.jackson.databind.JsonNode;

class JsonEntry {

    String uri;
    JsonNode node;

    JsonEntry(String u, JsonNode n) {
        uri  = u;
        node = n;
    }

    @Override
    public String toString() {
        return (uri == null ? "" : uri) + '\uffff' + node.toString();
    }
}
