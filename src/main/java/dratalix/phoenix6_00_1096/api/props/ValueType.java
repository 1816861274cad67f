/*
 * Converts raw connection-property values into typed results, one enum constant per value kind,
 * each overriding convert. Callers pass the QueryPropertiesBuilder so a constant can look up
 * per-property ranges or enum labels by name, and a ValueContext that supplies the driver and
 * protects secret text. Shared static helpers trim whitespace and strip one enclosing brace pair
 * from string and secret input, and parse integer text that may carry a hex prefix or a K, M or G
 * size suffix. Failures are raised as errors built by ErrorFactory, carrying the offending value
 * and the property name.
 */
package dratalix.phoenix6_00_1096.api.props;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.metadata.SwaggerLoader;
import dratalix.phoenix6_00_1096.api.type.CharTypes;
import dratalix.util6_00_000303.BoolUtil;

public enum ValueType
{
    BOOLEAN {
        @Override
        Object convert(
                QueryPropertiesBuilder b,
                String name,
                Object value,
                ValueContext ctx
        )
        {
            // Text is accepted only if BoolUtil reads it as true or false. Other text falls
            // through to the error below.
            if (value instanceof CharSequence) {
                final CharSequence ts = (CharSequence) value;
                if (BoolUtil.isTrue(ts)) {
                    return true;
                } else if (BoolUtil.isFalse(ts)) {
                    return false;
                }
            }
            // Only Integer 1 and 0 are mapped, so Integer 2 or any Long reaches the error below.
            if (value instanceof Integer) {
                if (((Integer) value) == 1) {
                    return true;
                } else if (((Integer) value) == 0) {
                    return false;
                }
            }

            // Any other value is accepted only if it is already a Boolean.
            if (value instanceof Boolean) {
                return ((Boolean) value).booleanValue();
            }

            throw ErrorFactory.create(
                    null,
                    9562,
                    0,
                    new Object[]{value, name}
            );
        }
    },

    /**
     * Only String and Character inputs are considered; any other type leaves r null and raises the
     * error, as does a parsed result equal to Character.MAX_VALUE.
     */
    CHARACTER {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            Character r = null;
            if (value instanceof String) {
                r = CharTypes.parseChar((String) value);
            } else if (value instanceof Character) {
                r = (Character) value;
            }
            if (r == null || r == Character.MAX_VALUE) {
                throw ErrorFactory.create(null, 9551, 0, new Object[]{value, name});
            }
            return r;
        }
    },

    /**
     * Integer, Float and Double widen directly and text goes through Double.parseDouble; other
     * types such as Long reach the error, and unparsable text does so with the parse exception
     * attached as the cause.
     */
    DOUBLE {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            NumberFormatException err = null;
            try {
                if (value instanceof Integer) {
                    return ((Integer) value).doubleValue();
                } else if (value instanceof Float) {
                    return ((Float) value).doubleValue();
                } else if (value instanceof Double) {
                    return ((Double) value).doubleValue();
                } else if (value instanceof CharSequence) {
                    return Double.parseDouble(value.toString());
                }
            } catch (NumberFormatException e) {
                err = e;
            }
            throw ErrorFactory.create(err, 9551, 0, new Object[]{value, name});
        }
    },

    /**
     * A Short is taken as an index already and returned without checking it against the labels.
     * Otherwise the value's text is matched case-insensitively against getEnumValues(name),
     * skipping null slots, and the position is returned as a short; "second" against {"first",
     * "SECOND"} yields 1.
     */
    ENUM {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            short r;
            if (value instanceof Short) {
                return ((Short) value).shortValue();
            }
            String[] ev = b.getEnumValues(name);
            for (r = 0; r < ev.length; r++) {
                if (ev[r] != null && ev[r].toString().equalsIgnoreCase(value.toString())) {
                    return r;
                }
            }
            throw ErrorFactory.create(null, 9551, 0, new Object[]{value, name});
        }
    },

    INTEGER {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            // r[0] and r[1] are the inclusive minimum and maximum for this property, and are also
            // passed into the error arguments.
            long[] r = b.getRange(name);
            NumberFormatException err = null;
            try {
                Integer iValue = null;
                if (value instanceof Integer) {
                    iValue = (Integer) value;
                } else if (value instanceof CharSequence) {
                    // Text goes through parseSizedLong and is kept only if it fits an int: "64k"
                    // gives 65536, while "3G" gives 3221225472, which leaves iValue null and
                    // raises the error with no cause.
                    final long lValue = parseSizedLong((CharSequence) value);
                    if (lValue >= Integer.MIN_VALUE && lValue <= Integer.MAX_VALUE) {
                        iValue = (int) lValue;
                    }
                }
                if (iValue != null) {
                    if (iValue >= r[0] && iValue <= r[1]) {
                        return iValue;
                    }
                }
            } catch (NumberFormatException e) {
                err = e;
            }
            throw ErrorFactory.create(err, 9560, 0,
                    new Object[]{value, name, Long.valueOf(r[0]), Long.valueOf(r[1])});
        }
    },

    JSON {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            // A ready JsonEntry passes through, and a JsonNode is wrapped with a null name; empty
            // text yields null rather than an error.
            if (value instanceof JsonEntry) {
                return value;
            }
            if (value instanceof JsonNode) {
                return new JsonEntry((String) null, (JsonNode) value);
            }
            if (!(value instanceof CharSequence)) {
                throw ErrorFactory.error(9503, new Object[]{name});
            }
            String jsonn = value.toString();
            if (jsonn.length() == 0) {
                return null;
            }
            final String virtualName;
            final int cpos = jsonn.indexOf(65535);
            if (cpos > -1) {
                virtualName = jsonn.substring(0, cpos);
                jsonn = jsonn.substring(cpos + 1);
            } else {
                virtualName = null;
            }
            // Text not starting with '{' or '[' is handed to SwaggerLoader as a location, and that
            // entry is named by the remaining text rather than by virtualName; loader failures are
            // wrapped as errors.
            if (jsonn.charAt(0) != '{' && jsonn.charAt(0) != '[') {
                try {
                    SwaggerLoader loader = new SwaggerLoader();
                    return new JsonEntry(jsonn, loader.load(null, jsonn));
                } catch (Exception e) {
                    throw ErrorFactory.wrap(null, e, 9503, new Object[]{name});
                }
            }
            try {
                // Inline JSON is parsed with the shared Jackson mapper from StringUtils.
                return new JsonEntry(virtualName, StringUtils.mapper.readValue(jsonn, JsonNode.class));
            } catch (Exception e) {
                throw ErrorFactory.wrap(null, e, 9503, new Object[]{name});
            }
        }
    },

    LONG {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            // Like INTEGER, but Long and Integer inputs are taken directly and the full long is
            // kept; "0x1F" gives 31 if 31 lies within the property's range.
            long[] r = b.getRange(name);
            NumberFormatException err = null;
            try {
                Long lValue = null;
                if (value instanceof Long) {
                    lValue = (Long) value;
                } else if (value instanceof Integer) {
                    lValue = ((Integer) value).longValue();
                } else if (value instanceof CharSequence) {
                    lValue = parseSizedLong((CharSequence) value);
                }
                if (lValue != null) {
                    if (lValue >= r[0] && lValue <= r[1]) {
                        return lValue;
                    }
                }
            } catch (NumberFormatException e) {
                err = e;
            }
            throw ErrorFactory.create(err, 9563, 0,
                    new Object[]{value, name, Long.valueOf(r[0]), Long.valueOf(r[1])});
        }
    },

    MAP {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            char ch;
            char ch2;
            // Expects a String value in "key=value;key=value" form and builds a HashMap from it.
            String str = (String) value;
            Map<String, String> m = new HashMap<String, String>();
            StringBuilder sBuf = new StringBuilder();
            // Starting with an empty key means text before any '=' is stored under the key "", so
            // "abc" gives {""="abc"}.
            String prevKey = "";
            int idx = 0;
            int tsMax = str.length() - 1;
            // Enclosing parentheses are dropped only when the text is at least four characters
            // long, so "(a)" is read literally; "(a=1;b=2)" yields {a=1, b=2}.
            if (tsMax > 2 && str.charAt(0) == '(' && str.charAt(tsMax) == ')') {
                idx++;
                tsMax--;
            }
            while (idx <= tsMax) {
                ch = str.charAt(idx);
                switch (ch) {
                    case ';': {
                        // A ';' stores the pending pair and clears the key, so the next pair needs
                        // its own '='.
                        m.put(prevKey, sBuf.toString());
                        sBuf.setLength(0);
                        prevKey = null;
                        break;
                    }
                    case '=': {
                        prevKey = sBuf.toString();
                        sBuf.setLength(0);
                        break;
                    }
                    case '\\': {
                        if (idx + 1 > tsMax || "'\"bfnrt;=()\\".indexOf(str.charAt(idx + 1)) <= -1) {
                            if (str.substring(idx + 1).matches("^u[0-9a-fA-F]{4}.*")) {
                                int k = Integer.parseInt(str.substring(idx + 2, idx + 6), 16);
                                sBuf.append((char) k);
                                // Advancing by five, plus the loop's own increment, steps past the
                                // 'u' and its four hex digits.
                                idx += 5;
                                break;
                            }
                            throw ErrorFactory.create(null, 9503, 0, new Object[]{name});
                        }
                        ch2 = str.charAt(++idx);
                        switch (ch2) {
                            case '\\': {
                                sBuf.append('\\');
                                break;
                            }
                            case '\"': {
                                sBuf.append('\"');
                                break;
                            }
                            case '\'': {
                                sBuf.append('\'');
                                break;
                            }
                            case 'b': {
                                sBuf.append('\b');
                                break;
                            }
                            case 'f': {
                                sBuf.append('\f');
                                break;
                            }
                            case 'n': {
                                sBuf.append('\n');
                                break;
                            }
                            case 'r': {
                                sBuf.append('\r');
                                break;
                            }
                            case 't': {
                                sBuf.append('\t');
                                break;
                            }
                            case ';': {
                                sBuf.append(';');
                                break;
                            }
                            case '=': {
                                sBuf.append('=');
                                break;
                            }
                            case '(': {
                                sBuf.append('(');
                                break;
                            }
                            case ')': {
                                sBuf.append(')');
                                break;
                            }
                            default: {
                                sBuf.append(ch2);
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        sBuf.append(ch);
                        break;
                    }
                }
                ++idx;
            }
            // The last pair is stored only if a ';' did not just close it, so "a=1;" gives {a=1}
            // and nothing more.
            if (prevKey != null) {
                m.put(prevKey, sBuf.toString());
            }
            return m;
        }
    },

    SECRET {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            // char[] input is trimmed in place of a string copy, other values via their text; the
            // result is whatever ctx.protect returns.
            if (value instanceof char[]) {
                return ctx.protect(trimBraces((char[]) value));
            } else if (value instanceof CharSequence) {
                return ctx.protect(toTrimmedChars((CharSequence) value));
            }
            return ctx.protect(toTrimmedChars(value.toString()));
        }
    },

    STRING {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            // Length bounds come from the property's range and are inclusive; " {abc} " becomes
            // "abc", length 3, which must lie within r[0] to r[1].
            long[] r = b.getRange(name);
            String sValue;
            if (value instanceof char[]) {
                sValue = new String(trimBraces((char[]) value));
            } else if (value instanceof CharSequence) {
                sValue = new String(toTrimmedChars((CharSequence) value));
            } else {
                sValue = new String(toTrimmedChars(value.toString()));
            }
            if (sValue.length() >= r[0] && sValue.length() <= r[1]) {
                return sValue;
            }
            throw ErrorFactory.create(null, 9559, 0,
                    new Object[]{name, Long.valueOf(r[0]), Long.valueOf(r[1])});
        }
    },

    URI {
        @Override
        Object convert(QueryPropertiesBuilder b, String name, Object value, ValueContext ctx)
        {
            // A URI passes through and a URL is converted directly; anything else is read as text.
            if (value instanceof java.net.URI) {
                return value;
            }
            try {
                if (value instanceof URL) {
                    return ((URL) value).toURI();
                }
                String svalue = value.toString();
                if (svalue.startsWith("res:")) {
                    // For "res:" text, backslashes become slashes and slashes are trimmed by
                    // StringUtils.trimChar; a located resource yields a "res" URI whose path
                    // starts with '/'.
                    svalue = StringUtils.trimChar(svalue.substring(4).replace('\\', '/'), '/');

                    if (RestSession.findResource(ctx.getDriver(), null, svalue) != null) {
                        return new java.net.URI("res", null, '/' + svalue, null);
                    }
                } else {
                    if (svalue.startsWith("file:")) {
                        svalue = svalue.substring("file:".length());
                    }
                    File f = new File(svalue);
                    // A path such as "/C:/data/x.json", including one given as
                    // "file:/C:/data/x.json", is retried with its slash characters trimmed by
                    // StringUtils.trimChars when the first lookup finds no file.
                    if (!f.exists() && svalue.matches("^[/\\\\]+[A-Za-z]:[/\\\\].*")) {
                        f = new File(StringUtils.trimChars(svalue, "/\\"));
                    }
                    if (f.exists()) {
                        return f.toURI();
                    }
                }
                // The fallback parses the untouched input text, so any "res:" or "file:" prefix is
                // kept in the resulting URI.
                final java.net.URI newUri = new java.net.URI(value.toString());
                return newUri;
            } catch (URISyntaxException urie) {
                throw ErrorFactory.create(urie, 9551, 0, new Object[]{value, name});
            }
        }
    };

    /**
     * Convert given value to the specified type.
     *
     * @param builder  property builder
     * @param name     property name
     * @param value    value to be converted
     * @param ctx      conversion context
     *
     * @return converted value as {@link Object}
     */
    abstract Object convert(QueryPropertiesBuilder builder, String name, Object value, ValueContext ctx);

    /**
     * Trims whitespace from both ends, then strips one enclosing brace pair if at least two
     * characters remain; "{ab}" becomes "ab" and "{}" becomes empty.
     */
    static char[] trimBraces(char[] chars)
    {
        int st = 0;
        int en = chars.length;
        if (en == 0) {
            return chars;
        }
        while (st < en && Character.isWhitespace(chars[st])) {
            st++;
        }
        while (st < en && Character.isWhitespace(chars[en - 1])) {
            en--;
        }
        if (en - st > 1 && chars[st] == '{' && chars[en - 1] == '}') {
            st++;
            en--;
        }

        // The same array is returned when nothing was trimmed, and a shorter copy otherwise.
        if (st != 0 || en != chars.length) {
            char[] newChars = new char[en - st];
            System.arraycopy(chars, st, newChars, 0, newChars.length);
            return newChars;
        }

        return chars;
    }

    /**
     * Same trimming as trimBraces, but always builds a new array from the sequence.
     */
    static char[] toTrimmedChars(CharSequence chars)
    {
        int st = 0;
        int en = chars.length();
        while (st < en && Character.isWhitespace(chars.charAt(st))) {
            st++;
        }
        while (st < en && Character.isWhitespace(chars.charAt(en - 1))) {
            en--;
        }
        if (en - st > 1 && chars.charAt(st) == '{' && chars.charAt(en - 1) == '}') {
            st++;
            en--;
        }
        char[] value = new char[en - st];
        for (int i = 0; i < value.length; i++) {
            value[i] = chars.charAt(i + st);
        }
        return value;
    }

    /**
     * Parses trimmed text as a long, multiplying by 1024, 1024² or 1024³ for a K, M or G suffix in
     * either case; "2K" gives 2048.
     */
    static long parseSizedLong(CharSequence s)
    {
        final int base = 1024;
        int i = 0;
        int e = s.length();
        long format = 1;
        while (i < e && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        while (i < e && Character.isWhitespace(s.charAt(e - 1))) {
            e--;
        }
        int radix = 10;
        // Only a lowercase "0x" prefix switches to radix 16, so "0x10K" gives 16 × 1024 = 16384.
        if (i + 1 < e && s.charAt(i) == '0' && s.charAt(i + 1) == 'x') {
            radix = 16;
            i += 2;
        }

        if (i < e) {
            switch (s.charAt(e - 1)) {
                case 'G':
                case 'g': {
                    format = base * base * base;
                    e--;
                    break;
                }
                case 'K':
                case 'k': {
                    format = base;
                    e--;
                    break;
                }
                case 'M':
                case 'm': {
                    format = base * base;
                    e--;
                    break;
                }
            }
        }
        // A sign is allowed only on plain decimal text without a suffix: "-5" gives -5, while
        // "-2k" and "0x-1" throw. Text left empty after trimming reaches Long.parseLong, which
        // throws NumberFormatException.
        if (radix == 10 && format <= 1 || i >= e || s.charAt(i) != '-' && s.charAt(i) != '+') {
            return Long.parseLong(s.subSequence(i, e).toString(), radix) * format;
        }
        else {
            throw new NumberFormatException();
        }
    }
}
