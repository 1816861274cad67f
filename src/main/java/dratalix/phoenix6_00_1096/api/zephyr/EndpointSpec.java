package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.HttpMethod;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.DataElementFactory;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;

/**
 * Parses an endpoint specification of the form "[method|IDENTITY] uri [alias]" and expands the
 * {name} templates in its URI.
 * <p>
 * When no method is given, GET is used. When no alias is given, the driver's results name is used.</p>
 */
public class EndpointSpec {
    private final HttpMethod method;
    private final String uri;
    private final String alias;
    private final boolean identity;
    /**
     * True only for a non-identity spec whose URI has no templates, so it needs no expansion.
     */
    private final boolean isSimple;
    /**
     * Set only by the expansion constructor; stays null on instances built from a spec string or a
     * ParsedSpec.
     */
    private Map<ColumnMetadata, Object> map;

    /**
     * Returned by parse for every URI without '{' when templates are not collected, so that "no
     * templates" can be told apart from "templates present but not collected" (null).
     */
    private static final Set<String> noKeys = new EmptyKeySet<String>();  // Shared key set for URIs without templates
    private static final String methodList;
    private static final int    defaultMethodIndex;

    static {
        // IDENTITY leads the list, so every HttpMethod sits at token index ordinal + 1; parse
        // subtracts one to get the ordinal back.
        StringBuilder sb = new StringBuilder("IDENTITY");
        int idx = -1;
        for (HttpMethod mthd : HttpMethod.values()) {
            sb.append(',').append(mthd.name());
            if (mthd == HttpMethod.GET)
                idx = mthd.ordinal();
        }
        methodList = sb.toString();
        // Holds GET's ordinal. It is used both when IDENTITY is given and to leave GET out of
        // toString.
        defaultMethodIndex = idx;
    }

    /**
     * Create an Endpoint instance (lightweight type).
     *
     * @param parent The driver that created this endpoint
     * @param spec  The specification of the endpoint
     * @param forceIdentityMode Set to true if this must resolve only identity mapping
     */
    public EndpointSpec(final AbstractApiDriver parent, String spec, boolean forceIdentityMode) {
        // A light parse gives templateNames of either the shared empty set (no '{' in the URI) or
        // null, so isSimple is true only when the URI contains no '{'.
        final ParsedSpec parsed = parse(parent, spec, false);
        method   = parsed.method;
        uri      = parsed.uri;
        alias    = parsed.alias;
        // forceIdentityMode makes the spec an identity spec whatever its text says.
        identity = forceIdentityMode || parsed.identity;
        isSimple = !(forceIdentityMode || parsed.identity) && parsed.templateNames != null && parsed.templateNames.isEmpty();
    }

    /**
     * Create an Endpoint instance from its components (lightweight type).
     *
     * @param parsed The broken-out components of its specification.
     */
    public EndpointSpec(ParsedSpec parsed) {
        method   = parsed.method;
        uri      = parsed.uri;
        alias    = parsed.alias;
        identity = parsed.identity;
        // From a full parse, templateNames is an empty set also when a '{' has no closing '}', and
        // such a URI counts as simple.
        isSimple = !parsed.identity && parsed.templateNames != null && parsed.templateNames.isEmpty();
    }

    /**
     * Breaks an endpoint specification into its individual components.
     * @param parent        The driver that created this endpoint
     * @param spec          The specification to parse
     * @param isFullFeature True to collect the names of all {name} templates in the URI;
     *                      False to only note whether the URI has no templates.
     * @return              The parsed fields as an object
     */
    public static ParsedSpec parse(final AbstractApiDriver parent, String spec, boolean isFullFeature) {
        final String[] parts = StringUtils.split(spec.trim(), 0, ' ', 3, true);
        int           idx    = 0;
        int           mthdIx = -1;
        boolean       identy = false;
        // The first word is tried as a method only when there is more than one part, so a
        // single-word spec is always taken as the URI.
        if (parts.length > 1) {
            // The match ignores case; an index of -1 means the first word is not a method and
            // becomes the URI.
            if ((mthdIx = StringUtils.tokenIndex(methodList, parts[idx].toUpperCase(), ',')) > -1)
                ++idx;
        }
        // IDENTITY uses the default GET method and sets the identity flag.
        if (mthdIx == 0) {
            mthdIx = defaultMethodIndex;
            identy = true;
        }
        else if (mthdIx > 0)
            --mthdIx;

        // The URI is the word after the method, or the first word when no method was matched.
        final String uri = parts[idx++];
        String alias = null;
        if (idx < parts.length)
            alias  = parts[idx];
        else if (parent instanceof ZephyrDriver)
            alias = ((ZephyrDriver) parent).getResults();

        int beg = uri.indexOf('{');
        int end = beg;

        final Set<String> keys;
        if (isFullFeature) {
            keys = new HashSet<String>();
            // Each key is the text between a '{' and the next '}'; for example,
            // "/users/{id}/posts/{pid}" gives {"id", "pid"}. A '{' with no '}' after it ends the
            // scan.
            end = (beg == -1) ? -1 : uri.indexOf('}', end + 1);
            while (end > -1) {
                keys.add(uri.substring(beg + 1, end));
                // The next '{' is searched for after the closing '}', so templates never overlap.
                beg = uri.indexOf('{', end + 1);
                end = (beg == -1) ? -1 : uri.indexOf('}', beg + 1);
            }
        }
        else
            keys = (beg == -1) ? noKeys : null;

        // mthdIx is -1 only when no method word was matched, and GET is used then.
        return new ParsedSpec( (mthdIx == -1) ? HttpMethod.GET : HttpMethod.values()[mthdIx], uri, alias, keys, identy );
    }

    /**
     * Create an Endpoint instance (heavyweight type).
     *
     * @param expanded An expanded URI
     * @param base     The lightweight instance that represents the spec
     */
    private EndpointSpec(ExpandedUri expanded, EndpointSpec base) {
        method   = base.method;
        uri      = expanded.uri;
        map      = expanded.map;
        alias    = base.alias;
        identity = base.identity;
        isSimple = base.isSimple;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An identity spec prints IDENTITY instead of its method, and GET is not printed, so the
        // text parses back to the same method and flags.
        if (identity) {
            sb.append("IDENTITY ");
        }
        else if (method.ordinal() != defaultMethodIndex)
            sb.append(method).append(' ');
        sb.append(uri.replace("/*}", "}"));
        if (alias != null)
            sb.append(' ').
               append(alias);
        return sb.toString();
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String uri() {
        return uri;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isIdentity() {
        return identity;
    }

    public boolean isSimple() {
        return isSimple;
    }

    /**
     * Expand this specification to a set of endpoint specs that have a single key value for each replacable item in
     * the base specification's URL.
     *
     * @param session The current session, used to convert the substituted values.
     * @param table   A table having a selectable column that is used to expand the spec.
     * @param values  Column values to substitute for each {columnName} in the endpoint spec.
     * @param params  Property values substituted in the URL.
     *
     * @return Expanded spec(s), or null if templates remain that no value can fill.
     */
    public EndpointSpec[] expand(RestSession session, TableMeta table, Map<ColumnMetadata, String[]> values,
                                 Map<String, String> params) {
        // Expansion starts from the single unexpanded URI. Empty maps are passed as null so the
        // recursion only has to test for null.
        List<ExpandedUri> uris = new LinkedList<ExpandedUri>();
        uris.add(new ExpandedUri(uri));
        return expandRecursive(session, table, uris,
                             (values == null || values.size() == 0) ? null : values,
                             (params == null || params.size() == 0) ? null : params);
    }

    /**
     * Null for lightweight instances, and for expansions in which no value was substituted.
     */
    public Map<ColumnMetadata, Object> getMap() {
        return map;
    }

    /**
     * Expand this specification to a set of endpoint specs that have a single key value for each replacable item in
     * the base specification's URL.
     *
     * @param session The current session, used to convert the substituted values.
     * @param table   A table having the selectable column that is used to expand the spec.
     * @param expansions The URIs expanded so far.
     * @param values  The remaining column values to substitute.
     * @param params  The remaining property values to substitute.
     *
     * @return Expanded spec(s), or null if templates remain that no value can fill.
     */
    private EndpointSpec[] expandRecursive(RestSession session, TableMeta table, List<ExpandedUri> expansions,
                                         Map<ColumnMetadata, String[]> values, Map<String, String> params) {
        if (expansions == null)
            return null;

        // Only the first URI is checked, since every entry had the same tags replaced.
        if (expansions.isEmpty() || expansions.get(0).uri.indexOf('{') == -1) {
            EndpointSpec[] emitted = new EndpointSpec[expansions.size()];
            int ix = 0;
            for (ExpandedUri expanded : expansions)
                emitted[ix++] = new EndpointSpec(expanded, this);

            return emitted;
        }

        // Extract the next property to replace in the URL
        ColumnMetadata column;
        String[] nextValues;
        String propName;
        // Templates remain but nothing is left to fill them, so the whole expansion yields null.
        if (values == null && params == null)
            return null;

        // Column values are used up before any property is taken.
        if (values == null) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            Map.Entry<String, String> property = it.next();
            propName = property.getKey();

            column = null;
            // The property is matched to the first column whose leaf name equals it; column stays
            // null if none matches.
            for (ColumnMetadata mt : table.getColumns())
                if (mt.getPath().getLeafName().equals(propName)) {
                    column = mt;
                    break;
                }

            // A property always supplies exactly one value.
            nextValues = new String[] {property.getValue()};

            if (params.size() == 1)
                params = null;
            else {
                // The remaining entries go into a new map, so the caller's map is never changed.
                // Which entry is taken first depends on the map's iteration order.
                params = new HashMap<String, String>();
                while (it.hasNext()) {
                    property = it.next();
                    params.put(property.getKey(), property.getValue());
                }
            }
        }
        else {
            Iterator<Map.Entry<ColumnMetadata, String[]>> it = values.entrySet().iterator();
            Map.Entry<ColumnMetadata, String[]> columnEntry = it.next();
            column = columnEntry.getKey();
            propName = column.getPath().getLeafName();

            nextValues = columnEntry.getValue();

            if (values.size() == 1)
                values = null;
            else {
                // As with params, the rest is copied rather than removed, so the caller's values
                // map stays unchanged.
                values = new HashMap<ColumnMetadata, String[]>();
                while (it.hasNext()) {
                    columnEntry = it.next();
                    values.put(columnEntry.getKey(), columnEntry.getValue());
                }
            }
        }

        // Now expand or filter the result
        String tagName = '{' + propName + '}';
        // A name with no tag in the URI is dropped without changing the expansions, and the
        // recursion moves to the next entry.
        if (!expansions.get(0).uri.contains(tagName))
            return expandRecursive(session, table, expansions, values, params);

        // Substitute each value into every URI expanded so far
        List<ExpandedUri> moreUris = new LinkedList<ExpandedUri>();

        // This forms the cross product; for example, 2 URIs so far and 3 values give 6 URIs,
        // ordered by URI and then by value.
        for (ExpandedUri expanded : expansions)
            for (String value : nextValues)
                moreUris.add(new ExpandedUri(session, expanded, column, tagName, value));

        return expandRecursive(session, table, moreUris, values, params);
    }

    /**
     * Represents one alternative expansion of this Endpoint, containing the URI and values to set (if any).
     */
    private static class ExpandedUri {
        String uri;
        Map<ColumnMetadata, Object> map;

        /**
         * Wrap a spec URI in an instance
         */
        public ExpandedUri(String uri) {
            this.uri = uri;
        }

        /**
         * Generate an expanded form of  an already-expanded URI.
         *
         * @param session The current session, used to convert the value.
         * @param base    The base uri for this expansion
         * @param column  The metadata object for the column
         * @param propertyToken    The name of the tag representing the property in the value
         * @param valueString  The string representation of the property from the query value
         */
        public ExpandedUri(RestSession session, ExpandedUri base, ColumnMetadata column, String propertyToken, String valueString) {
            // Every occurrence of the tag is replaced.
            uri = base.uri.replace(propertyToken, valueString);
            boolean same = uri.equals(base.uri);

            // The map is copied so sibling expansions never share one. It stays null while no
            // substitution has changed the URI.
            if (base.map != null)
                map = new HashMap<ColumnMetadata, Object>(base.map);
            else if (!same)
                map = new HashMap<ColumnMetadata, Object>();

            if (!same && column != null) {
                // The value is stored converted to the column's type, keyed by the column.
                DataElement obj = DataElementFactory.DEFAULT.create(column.getName(), valueString);
                map.put(column, column.convertValue(session, obj));
            }
        }
    }
}
