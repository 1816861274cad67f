package dratalix.jdbc.base6_00_000569;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the driver's property descriptions. They answer Driver.getPropertyInfo, and their
 * values are the defaults a new connection starts from.
 */
public class BaseDriverPropertyInfos {

    private final List<DriverPropertyInfo> infos = new ArrayList<DriverPropertyInfo>();

    /**
     * Adds one property; value is its default (null when it has none), choices the allowed values
     * of an enumerated property (else null).
     */
    public void add(String name, String value, String description, boolean required,
            String[] choices) {
        DriverPropertyInfo info = new DriverPropertyInfo(name, value);
        info.description = description;
        info.required = required;
        info.choices = choices;
        infos.add(info);
    }

    public DriverPropertyInfo[] toArray() {
        return infos.toArray(new DriverPropertyInfo[infos.size()]);
    }

    /**
     * Puts every default value into props, unless props already holds the key.
     */
    public void applyDefaults(BaseConnectionProperties props) {
        for (DriverPropertyInfo info : infos) {
            if (info.value != null && props.get(info.name) == null) {
                props.setProperty(info.name, info.value);
            }
        }
    }
}
