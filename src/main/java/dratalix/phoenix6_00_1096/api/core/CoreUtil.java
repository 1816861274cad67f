package dratalix.phoenix6_00_1096.api.core;

import java.nio.charset.Charset;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The helpers of the core package under their short names; StringUtils does the work.
 */
final class CoreUtil {

    static final Charset CHARSET = StringUtils.CHARSET;

    private CoreUtil() {
    }

    static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    static JsonNode findPath(JsonNode node, String path) {
        return StringUtils.findPath(node, path);
    }
}
