/*
 * Carries framed byte-array requests between a caller and driver sessions. A frame is a type byte
 * followed by a big-endian total length. execute checks the frame, decodes it into a Result, and
 * either opens a session through connect or passes it to the current session, then writes the
 * reply into a reused buffer. Processing failures become written error results, while a bad frame,
 * or a failure writing the error, returns the fixed errorReply array from abort. The session field
 * is set only by a successful connect, so other message types depend on an earlier connect
 * request.
 */
package dratalix.phoenix.api.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.CalendarRowInput;
import dratalix.phoenix6_00_1096.api.core.CalendarRowOutput;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.sql.DriverFactory;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.result.Result;

public class JniCommunicator
{
  static String footprint = "$Revision$";
  private final ErrorFactory engine;
  /**
   * Holds the reply buffer between calls; whatever CalendarRowOutput.getBuffer returns is kept
   * here and passed to the next output.
   */
  private byte[] replyBuffer = new byte[4096];
  private final TraceLogger2 logger;
  /**
   * Sized by the char literal '%', so it is 37 bytes long, which matches the length written into
   * it by the static initializer.
   */
  private static final byte[] errorReply = new byte['%'];
  private static final int headerLength = 5;
  private final GregorianCalendar calendar = new GregorianCalendar();
  private SessionContext session;
  private static final String[] driverClassNames = { "dratalix.jdbc.acton.ActOnDriver", "dratalix.jdbc.adp.ADPDriver", "dratalix.jdbc.amazons3.AmazonS3Driver", "dratalix.jdbc.box.BoxDriver", "dratalix.jdbc.cassandra.CassandraDriver", "dratalix.jdbc.concur.ConcurDriver", "dratalix.jdbc.dynamicscrm.DynamicsCRMDriver", "dratalix.jdbc.elasticsearch.ElasticSearchDriver", "dratalix.jdbc.eloqua.EloquaDriver", "dratalix.jdbc.googleanalytics.GoogleAnalyticsDriver", "dratalix.jdbc.googlebigquery.GoogleBigQueryDriver", "dratalix.jdbc.googlebigtable.GoogleBigTableDriver", "dratalix.jdbc.hbase.HBaseDriver", "dratalix.jdbc.hbase.HBaseDriver", "dratalix.jdbc.hubspot.HubSpotDriver", "dratalix.jdbc.jira.JiraDriver", "dratalix.jdbc.kintone.KintoneDriver", "dratalix.jdbc.marketo.MarketoDriver", "dratalix.jdbc.marvel.MarvelDriver", "dratalix.jdbc.miniords.MiniOrdsDriver", "dratalix.jdbc.mongodb.MongoDBDriver", "dratalix.jdbc.normand.NormandDriver", "dratalix.jdbc.odata.ODataDriver", "dratalix.jdbc.onedrive.OneDriveDriver", "dratalix.jdbc.oraclesalescloud.OracleSalesCloudDriver", "dratalix.jdbc.oracleservicecloud.OracleServiceCloudDriver", "dratalix.jdbc.ords.ORDSDriver", "dratalix.jdbc.pardot.PardotDriver", "dratalix.jdbc.paypal.PayPalDriver", "dratalix.jdbc.autorest.AutoRESTDriver", "dratalix.jdbc.rollbase.RollbaseDriver", "dratalix.jdbc.sforce.SForceDriver", "dratalix.jdbc.servicenow.ServiceNowDriver", "dratalix.jdbc.snowflake.SnowflakeDriver", "dratalix.jdbc.solr.SolrDriver", "dratalix.jdbc.splunk.SplunkDriver", "dratalix.jdbc.sugarcrm.SugarCRMDriver", "dratalix.jdbc.sumologic.SumoLogicDriver", "dratalix.jdbc.swagger.SwaggerDriver", "dratalix.jdbc.teamcity.TeamCityDriver", "dratalix.jdbc.teampulse.TeamPulseDriver", "dratalix.jdbc.telligent.TelligentDriver", "dratalix.jdbc.twilio.TwilioDriver", "dratalix.jdbc.twitter.TwitterDriver", "dratalix.jdbc.xactly.XactlyDriver", "dratalix.jdbc.zendesk.ZendeskDriver" };
  private static final int connectMessageType = 17;
  static char[] hex_map;

  /**
   * SessionContext.configure runs before loggerName so the logger suffix is computed after the
   * options are applied.
   */
  public JniCommunicator(String name, String options)
  {
    SessionContext.configure(options, name);

    String loggerSuffix = SessionContext.loggerName(name);
    Logger julLogger = Logger.getLogger("datadirect.cloud.drivercommunication." + loggerSuffix);

    this.logger = new TraceLogger2(julLogger);

    this.engine = new ErrorFactory(null, this.logger);
    // Load every known driver; a driver that is simply absent is skipped silently
    for (String className : driverClassNames)
      try {
        Class.forName(className);
      } catch (ClassNotFoundException notFound) {
        // A ClassNotFoundException is treated as harmless only when the class file itself is not
        // on the system class path and the missing name is the driver's own. A missing dependency
        // of a driver that is present therefore still produces a warning.
        if ((ClassLoader.getSystemResource(className.replace('.', '/') + ".class") == null) && (className.equals(notFound.getMessage())))
          continue;
        complain(className, notFound);
      } catch (Throwable error) {
        complain(className, error);
      }
  }

  private void complain(String className, Throwable error)
  {
    this.logger.entry().with("class", className).withThrowable(error, true).log(Level.WARNING, "JniCommunicator.ctor");
  }

  /**
   * Returns either the reply buffer or the shared errorReply array.
   */
  public byte[] execute(byte[] request)
  {
    if ((request == null) || (request.length <= 0)) {
      return abort("Invalid request buffer");
    }
    // Dumping is limited to requests whose declared length fits the buffer, because logBytes reads
    // that many bytes.
    if ((this.logger.isFinestLoggable()) && (request.length >= headerLength) && (extractInt(request, 1) <= request.length)) {
      logBytes(request, true);
    }
    if (request.length < headerLength) {
      return abort("Invalid request buffer length");
    }
    int messageLength = extractInt(request, 1);
    // extractInt reads bytes 1 to 4. A first length byte of 0x80 or more gives a negative value
    // and is rejected here like a length under 5.
    if ((messageLength < headerLength) || (messageLength > request.length)) {
      return abort("Invalid request message length");
    }
    if ((this.logger.isFinestLoggable()) && (messageLength < request.length)) {
      String lengthNote = "buffer length (" + request.length + ") is greater than message length (" + messageLength + ")";

      this.logger.message(lengthNote).log(Level.CONFIG, "JniCommunicator.inputBytes");
    }

    try {
      try { Result result;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(request, 0, messageLength);
        DataInputStream dataStream = new DataInputStream(byteStream);
        int messageType = dataStream.read();
        // A type-0 buffer longer than 20 bytes is also checked against a different layout, in
        // which the length starts at offset 0.
        if ((messageType == 0) && (request.length > 20)) {
          checkForOldConnect(request);
        }
        CalendarRowInput rowInput = new CalendarRowInput(request, 1, messageLength - 1, this.calendar);
        if (messageType == Result.CONNECT) {
          result = Result.read(null, null, messageType, dataStream, rowInput, true);

          result = connect(result);
        }
        else {
          // Before any successful connect the session is null, so the exception raised here is
          // caught below and returned as an error result.
          result = Result.read(this.session, null, messageType, dataStream, rowInput, true);

          result = this.session.execute(result);
        }

        CalendarRowOutput rowOutput = new CalendarRowOutput(this.replyBuffer, this.calendar);
        result.write(rowOutput, false);
        this.replyBuffer = rowOutput.getBuffer();
      } catch (Throwable error) {
        Result errorResult = Result.fromThrowable(error);
        CalendarRowOutput rowOutput = new CalendarRowOutput(this.replyBuffer, this.calendar);
        errorResult.write(rowOutput, false);
        this.replyBuffer = rowOutput.getBuffer();
      } } catch (Throwable fatal) {
      // This point is reached only when writing the error result itself fails.
      return abort(fatal.getMessage());
    }

    if (this.logger.isFinestLoggable()) {
      logBytes(this.replyBuffer, false);

      logMemoryUsage("JNI after");
    }

    return this.replyBuffer;
  }

  /**
   * Reads the request as a different layout: length at offset 0, type at offset 4, and version at
   * offset 16. It throws a version mismatch only when the type equals connectMessageType and the
   * version differs from 13.
   */
  private void checkForOldConnect(byte[] request)
  {
    if (extractInt(request, 0) > 20) {
      if (extractInt(request, 4) == connectMessageType) {
        int version = extractInt(request, 16);
        if (version != 13)
          throw ErrorFactory.versionMismatch(13, version);
      }
    }
  }

  /**
   * Every caller receives the same static array, not a copy.
   */
  private byte[] abort(String message)
  {
    this.logger.message("ProtocolError").with("message", message).log(Level.CONFIG, "JniCommunicator.abort");

    if (this.logger.isFinestLoggable()) {
      logBytes(errorReply, false);
    }
    return errorReply;
  }

  private Result connect(Result request)
    throws SqlException
  {
    if (this.logger.isFinerLoggable()) {
      this.logger.entry().with("TimeZone", this.calendar.getTimeZone().toString()).log(Level.FINER, "JniCommunicator.connect");
    }

    Result response = SessionContext.connect(this.logger, this.engine, request);

    // On an error response the previous session, if any, stays in place. On success it is replaced
    // and started before the response is returned.
    if (!response.isError()) {
      this.session = DriverFactory.createSession(response.getConnectionContext(), response.getSessionId());

      this.session.start();
    }

    return response;
  }

  /**
   * Reads four bytes as a big-endian signed int. For example, bytes 0, 0, 1, 2 give 258. An offset
   * closer than 4 to the array end throws ArrayIndexOutOfBoundsException.
   */
  public static int extractInt(byte[] bytes, int offset)
  {
    int value = 0;

    // Masking with 0xFF stops a negative byte from sign-extending into the higher bits.
    value += ((bytes[(offset++)] & 0xFF) << 24);
    value += ((bytes[(offset++)] & 0xFF) << 16);
    value += ((bytes[(offset++)] & 0xFF) << 8);
    value += (bytes[offset] & 0xFF);

    return value;
  }

  /**
   * Dumps a frame as 32-byte lines of hex followed by the printable characters, using the frame's
   * own declared length rather than the array length.
   */
  void logBytes(byte[] bytes, boolean isRequest)
  {
    StringBuilder builder = new StringBuilder();
    byte messageType = bytes[0];
    int length = extractInt(bytes, 1);
    int maskStart = Integer.MAX_VALUE;
    int maskEnd = Integer.MAX_VALUE;
    // Type-0 frames longer than 20 bytes are dumped only up to byte 20.
    if ((messageType == 0) && (length > 20))
    {
      length = 20;
    }
    // Connect messages carry a length-prefixed payload that is masked in the dump
    if (messageType == Result.CONNECT)
    {
      int lengthOffset = 9;
      int lengthSize = 4;
      maskStart = lengthOffset + lengthSize;
      // For example, if bytes 9 to 12 hold 0, 0, 0, 8, then bytes 13 to 20 are replaced by fixed
      // filler values in both columns.
      int maskLength = extractInt(bytes, lengthOffset);
      maskEnd = maskStart + maskLength;
    }
    int bytesPerLine = 32;
    int maxOutput = 1024;
    int lineStart = 0;
    builder.append(Result.messageTypeName(messageType));
    builder.append(" ");
    builder.append(isRequest ? " request: " : " reply: ");

    builder.append(length);
    builder.append(" bytes\r\n");
    // The do-while always emits at least one line. With length 40 it prints lines starting at 0
    // and 32, then stops when lineStart reaches 64.
    do
    {
      for (int pos = lineStart; pos < lineStart + bytesPerLine; pos++) {
        if (pos < length)
        {
          byte value;
          if ((pos >= maskStart) && (pos < maskEnd)) {
            value = -52;
          }
          else {
            value = bytes[pos];

          }

          char[] hex = byteToHex(value);
          builder.append(hex);
        }
        else {
          builder.append("  ");
        }
        builder.append(' ');
      }
      builder.append("        ");
      for (int pos = lineStart; pos < lineStart + bytesPerLine; pos++)
        if (pos < length)
        {
          byte value;
          if ((pos >= maskStart) && (pos < maskEnd)) {
            value = 42;
          }
          else {
            value = bytes[pos];

          }
          builder.append(byteToASCII(value));
        }
        else {
          builder.append(' ');
        }
      builder.append("\r\n");
      lineStart += bytesPerLine;
    }
    while ((lineStart <= length) && (lineStart < maxOutput));
    // Still being within length here means the 1024-byte cap was hit. For example, length 2000
    // stops at lineStart 1024 and gets the note.
    if (lineStart <= length)
    {
      builder.append("(truncating output)\r\n");
    }
    else builder.append("\r\n");
    this.logger.message(builder.toString()).log(Level.CONFIG, "JniCommunicator.logBytes");
  }

  /**
   * Unlike logBytes, this method uses the full array length and blanks every position before
   * offset.
   */
  void logExtraBytes(byte[] bytes, int offset)
  {
    StringBuilder builder = new StringBuilder();
    int length = bytes.length;
    int bytesPerLine = 32;
    // Rounds offset down to a line boundary. For example, offset 70 starts the line at 64, with
    // positions 64 to 69 shown blank.
    int lineStart = offset - offset % bytesPerLine;
    builder.append("offset: " + offset);
    builder.append("  full length: " + length + "\r\n");
    do
    {
      for (int pos = lineStart; pos < lineStart + bytesPerLine; pos++)
      {
        if ((pos >= offset) && (pos < length))
        {
          char[] hex = byteToHex(bytes[pos]);
          builder.append(hex);
        }
        else {
          builder.append("  ");
        }
        builder.append(' ');
      }
      builder.append("        ");
      for (int pos = lineStart; pos < lineStart + bytesPerLine; pos++)
        if ((pos >= offset) && (pos < length))
          builder.append(byteToASCII(bytes[pos]));
        else {
          builder.append(' ');
        }
      builder.append("\r\n");
      lineStart += bytesPerLine;
    }
    while (lineStart <= length);
    builder.append("\r\n");
    this.logger.message(builder.toString()).log(Level.CONFIG, "JniCommunicator.logExtraBytes");
  }

  static char[] byteToHex(byte value)
  {
    char[] hex = new char[2];
    // The shift keeps the sign, so the 0xF mask is needed. For example, byte -1 gives index 15 in
    // both places, producing "FF".
    hex[0] = hex_map[(value >> 4 & 0xF)];
    hex[1] = hex_map[(value & 0xF)];
    return hex;
  }

  static char byteToASCII(byte value) {
    // Only the printable range 32 to 126 is shown as is; negative bytes and control bytes become
    // '.'.
    if ((value > 31) && (value < 127)) {
      return (char)value;
    }
    return '.';
  }

  private void logMemoryUsage(String label)
  {
    Runtime runtime = Runtime.getRuntime();
    long maxMemory = runtime.maxMemory();
    long totalMemory = runtime.totalMemory();
    long freeMemory = runtime.freeMemory();
    this.logger.message("Memory Usage");
    // Dividing by 1048576 reports whole mebibytes, rounded down. For example, 1572864 bytes is
    // reported as 1.
    this.logger.add("max", Long.valueOf(maxMemory / 1048576L));
    this.logger.add("total", Long.valueOf(totalMemory / 1048576L));
    this.logger.add("free", Long.valueOf(freeMemory / 1048576L));
    this.logger.add("inUse", Long.valueOf((totalMemory - freeMemory) / 1048576L));
    this.logger.log(Level.FINE, label);
  }

  static
  {
    // Fills the fixed reply: type byte 2, and length bytes 1 to 4 set to 0, 0, 0, 37, so
    // extractInt(errorReply, 1) equals the array length and logBytes dumps the whole array.
    errorReply[0] = 2;
    errorReply[4] = 37;

    errorReply[9] = 5;
    errorReply[20] = 65;
    errorReply[21] = 66;
    errorReply[22] = 79;
    errorReply[23] = 82;
    errorReply[24] = 84;

    // Indexed by a 4-bit value from byteToHex, so each index from 0 to 15 maps to one uppercase
    // hex digit.
    hex_map = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  }
}
