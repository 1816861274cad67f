package dratalix.phoenix.api.core;

import java.io.PrintStream;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import dratalix.phoenix6_00_1096.api.core.StringUtils;

/**
 * Writes JSON for people and for programs that read the driver's output.
 */
public class JsonWriter
{
  static String footprint = "$Revision$";

  /**
   * Writes the node and a line break. A negative indent writes it indented over several lines
   * (for a console); otherwise it is written on one line.
   */
  public static void write(PrintStream out, JsonNode node, int indent)
  {
    try
    {
      out.println(indent < 0 ? StringUtils.MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(node)
          : StringUtils.MAPPER.writeValueAsString(node));
    }
    catch (JsonProcessingException e)
    {
      // a tree of JSON nodes always serializes
      throw new IllegalStateException(e);
    }
  }

  /**
   * Formats milliseconds as seconds with three decimals, for example 1234 as "1.234".
   */
  public static String formatDuration(long millis)
  {
    return String.format("%d.%03d", millis / 1000, millis % 1000);
  }
}
