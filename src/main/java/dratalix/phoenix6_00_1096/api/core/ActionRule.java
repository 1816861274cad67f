/*
 * Decides what fetch outcome applies to a REST response. Each rule pairs an optional match with a
 * FetchStatus and an optional message; the match is either a byte pattern searched in the raw body
 * or a text value compared at a JSON path. Rules are built from compact strings or from XML
 * attributes through readXml, and writeXml emits those attributes. Once matches accepts a
 * response, getAction supplies the status and formatMessage fills the message's placeholders from
 * the response's detail JSON.
 */
package dratalix.phoenix6_00_1096.api.core;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.fasterxml.jackson.databind.JsonNode;
import dratalix.util6_00_000303.BytePatternMatcher;
import dratalix.util6_00_000303.ContentReadException;

/**
 * Define actions to take given certain states in restful server responses.
 */
public class ActionRule {
    private final String path;
    /**
     * Either a byte[] searched in the raw body or a String compared with the JSON value at path;
     * null makes the rule apply to every response.
     */
    private final Object match;
    private final FetchStatus action;
    private final String _message;
    /**
     * One static instance serves the matches calls of every rule.
     */
    private static BytePatternMatcher matcher = new BytePatternMatcher();
    public static final String ACTION_ELEMENT = "Action";

    public ActionRule(String match, String action) {
        if (match == null) {
            this.path = null;
            this.match = null;
        } else {
            // Text before the first '~' is the JSON path and the rest is the value, so
            // "status~error" gives path "status" and String match "error"; "quota exceeded", with
            // no '~', becomes a byte pattern in CoreUtil.CHARSET.
            int dot = match.indexOf('~');
            path = dot == -1 ? null : match.substring(0, dot);
            if (dot == -1) {
                this.match = match.getBytes(CoreUtil.CHARSET);
            } else {
                this.match = match.substring(dot + 1);
            }
        }

        // Only the first comma splits, so "FAIL,Limit, retry later" gives FAIL and the message
        // "Limit, retry later"; an unknown action name makes valueOf throw
        // IllegalArgumentException.
        int comma = action.indexOf(',');
        if (comma > -1) {
            FetchStatus qa = FetchStatus.valueOf(action.substring(0, comma));
            this.action = qa;
            _message = action.substring(comma + 1);
        } else {
            FetchStatus qa = FetchStatus.valueOf(action);
            this.action = qa;
            _message = null;
        }
    }

    public ActionRule(String path, Object match, FetchStatus action, String message) {
        this.path = path;
        this.match = match;
        this.action = action;
        this._message = message;
    }

    /**
     * Tests whether this rule applies to a response. Without a path the raw body is
     * searched for the match bytes; with a path the JSON value at that path must equal
     * the match text.
     *
     * @return true if the rule applies
     */
    public boolean matches(ApiResponse response) {
        if (match == null) {
            return true;  // a rule without a match applies to every response
        }

        if (response == null) {
            return false;  // nothing there to match
        }

        if (path == null) {
            int loc;
            if (response.getBody() == null) {
                return false;
            } else {
                try {
                    byte[] bytes = response.getBody().getBytes(512);
                    loc = matcher.indexOf(bytes, (byte[]) match, 0, bytes.length);
                } catch (ContentReadException ex) {
                    loc = -1;
                }

                return loc > -1;
            }
        }

        // Path rules need parsed JSON, so a raw response or one without JSON never matches.
        if (response.isRaw()) {
            return false;
        }

        if (response.getJson() == null) {
            return false;
        }

        JsonNode node = CoreUtil.findPath(response.getJson(), path);
        if (node == null) {
            return false;
        }

        // Compares the node's text form, so a JSON number 5 matches the text "5".
        return node.asText().equals(match);
    }

    public FetchStatus getAction() {
        return action;
    }

    /**
     * Replaces each {path} placeholder with the text at that path in the detail JSON, or with the
     * whole detail JSON when the path is not found. If the path in "Error {code}" resolves to 5,
     * the result is "Error 5". Without a response, detail JSON or message, the message comes back
     * unchanged.
     */
    public String formatMessage(ApiResponse response) {
        String message = this._message;
        JsonNode nd = response == null ? null : response.getDetailJson();
        if (nd == null || message == null) {
            return message;
        }
        for (int x = message.indexOf('{'); ; x = message.indexOf('{', x)) {
            int y = x == -1 ? -1 : message.indexOf('}', x);
            if (y == -1) {
                break;
            }
            JsonNode part = CoreUtil.findPath(nd, message.substring(x + 1, y));
            String fill0 = part == null ? nd.toString() : part.asText();
            message = message.substring(0, x) + fill0 + message.substring(y + 1);
            // Moves past the inserted text so that braces inside a filled value are not read as
            // new placeholders; a '{' with no '}' after it ends the loop.
            x += fill0.length();
        }
        return message;
    }

    public String toString() {
        return _message == null ? action.toString() : action.toString() + ':' + _message;
    }

    public void writeXml(XMLStreamWriter writer, int code) throws XMLStreamException {
        writer.writeStartElement(ACTION_ELEMENT);
        // The code packs two values: 2404 writes code 404 and the operation at index 2 of
        // RequestType.values().
        writer.writeAttribute("code", Integer.toString(code % 1000));
        writer.writeAttribute("operation", RequestType.values()[code / 1000].toString());
        writer.writeAttribute("action", action.toString());
        if (path != null) {
            writer.writeAttribute("path", path);
        }
        // The match's runtime type picks the attribute, text for a String and match for a byte[];
        // readXml turns each back into the same type.
        if (match instanceof String) {
            writer.writeAttribute("text", (String) match);
        }
        if (match instanceof byte[]) {
            writer.writeAttribute("match", new String((byte[]) match, CoreUtil.CHARSET));
        }
        if (!CoreUtil.isEmpty(_message)) {
            writer.writeAttribute("message", _message);
        }
        writer.writeEndElement();
    }

    public static ActionRule readXml(XMLStreamReader reader) throws XMLStreamException {
        // code and operation are not read back, and a missing or unknown action attribute makes
        // valueOf throw.
        FetchStatus action = FetchStatus.valueOf(reader.getAttributeValue(null, "action"));
        String path = reader.getAttributeValue(null, "path");
        String message = reader.getAttributeValue(null, "message");
        Object match = reader.getAttributeValue(null, "text");
        if (match == null) {
            match = reader.getAttributeValue(null, "match");
            if (match != null) {
                match = ((String) match).getBytes(CoreUtil.CHARSET);
            }
        }
        return new ActionRule(path, match, action, message);
    }

    public String getMatchText() {
        return match instanceof byte[] ? new String((byte[]) match, CoreUtil.CHARSET) : null;
    }

    public String getMessage() {
        return _message;
    }
}
