package dratalix.phoenix.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

class JsonWriterTest {

    private static String write(ObjectNode node, int indent) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JsonWriter.write(new PrintStream(bytes, true), node, indent);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void socketGetsOneLineConsoleGetsIndentedText() {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.putObject("INT64").put("DATA_TYPE", -5);
        assertEquals("{\"INT64\":{\"DATA_TYPE\":-5}}" + System.lineSeparator(), write(node, 0));
        String pretty = write(node, -1);
        assertTrue(pretty.contains("\"DATA_TYPE\" : -5"));
        assertTrue(pretty.trim().split("\\R").length > 1);
    }

    @Test
    void durationIsSecondsWithMillis() {
        assertEquals("0.045", JsonWriter.formatDuration(45));
        assertEquals("61.200", JsonWriter.formatDuration(61200));
    }
}
