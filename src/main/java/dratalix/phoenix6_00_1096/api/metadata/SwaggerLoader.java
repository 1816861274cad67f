/*
 * Loads an API description document into a Jackson JsonNode tree and then expands the $ref and
 * $call entries inside that tree. load reads the named file from the session's SQL library when
 * the session is a JDBC database, and otherwise goes through loadResult, which fetches over HTTP
 * when a session is given and otherwise reads a local file, res: resource or URL, choosing JSON or
 * YAML from the leading bytes. YAML is parsed with SnakeYAML's SafeConstructor and copied into
 * Jackson nodes by the mutually recursive populateObject and populateArray. resolveRefs walks the
 * tree depth-first, merges referenced objects or reporter output into the node that held the
 * reference, and keeps a stack of reference ids to stop on cycles.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import dratalix.phoenix6_00_1096.api.AbstractColumnMetadata;
import dratalix.phoenix6_00_1096.api.ApiLogger;
import dratalix.phoenix6_00_1096.api.ApiResponse;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.ReportWriter;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.RestResponse;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

/**
 * Internal class that reads a swagger document (JSON or YAML) from the cloud-based or local resource.
 */
public class SwaggerLoader {

    private static final byte BYTE_FE = (byte) 0xFE;
    private static final byte FF = (byte) 0xFF;

    /**
     * Each row is a byte prefix; hasJsonSignature treats the data as JSON as soon as it begins
     * with any one row, and everything else is parsed as YAML.
     */
    private static final byte[][] JSON_MARKERS = {{0, 0, BYTE_FE, FF, 0, 0, 0, 0x7B}, {FF, BYTE_FE, 0, 0, 0x7B, 0, 0, 0},
        {0, 0, FF, BYTE_FE, 0, 0, 0x7B, 0}, {BYTE_FE, FF, 0, 0, 0, 0x7B, 0, 0}, {BYTE_FE, FF, 0, 0x7B},
        {FF, BYTE_FE, 0x7B, 0}, {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 0x7B}, {0x7B}
    };

    /**
     * SimpleDateFormat keeps mutable state between calls, which is why formatDate, the only user,
     * is synchronized.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Loads the swagger document.
     * @throws IOException 
     */
    public JsonNode load(RestSession session, String fileName) throws IOException {
        // In the JDBC case the content is always parsed as JSON, with no YAML detection and no
        // HTTP request.
        if (session.isJdbcDatabase()) {
            if (StringUtils.isEmpty(fileName)) {
                throw new IOException("REST Config file name cannot be null when cloud persistence info is set");
            }
            InputStream inputStream = session.getSqlLibrary().getInputStream(fileName);
            try {
                return StringUtils.objectMapper.readValue(inputStream, JsonNode.class);
            } finally {
                // Runs even when parsing fails, so the library stream is released on every exit.
                StringUtils.closeQuietly(inputStream);
            }
        }
        // The session is non-null here, so loadResult takes its HTTP branch.
        return loadResult(session, fileName).json;
    }
    
    /**
     * Reads the swagger document: without a session from a local file, a res: resource or a URL;
     * with a session through an HTTP GET request.
     * 
     * @throws IOException 
     */
    private LoadResult loadResult(RestSession session, String location) throws IOException {
        // resolveNode forwards whatever session resolveRefs received, so a null session there
        // sends referenced documents through this local path.
        if (session == null) {
            return loadLocal(location);
        } else {
            HttpGet get = new HttpGet(location);
            // JSON is weighted highest, the YAML media types next and XML last;
            // ResponseFormat.AUTO below leaves the format to the response.
            get.setHeader("Accept", "application/json;q=1.0,application/yaml;q=0.5,text/yaml;q=0.5,application/x-yaml;q=0.5,text/x-yaml;q=0.5,application/xml;q=0.3");
            get.setHeader(StringUtils.commonHeader);
            RestResponse response = session.executeRequestWithMode(get, RequestType.API, null, ResponseFormat.AUTO, "readSwagger");
            return new LoadResult(response);
        }
    }

    /**
     * Loads the location as a local file, a Resource or a URL.
     * <p>The whole content is read, then parsed as JSON when it starts with a JSON signature,
     * otherwise as YAML.</p>
     * 
     * @throws IOException 
     */
    private LoadResult loadLocal(String location) throws IOException {
        InputStream stream = null;
        try {
            // An existing file wins over the res: prefix, and only a location that is neither is
            // opened as a URL.
            File file = new File(location);
            if (file.exists()) {
                stream = new FileInputStream(file);
            } else if (location.startsWith("res:")) {
                // Reading a resource file:
                stream = RestSession.findResourceStream(null, null, location);
            } else {
                stream = new URL(location).openStream();
            }
            // The whole content is held in memory so the same bytes can be sniffed and then
            // parsed.
            byte[] data = StringUtils.readBytes(stream, null);
            LoadResult loadResult = new LoadResult();
            // Determine the format of the file: Either, JSON string or YAML string
            if (hasJsonSignature(data)) {
                loadResult.json = StringUtils.objectMapper.readValue(data, JsonNode.class);
                loadResult.format = ResponseFormat.JSON;
            } else {
                // Data without a signature, including empty data, which no prefix can match, goes
                // to the YAML parser.
                loadResult.json = parseYaml(new ByteArrayInputStream(data));
                loadResult.format = ResponseFormat.YAML;
            }
            return loadResult;
        } catch (MalformedURLException e) {
            // Only a malformed URL is converted here; other IOExceptions propagate unchanged.
            throw ErrorFactory.createError(e, (Object) location);
        } finally {
            StringUtils.closeQuietly(stream);
        }
    }

    private static boolean hasJsonSignature(byte[] data) {
        for (byte[] prefix : JSON_MARKERS) {
            if (startsWith(data, prefix)) {
                return true;
            }
        }
        return false;
    }

    private static final boolean startsWith(byte[] data, byte[] prefix) {
        // A prefix longer than the data cannot match and would overrun the array, so two bytes of
        // data tested against a four-byte prefix return false at once.
        if (prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses a YAML document and converts its top-level map to a JSON object node.
     * 
     * @return the ObjectNode
     * @throws IOException 
     */
    @SuppressWarnings("unchecked")
    public static JsonNode parseYaml(InputStream stream) throws IOException {
        // The result is cast to a Map, so the YAML top level must be a mapping; a top-level
        // sequence or scalar fails with ClassCastException.
        Object vObj = new Yaml(new SafeConstructor()).load(stream);
        ObjectNode node = StringUtils.objectMapper.createObjectNode();
        populateObject(node, (Map<Object, Object>) vObj);
        return node;
    }

    @SuppressWarnings("unchecked")
    private static void populateObject(ObjectNode node, Map<Object, Object> obj) {
        for (Entry<Object, Object> entry : obj.entrySet()) {
            // Keys are stringified, so a YAML integer key 200 becomes the JSON field "200".
            String key = entry.getKey().toString();
            Object val = entry.getValue();
            if (val instanceof String) {
                node.put(key, (String) val);
            } else if (val instanceof Integer) {
                node.put(key, (Integer) val);
            } else if (val instanceof Boolean) {
                node.put(key, (Boolean) val);
            } else if (val instanceof Map) {
                ObjectNode childNode = StringUtils.objectMapper.createObjectNode();
                Map<Object, Object> vMap = (Map<Object, Object>) val;
                // The child is attached before it is filled; set keeps the reference, so the later
                // population shows in the tree.
                node.set(key, childNode);
                populateObject(childNode, vMap);
            } else if (val instanceof List || val instanceof Set) {
                ArrayNode childNode = StringUtils.objectMapper.createArrayNode();
                Collection<Object> vList = (Collection<Object>) val;
                node.set(key, childNode);
                populateArray(childNode, vList);
            } else if (val == null) {
                node.putNull(key);
            } else if (val instanceof Long) {
                node.put(key, (Long) val);
            } else if (val instanceof Double) {
                node.put(key, (Double) val);
            } else if (val instanceof Date) {
                node.put(key, formatDate(val));
            } else if (val instanceof byte[]) {
                // Jackson stores this as a binary node, which it writes as Base64 text.
                node.put(key, (byte[]) val);
            } else if (val instanceof BigInteger) {
                // Stored as its decimal string rather than a JSON number.
                node.put(key, ((BigInteger) val).toString());
            } else {
                // Any other type produced by the YAML parser raises error 9946 with the class
                // name.
                throw ErrorFactory.createError(9946, new Object[]{val.getClass().toString()});
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void populateArray(ArrayNode node, Collection<Object> array) {
        // Same type mapping as populateObject, but values are appended in collection order instead
        // of keyed.
        for (Object val : array) {
            if (val instanceof String) {
                node.add((String) val);
            } else if (val instanceof Integer) {
                node.add((Integer) val);
            } else if (val instanceof Boolean) {
                node.add((Boolean) val);
            } else if (val instanceof Map) {
                ObjectNode childNode = StringUtils.objectMapper.createObjectNode();
                Map<Object, Object> vMap = (Map<Object, Object>) val;
                node.add(childNode);
                populateObject(childNode, vMap);
            } else if (val instanceof List || val instanceof Set) {
                ArrayNode childNode = StringUtils.objectMapper.createArrayNode();
                Collection<Object> vList = (Collection<Object>) val;
                node.add(childNode);
                populateArray(childNode, vList);
            } else if (val == null) {
                node.addNull();
            } else if (val instanceof Long) {
                node.add((Long) val);
            } else if (val instanceof Double) {
                node.add((Double) val);
            } else if (val instanceof Date) {
                node.add(formatDate(val));
            } else if (val instanceof BigInteger) {
                node.add(((BigInteger) val).toString());
            } else if (val instanceof byte[]) {
                // Written as Base64 text
                node.add((byte[]) val);
            } else {
                throw ErrorFactory.createError(9946, new Object[]{val.getClass().toString()});
            }
        }
    }

    /**
     * Note: Synchronized due to use of the SimpleDateFormat.
     * @return date formated as a ISO 8601 string.
     */
    private static final synchronized String formatDate(Object date) {
        // The cast relies on callers having checked instanceof Date first.
        return DATE_FORMAT.format((Date) date);
    }

    public boolean resolveRefs(RestSession session, AbstractColumnMetadata metadata, String location, JsonNode metaDoc, 
            Map<String, Class<? extends ReportWriter>> customReporters) throws IOException {
        Stack<String> stack = new Stack<String>();
        // A fresh stack per call; the document is passed both as the root for local references and
        // as the first node to visit.
        return resolveNode(session, metadata, location, metaDoc, metaDoc, stack, customReporters);
    }
    
    /**
     * Resolves all $ref + $call references to the Metadata document.
     * 
     * @return <code>false</code> if a reference already on the stack was met; otherwise <code>true</code>.
     * @throws IOException 
     */
    private boolean resolveNode(RestSession session, AbstractColumnMetadata metadata, String location, JsonNode metaDoc, //
        JsonNode node, Stack<String> stack, Map<String, Class<? extends ReportWriter>> customReporters) throws IOException {
        // Resolve all $ref and $call nodes
        JsonNode $ref = node.get("$ref");
        // When $ref is present, $call is set to it so the loop runs; a $call is handled only after
        // all $ref keys are gone, and only with a session, otherwise it stays in the node
        // untouched.
        JsonNode $call = $ref == null && session != null? node.get("$call"): $ref;
        String refId = null;
        // Counts the ids pushed for this node so that exactly those are popped before returning.
        int pushed = 0;
        ObjectNode object = node.isObject() ? (ObjectNode) node : null;
        // Repeats because merged content can bring a new $ref or $call into the same node, for
        // example a target that itself holds a $ref.
        while ($ref != null || $call != null) {
            ObjectNode source = null;
            if ($ref != null) {
                String path = $ref.asText();
                // sep > 0 means document plus fragment, sep == 0 a fragment of the current
                // document, and sep < 0 a whole external document; for
                // "other.json#/definitions/Pet" the document is "other.json" and substring(sep +
                // 2) gives "definitions/Pet".
                int sep = path.indexOf('#');
                // If not a local reference, try and find the JSON-document that contains the reference:
                if (sep > 0) {
                    // The relative part is resolved against location, which therefore must be a
                    // valid URL; metaDoc is replaced so later local references in this subtree
                    // resolve against the loaded document.
                    URL schema = new URL(location);
                    URL ref = new URL(schema, path.substring(0, sep));
                    metaDoc = loadResult(session, ref.toString()).json;
                    refId = ref.toString() + path;
                    source = findObject(metaDoc, path.substring(sep + 2));
                } else if (sep == 0) { // Local scope on metaDoc
                    refId = location + path;
                    source = findObject(metaDoc, path.substring(sep + 2));
                } else { // Complete external scope:
                    URL schema = new URL(location);
                    URL ref = new URL(schema, path);
                    metaDoc = loadResult(session, ref.toString()).json;
                    refId = ref.toString();
                    source = (ObjectNode) metaDoc;
                }
                // Meeting an id that is still on the stack aborts the whole resolution: every
                // caller returns false at once.
                if (refId != null && stack.contains(refId)) {
                    // Now a stop condition
                    return false;
                }
                stack.push(refId);
                pushed++;
                // Removing the key lets the loop end unless the merge adds a new one.
                object.remove("$ref");
            } else {
                StringWriter writer = new StringWriter();
                try {
                    // Custom reporters come first, otherwise the class is looked up by name
                    Class cls = customReporters == null? null: customReporters.get($call.asText());
                    if (cls == null) {
                        cls = forName($call.asText());
                    }
                    // The reporter needs a public no-argument constructor and makes its requests
                    // through a SwaggerRequestor bound to this session and metadata.
                    ReportWriter reporter = (ReportWriter) cls.newInstance();
                    reporter.setLogger(new SwaggerRequestor(session, metadata));
                    reporter.writeTo(writer);
                    byte[] bytes = writer.toString().getBytes(StringUtils.defaultCharset);
                    writer = null;
                    // The reporter output must be a JSON object, otherwise the cast fails.
                    source = (ObjectNode) StringUtils.objectMapper.readValue(bytes, JsonNode.class);
                    bytes = null;
                } catch (Exception x) {
                    // Any failure, from class lookup to parsing, becomes error 9954 carrying the
                    // call text.
                    throw ErrorFactory.createError(null, x, 9954, new Object[]{$call.asText()});
                }
                object.remove("$call");
            }
            // findObject may return null; then the $ref is still removed but nothing is merged.
            if (source != null) {
                Iterator<Entry<String, JsonNode>> itr1 = source.fields();
                while (itr1.hasNext()) {
                    Entry<String, JsonNode> entry = itr1.next();
                    // Deep copies keep later edits of this subtree away from the referenced
                    // source; a field that already exists in the node is overwritten.
                    object.set(entry.getKey(), entry.getValue().deepCopy());
                }
            }
            $ref = node.get("$ref");
            $call = $ref == null && session != null? node.get("$call"): $ref;
        }
        // Children are visited after the node's own references are resolved, so merged content is
        // walked too.
        if (node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                if (!resolveNode(session, metadata, location, metaDoc, node.get(i), stack, customReporters)) {
                    return false;
                }
            }
        } else if (node.isObject()) {
            // Note: Use separate list so to not break the iterator
            List<String> fields = new LinkedList<>();
            Iterator<String> itr = node.fieldNames();
            while (itr.hasNext()) {
                fields.add(itr.next());
            }

            for (String name : fields) {
                if (!resolveNode(session, metadata, location, metaDoc, node.get(name), stack, customReporters)) {
                    return false;
                }
            }
        }
        // Ids stay on the stack while descendants are resolved, which detects a chain leading back
        // to itself, and are popped here so sibling branches may reuse the same reference.
        for (; pushed > 0; pushed--) {
            stack.pop();
        }
        return true;
    }

    /**
     * Loads the reporter class by name.
     * 
     * @throws ClassNotFoundException 
     */
    @SuppressWarnings("unchecked")
    private static Class<ReportWriter> forName(String name) throws ClassNotFoundException {
        // With initialize set to false, the class is not initialized by this lookup; asSubclass
        // throws ClassCastException when it is not a ReportWriter.
        Class<?> cls = Class.forName(name, false, SwaggerLoader.class.getClassLoader());
        return (Class<ReportWriter>) cls.asSubclass(ReportWriter.class);
    }

    /**
     * Tries the path as given, then with a leading '#' toggled: "definitions/Pet" is retried as
     * "#definitions/Pet"; a match that is not an object fails the cast.
     */
    private ObjectNode findObject(JsonNode metaDoc, String path) {
        // Find object: Try with and without leading '#'
        ObjectNode source = (ObjectNode) StringUtils.findNode(metaDoc, path);
        if (source == null) {
            if (path.startsWith("#")) {
               source = (ObjectNode) StringUtils.findNode(metaDoc, path.substring(1));
            } else {
               source = (ObjectNode) StringUtils.findNode(metaDoc, '#' + path);
            }
        }
        return source;
    }

    /**
     * Pairs the parsed tree with the format it was read in.
     */
    private static class LoadResult {
        
        ResponseFormat format;
        JsonNode json;

        public LoadResult() {
        }
        
        public LoadResult(RestResponse resp) {
            json = resp.getJson();
            format = resp.getFormat();
        }        
    }    

    /**
     * Exposes a RestResponse through ApiResponse by delegating each call to it.
     */
    private static class ResponseWrapper implements ApiResponse {
        
        private final RestResponse response;

        private ResponseWrapper(RestResponse response) {
            this.response = response;
        }

        @Override
        public final ProtocolVersion getProtocolVersion() {
            return response.getProtocolVersion();
        }

        @Override
        public final int getStatusCode() {
            return response.getStatusCode();
        }

        @Override
        public final String getReasonPhrase() {
            return response.getReasonPhrase();
        }

        @Override
        public JsonNode getJson() {
            return response.getJson();
        }
    }
    
    /**
     * The ApiLogger handed to reporters; it sends their requests through the session and logs each
     * one.
     */
    private static final class SwaggerRequestor implements ApiLogger {

        private final RestSession session;
        private final AbstractColumnMetadata metadata;

        private SwaggerRequestor(RestSession session, AbstractColumnMetadata metadata) {
            this.session = session;
            this.metadata = metadata;
        }

        @Override
        public final ApiResponse execute(HttpRequestBase request) {
            RestResponse response = null;
            // Captured before the headers are added.
            String uri = request.toString();
            request.setHeader(StringUtils.clientHeader);
            request.setHeader(StringUtils.commonHeader);
            request.setHeader(StringUtils.traceHeader);
            try {
                response = session.executeRequestWithMode(request, RequestType.API, null,
                        ResponseFormat.JSON, "Requestor");
            } finally {
                // The finally block logs the uri even when the request throws; the status code is
                // added only if a response arrived.
                session.logger.newEntry();
                session.logger.addField("uri", uri);
                if (response != null) {
                    session.logger.addValue("code", Integer.valueOf(response.getStatusCode()));
                }
                session.logger.log(Level.CONFIG, "requestJSON");
            }
            // Response wrapper:
            return new ResponseWrapper(response);
        }

        @Override
        public String localize(String path) {
            try {
                // Turns a relative path into a full URI using the session and metadata; a
                // URISyntaxException is rethrown through ErrorFactory.
                return session.buildUriBuilder(path, null, metadata).build().toString();
            } catch (URISyntaxException x) {
                throw ErrorFactory.createError(x);
            }
        }

        @Override
        public void log(Level level, String message) {
            session.logger.newEntry().withMessage(message).log(level, "MetaSwagger.requestor");
        }

        @Override
        public boolean isLoggable(Level level) {
            return session.logger.isLoggable(level);
        }
    }
}
