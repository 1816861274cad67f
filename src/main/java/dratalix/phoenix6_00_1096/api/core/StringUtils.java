package dratalix.phoenix6_00_1096.api.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Stack;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHeader;

/**
 * String, JSON and stream helpers shared by the whole driver, with the shared constants: one
 * Jackson mapper, one UTF-8 charset and one UTC time zone under every name the code uses.
 */
public final class StringUtils {

    /** The one Jackson mapper of the driver; the other mapper names are the same object. */
    public static final ObjectMapper MAPPER = new ObjectMapper();
    public static final ObjectMapper mapper = MAPPER;
    public static final ObjectMapper mp = MAPPER;
    public static final ObjectMapper objectMapper = MAPPER;
    public static final ObjectMapper JSON_MAPPER = MAPPER;
    public static final ObjectMapper OBJECT_MAPPER = MAPPER;

    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final Charset defaultCharset = CHARSET;
    public static final Charset ENCODING = CHARSET;
    public static final Charset ENTITY_ENCODING = CHARSET;

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    public static final TimeZone UTC_TIME_ZONE = UTC;

    public static final ContentType DEFAULT_CONTENT_TYPE = ContentType.APPLICATION_FORM_URLENCODED;

    public static final Header CONTENT_TYPE_HEADER = new BasicHeader("Content-Type", "application/json; charset=UTF-8");
    public static final Header ACCEPT_HEADER = new BasicHeader("Accept", "application/json");
    public static final Header ACCEPT_ENCODING_HEADER = new BasicHeader("Accept-Encoding", "gzip,x-gzip,deflate");
    public static final Header clientHeader = new BasicHeader("User-Agent", "Phoenix Driver");
    public static final Header commonHeader = new BasicHeader("Accept-Charset", "UTF-8");
    public static final Header traceHeader = new BasicHeader("Cache-Control", "no-cache");

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isNullOrEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * A flag given without a value (an empty text) counts as set.
     */
    public static boolean isSet(String s) {
        return s != null && s.trim().length() == 0;
    }

    public static String defaultIfEmpty(String s, String dflt) {
        return isEmpty(s) ? dflt : s;
    }

    /**
     * Splits at every separator; empty tokens are kept.
     */
    public static String[] split(String s, char separator) {
        return split(s, 0, separator, 0, false);
    }

    /**
     * Splits s from position start into at most max tokens (0: no limit); the last token keeps the
     * rest of the text. With skipEmpty, runs of separators count as one.
     */
    public static String[] split(String s, int start, char separator, int max, boolean skipEmpty) {
        ArrayList<String> parts = new ArrayList<String>();
        int pos = start;
        while (true) {
            if (skipEmpty) {
                while (pos < s.length() && s.charAt(pos) == separator)
                    pos++;
                if (pos == s.length())
                    break;
            }
            int end = s.indexOf(separator, pos);
            if (end == -1 || (max > 0 && parts.size() == max - 1)) {
                parts.add(s.substring(pos));
                break;
            }
            parts.add(s.substring(pos, end));
            pos = end + 1;
        }
        return parts.toArray(new String[parts.size()]);
    }

    public static String join(String[] parts, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Returns the token at the index in a separated list, or null when there are fewer tokens.
     */
    public static String tokenAt(CharSequence s, int index, char separator) {
        String[] parts = split(s.toString(), separator);
        return index < parts.length ? parts[index] : null;
    }

    public static String getToken(CharSequence s, int index, char separator) {
        return tokenAt(s, index, separator);
    }

    /**
     * Returns the position of token in a separated list, or -1.
     */
    public static int tokenIndex(String list, String token, char separator) {
        if (list == null || token == null)
            return -1;
        String[] parts = split(list, separator);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals(token))
                return i;
        }
        return -1;
    }

    public static int indexOf(String list, String token, char separator) {
        return tokenIndex(list, token, separator);
    }

    public static int indexOfToken(String list, String token, char separator) {
        return tokenIndex(list, token, separator);
    }

    /**
     * Returns the index of the entry equal to value ignoring case, or -1.
     */
    public static int indexOf(String[] values, String value) {
        for (int i = 0; value != null && i < values.length; i++) {
            if (value.equalsIgnoreCase(values[i]))
                return i;
        }
        return -1;
    }

    public static String substringUpTo(String s, int start, char end) {
        int x = s.indexOf(end, start);
        return x == -1 ? s.substring(start) : s.substring(start, x);
    }

    public static String removeChar(String s, char c) {
        return s.replace(String.valueOf(c), "");
    }

    /**
     * Removes every leading and trailing character that is one of chars.
     */
    public static String trimChars(String s, String chars) {
        int beg = 0;
        int end = s.length();
        while (beg < end && chars.indexOf(s.charAt(beg)) >= 0)
            beg++;
        while (end > beg && chars.indexOf(s.charAt(end - 1)) >= 0)
            end--;
        return s.substring(beg, end);
    }

    public static String trimChar(String s, char c) {
        return trimChars(s, String.valueOf(c));
    }

    public static String strip(String s, char c) {
        return trimChars(s, String.valueOf(c));
    }

    /**
     * Pads on the left with c up to width characters.
     */
    public static String pad(CharSequence s, int width, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++)
            sb.append(c);
        return sb.append(s).toString();
    }

    /**
     * Pads on the right with c up to width characters.
     */
    public static String padEnd(String s, int width, char c) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width)
            sb.append(c);
        return sb.toString();
    }

    /**
     * Shortens a long name to its first ten characters, '_' and the hex hash of the whole name.
     */
    public static String abbreviate(String name) {
        if (name.length() <= 19)
            return name;
        return name.substring(0, 10) + '_' + Integer.toHexString(name.hashCode());
    }

    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }

    /**
     * The address (or with hostName the name) of the local host, or null when it is unknown.
     */
    public static String asText(boolean hostName) {
        try {
            InetAddress host = InetAddress.getLocalHost();
            return hostName ? host.getHostName() : host.getHostAddress();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the value of the named field in a JSON or XML text, or null.
     */
    public static String extract(String text, String name) {
        if (text == null)
            return null;
        String quoted = Pattern.quote(name);
        Matcher m = Pattern.compile("\"" + quoted + "\"\\s*:\\s*\"?([^\",}\\]\\s]*)").matcher(text);
        if (m.find())
            return m.group(1);
        m = Pattern.compile("<" + quoted + ">\\s*([^<]*?)\\s*</" + quoted + ">").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    public static byte[] toBytes(CharSequence s) {
        return s.toString().getBytes(CHARSET);
    }

    public static String base64Encode(String s) {
        return Base64.getEncoder().encodeToString(toBytes(s));
    }

    public static String encodeBasicAuth(String credentials) {
        return "Basic " + base64Encode(credentials);
    }

    public static String md5Hex(StringBuilder s) {
        return hexDigest("MD5", s);
    }

    /**
     * The SHA-256 digest of the text, in hex.
     */
    public static String digest(String s) {
        return hexDigest("SHA-256", s);
    }

    private static String hexDigest(String algorithm, CharSequence s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(toBytes(s)))
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the node at a path of names (or array indexes) separated by '/' or '.', or null.
     * Empty names are skipped, so "/a/b" and "a.b" are the same path.
     */
    public static JsonNode findPath(JsonNode node, String path) {
        for (String name : path.split("[/.]")) {
            if (node == null)
                return null;
            if (name.length() == 0)
                continue;
            node = node.isArray() && name.matches("\\d+") ? node.get(Integer.parseInt(name)) : node.get(name);
        }
        return node;
    }

    public static JsonNode findNode(JsonNode node, String path) {
        return findPath(node, path);
    }

    public static JsonNode getNode(JsonNode node, String path) {
        return findPath(node, path);
    }

    /**
     * Resolves a path against the stack of nodes from the root to the current row: each leading
     * "../" moves one level up, and a leading '/' starts at the root.
     */
    public static JsonNode resolvePath(Stack<JsonNode> nodes, String path) {
        int level = nodes.size() - 1;
        if (path.startsWith("/"))
            level = 0;
        while (path.startsWith("../")) {
            level--;
            path = path.substring(3);
        }
        return level < 0 ? null : findPath(nodes.get(level), path);
    }

    /**
     * The text of a node, or dflt for a missing or null node.
     */
    public static String textOf(JsonNode node, String dflt) {
        return node == null || node.isNull() || node.isMissingNode() ? dflt : node.asText();
    }

    public static String textValue(JsonNode node, String dflt) {
        return textOf(node, dflt);
    }

    public static String getText(JsonNode node, String path) {
        return textOf(findPath(node, path), null);
    }

    public static String findText(JsonNode node, String path) {
        return getText(node, path);
    }

    /**
     * Reads the stream to its end; buffer is the copy buffer to use, or null.
     */
    public static byte[] readFully(InputStream in, byte[] buffer) throws IOException {
        if (buffer == null)
            buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static byte[] readAll(InputStream in, byte[] buffer) throws IOException {
        return readFully(in, buffer);
    }

    public static byte[] readBytes(InputStream in, byte[] buffer) throws IOException {
        return readFully(in, buffer);
    }

    /**
     * Reads the reader to its end; capacity is the expected length, or 0.
     */
    public static String readFully(Reader in, int capacity) throws IOException {
        StringBuilder sb = new StringBuilder(capacity > 0 ? capacity : 1024);
        char[] buffer = new char[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            sb.append(buffer, 0, n);
        return sb.toString();
    }

    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Gives the request's connection back to the pool.
     */
    public static void release(HttpRequestBase request) {
        if (request != null)
            request.releaseConnection();
    }
}
