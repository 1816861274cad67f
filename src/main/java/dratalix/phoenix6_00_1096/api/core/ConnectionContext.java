package dratalix.phoenix6_00_1096.api.core;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import dratalix.util6_00_000303.BoolUtil;
import dratalix.util6_00_000303.PropertyResource;
import dratalix.util6_00_000303.ResourceException;

/**
 * The configuration of a driver, read from its &lt;driver&gt;.properties resource. Entries iterate
 * in descending key order, so a key that extends another ("*http.400@reason" or "*http.400^s"
 * beside "*http.400") comes first, and its more specific rule is tried first.
 */
public class ConnectionContext extends TreeMap<String, String> {

    private static final long serialVersionUID = 1L;

    public ConnectionContext(PropertyResource resource) throws ResourceException {
        super(Comparator.reverseOrder());
        for (Map.Entry<Object, Object> entry : resource.getAsProperties().entrySet())
            put(entry.getKey().toString(), entry.getValue().toString());
    }

    public String get(String key, String dflt) {
        String value = get(key);
        return value == null ? dflt : value;
    }

    /**
     * The flag under the key, or dflt when the key is absent.
     */
    public boolean getBoolean(String key, boolean dflt) {
        String value = get(key);
        return value == null ? dflt : BoolUtil.isTrue(value.trim());
    }
}
