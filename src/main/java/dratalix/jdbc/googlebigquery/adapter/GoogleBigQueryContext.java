/*
 * Streams a JSON query response one character at a time and copies the job id, total rows, page
 * token, completion flag, DML affected-row count and schema into a GoogleBigQueryResponse. It
 * stops at the opening bracket of the rows array, so the caller can keep reading rows from the
 * same reader. skipToBracket drives the scan and keeps the path of the current key in a
 * StringBuilder. Each read helper consumes the value that follows a matched key. Every character
 * passes through read(), which advances the shared line, column and offset counters that are
 * returned to the caller.
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.io.BufferedReader;
import java.io.IOException;

public class GoogleBigQueryContext 
{
    /**
     * Key paths in the form the scan builds them: each '{' opens an object level and is followed
     * by the key name, so "{jobReference{jobId" matches jobId inside the top-level jobReference
     * object.
     */
    private static final String TOTAL_ROWS     = "{totalRows";
    private static final String JOB_REFERENCE  = "{jobReference{jobId";
    private static final String ROWS           = "{rows";
    private static final String JOB_COMPLETE   = "{jobComplete";
    private static final String NUM_DML_AFFECTED_ROWS  = "{numDmlAffectedRows";
    private static final String PAGE_TOKEN     = "{pageToken";
    private static final String SCHEMA         = "{schema{fields";
    
    /**
     * Reset on each skipToBracket call and advanced by read(); returned as the first three entries
     * of the result array.
     */
    private int[] position;       // line, column, offset
    /**
     * Last character returned by read(). The DML path returns it because readPositiveValue has
     * already consumed the character after the number.
     */
    private int current;
    private BufferedReader br;

    // Scans the JSON response, picking up the header fields, until the start of the rows array.
    // Returns line, column, offset and the last character read, or null when the job is not complete.
    int[] skipToBracket(GoogleBigQueryResponse response, BufferedReader br, boolean enableDML) throws IOException 
    {
        position = new int[3]; // line, column, offset
        this.br = br;
        // Key path at the current position: a '{' for each object, a '[' for each array, then the
        // key being read, e.g. "{schema{fields" while inside schema.fields.
        StringBuilder builder = new StringBuilder();
        boolean foundJobId = false;
        boolean foundComplete = false;
        boolean foundComplete_value = false;
        StringBuilder schema = null;
        // Depth of currently open arrays. Schema capture ends at a '}' seen when this is back to
        // zero.
        int lateral = 0;
        // With paging mode 1, a reader response still picks up the job id, total rows and
        // completion flag.
        boolean wantsTotalRows = response.getPagingMode() == 1;
        boolean inString = false;
        // True while the scan is in key position (after '{', ',' or '['). False after ':' until
        // the next separator, so value strings never enter the key path.
        boolean inValue = true;
        while (true)
        {
            int c = read();
            // While capturing, copies each character into the schema text but drops whitespace
            // outside strings. The character after a backslash is added in the backslash case.
            if (schema != null && c != -1 && (inString || (c != ' ' && c != '\t' && c != '\n' && c != '\r'))){
                schema.append((char) c);
            }
            switch (c)
            {
                case -1:
                    return new int[]{position[0], position[1], position[2], -1};
                case '{':
                    if (inString)
                    {
                        if (inValue)
                            builder.append((char) c);
                        continue;
                    }
                    inValue = true;
                    builder.append('{');
                    continue;
                case '}':
                    if (inString)
                    {
                        if (inValue)
                            builder.append((char) c);
                        continue;
                    }
                    inValue = true;
                    // Closing an object drops its '{' and any key text after it.
                    builder.setLength(lastIndexOf(builder, '{'));
                    // lateral at zero means this '}' closes the object that held the fields array.
                    // The text is cut back to its last ']', so the trailing '}' goes and only the
                    // array is stored.
                    if (schema != null && lateral == 0)
                    {
                        int i = schema.length() - 1;
                        while (schema.charAt(i) != ']'){
                            i--;
                        }
                        schema.setLength(i+1);
                        response.setSchema(schema.toString());
                        schema = null;
                    }
                    continue;
                case '"':
                    if (inString)
                    {
                        if (inValue)
                        {
                            // Reached at the closing quote of a key; the matching read helper then
                            // consumes the value after the key.
                            if ((wantsTotalRows || !response.isReader()) && equals(builder, JOB_REFERENCE))
                            {
                                String string = readStringValue();
                                response.setJobId(string);
                                foundJobId = true;
                            }
                            else if ((wantsTotalRows || !response.isReader()) && equals(builder, TOTAL_ROWS))
                            {
                                long totalRows = readPositiveValue();
                                response.setTotalRows(totalRows);
                            }
                            else if (equals(builder, PAGE_TOKEN))
                            {
                                String pageToken = readStringValue();
                                response.setPageToken(pageToken);
                            }
                            else if ((wantsTotalRows || !response.isReader()) && equals(builder, JOB_COMPLETE))
                            {
                                boolean jobComplete = readLogicalValue();
                                foundComplete_value = jobComplete;
                                foundComplete = true;
                            }
                            else if (equals(builder, ROWS))
                            {
                                // For the rows key, skip ahead to the array's '[' and return that
                                // position, leaving the reader at the first row.
                                int c1 = read();
                                while (c1 != '[' && c1 != -1)
                                    c1 = read();
                                return new int[]{position[0], position[1], position[2], c1};
                            }
                            // Once the job id and a false jobComplete have both been seen, null
                            // signals an unfinished job.
                            if (foundJobId && foundComplete && !foundComplete_value) return null;
                            // Returning here ends the scan at the affected-row count, so keys
                            // after it are not read.
                            if (enableDML && !response.isReader() && equals(builder, NUM_DML_AFFECTED_ROWS))
                            {
                            	long affectedRows = readPositiveValue();
                            	response.setAffectedRows(affectedRows);
                            	 return new int[]{position[0], position[1], position[2], current};
                            }
                        }
                        inValue = true;
                    }
                    inString = !inString;
                    continue;
                case '[':
                    if (inString)
                    {
                        if (inValue)
                            builder.append((char) c);
                        continue;
                    }
                    lateral++;
                    inValue = true;
                    // Capture starts when the fields array under schema opens. The '[' is added by
                    // hand because schema was still null when this character passed the copy step.
                    if (!enableDML && !response.isReader() && equals(builder, SCHEMA))
                    {//save the begin of schema
                        schema = new StringBuilder().append('[');
                    }
                    builder.append('[');
                    continue;
                case ']':
                    if (inString)
                    {
                        if (inValue)
                            builder.append((char) c);
                        continue;
                    }
                    lateral--;
                    // Drops the '[' that was pushed when the array opened.
                    builder.setLength(builder.length() - 1);
                    inValue = true;
                    continue;
                case ':':
                    if (inString)
                    {
                        // Inside a key string, separators count as plain key characters.
                        if (inValue && lastChar(builder) != '[')
                            builder.append((char) c);
                        continue;
                    }
                    inValue = false;
                    continue;
                case ',':
                    if (inString)
                    {
                        if (inValue && lastChar(builder) != '[')
                            builder.append((char) c);
                        continue;
                    }
                    // A comma between object members drops the finished key and keeps the path up
                    // to its '{'. Between array elements the path stays unchanged.
                    if (lastChar(builder) != '[')
                    {
                        int lastStartBracket = lastIndexOf(builder, '{');
                        builder.setLength(lastStartBracket + 1);
                    }
                    inValue = true;
                    continue;
                case '\\':
                    // The escaped character is read right here, so an escaped quote never toggles
                    // inString.
                    if (inValue && lastChar(builder) != '[')
                    {
                        builder.append('\\');
                    }
                    int nextChar = read();
                    if (nextChar != -1)
                    {
                        if (inValue && lastChar(builder) != '[')
                        {
                            builder.append((char) nextChar);
                        }
                        if (schema != null) 
                           schema.append((char) nextChar);
                    }
                    continue;
                default:
                    if (inString && inValue && lastChar(builder) != '[')
                        builder.append((char) c);
                    continue;
            }
        }
    }

    /**
     * Exact match: lengths must be equal, then characters are compared from the end backward.
     */
    private boolean equals(StringBuilder builder, String s) 
 {
        int len = s.length();
        if (builder.length() != len) return false;

        for (int i = len - 1; i >= 0; i--)
        {
            if (builder.charAt(i) != s.charAt(i)) return false;
        }
        return true;
    }

    /**
     * Returns -1 when ch is absent.
     */
    private int lastIndexOf(StringBuilder builder, char ch) 
    {
        for (int i = builder.length() - 1; i >= 0; i--) 
        {
            if (builder.charAt(i) == ch) return i;
        }
        return -1;
    }

    /**
     * Returns -1 for an empty builder, so callers can test for '[' without checking the length.
     */
    private int lastChar(StringBuilder builder)
    {
        int len = builder.length();
        return len == 0 ? -1 : builder.charAt(len - 1);
    }

    /**
     * Skips to the ':' and then to the opening quote, and returns the text up to the next quote.
     * The closing quote is consumed.
     */
    private String readStringValue() throws IOException 
    {
        int c = read();
        while (c != ':' && c != -1)
            c = read();
        while (c != '"' && c != -1)
            c = read();
        StringBuilder value = new StringBuilder();
        c = read();
        while (c != '"' && c != -1)
        {
            value.append((char) c);
            c = read();
        }
        return value.toString();
    }

    /**
     * Skips to the ':', then past any non-digit up to a digit or quote, and drops one opening
     * quote. It then builds the number digit by digit: for "42" it computes 0*10+4=4, then
     * 4*10+2=42, and stops after consuming the closing quote.
     */
    private long readPositiveValue() throws IOException 
    {
        int c = read();
        while (c != ':' && c != -1)
            c = read();
        while ((!(c >= '0' && c <= '9'))&& c != '"' && c != -1)
            c = read();
        if (c == '"') c = read();
        long value = 0;
        while (c >= '0' && c <= '9')
        {
            value = value * 10 + c - '0';
            c = read();
        }
        return value;
    }

    /**
     * After the ':' it looks for t, f or n and reads the rest of true, false or null; null yields
     * false. The character after the literal is left unread.
     */
    private boolean readLogicalValue() throws IOException
    {
        int c = read();
        while (c != ':' && c != -1)
            c = read();
        while (c != 't' && c != 'f' && c != 'n' && c != -1)
            c = read();
        switch (c)
        {
            case 't':
                read();
                read();
                read();
                return true;
            case 'f':
                read();
                read();
                read();
                read();
                return false;
            default:
                read();
                read();
                read();
                return false;
        }
    }

    private int read() throws IOException 
    {
        current = br.read();
        position[2]++; // offset
        switch (current)
        {
            case '\n':
                position[0]++; // line
                position[1] = 0; // column
                break;
            case -1:
            case '\r':
                break;
            default:
                position[1]++; // column
                break;
        }
        return current;
    }
}
