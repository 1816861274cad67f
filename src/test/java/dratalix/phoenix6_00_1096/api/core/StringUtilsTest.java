package dratalix.phoenix6_00_1096.api.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Stack;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

class StringUtilsTest {

    private static JsonNode json(String text) throws Exception {
        return StringUtils.MAPPER.readTree(text);
    }

    @Test
    void jsonPathsTakeSlashesDotsAndArrayIndexes() throws Exception {
        JsonNode job = json("{\"status\":{\"errorResult\":{\"reason\":\"notFound\"}},\"rows\":[{\"f\":[{\"v\":\"7\"}]}],\"n\":null}");
        assertEquals("notFound", StringUtils.findText(job, "status/errorResult/reason"));
        assertEquals("notFound", StringUtils.getText(job, "status.errorResult.reason"));
        assertEquals("7", StringUtils.getText(job, "/rows/0/f/0/v"));
        // missing paths and JSON nulls give null, or the default
        assertNull(StringUtils.getText(job, "status/missing/reason"));
        assertNull(StringUtils.getText(job, "n"));
        assertEquals("-", StringUtils.textOf(StringUtils.findPath(job, "x"), "-"));
        // one shared mapper under every name
        assertSame(StringUtils.MAPPER, StringUtils.objectMapper);
        assertSame(StringUtils.MAPPER, StringUtils.OBJECT_MAPPER);
    }

    @Test
    void relativePathsResolveAgainstTheRowStack() throws Exception {
        JsonNode root = json("{\"id\":\"r\",\"items\":[{\"id\":\"i\"}]}");
        Stack<JsonNode> stack = new Stack<JsonNode>();
        stack.push(root);
        stack.push(root.get("items").get(0));
        assertEquals("i", StringUtils.resolvePath(stack, "id").asText());
        assertEquals("r", StringUtils.resolvePath(stack, "../id").asText());
        assertEquals("r", StringUtils.resolvePath(stack, "/id").asText());
    }

    @Test
    void countFieldIsExtractedFromJsonOrXmlText() {
        assertEquals("42", StringUtils.extract("{\"a\":1, \"total\" : 42}", "total"));
        assertEquals("17", StringUtils.extract("<r><total> 17 </total></r>", "total"));
        assertNull(StringUtils.extract("{\"a\":1}", "total"));
    }

    @Test
    void splitAndTokens() {
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.split("a,,b", ','));
        // endpoint specs: at most 3 parts, runs of blanks count as one, the last keeps the rest
        assertArrayEquals(new String[] {"GET", "/x", "alias more"}, StringUtils.split("GET  /x alias more", 0, ' ', 3, true));
        assertEquals(2, StringUtils.tokenIndex("IDENTITY,GET,POST", "POST", ','));
        assertEquals(-1, StringUtils.indexOf("a,b", "c", ','));
        assertNull(StringUtils.tokenAt("6.0", 2, '.'));
        assertEquals("C:/dir", StringUtils.trimChars("/C:/dir/", "/\\"));
    }

    @Test
    void digestsAndBasicAuth() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5Hex(new StringBuilder("abc")));
        assertEquals("Basic dXNlcjpwYXNz", StringUtils.encodeBasicAuth("user:pass"));
    }
}
