package dratalix.phoenix6_00_1096.jdbc;

import dratalix.jdbc.base6_00_000569.BaseConnectionProperties;
import dratalix.jdbc.base6_00_000569.BaseDriver;

/**
 * The driver of a cloud adapter. Before a connection opens, the adapter is registered with its
 * log configuration file under the connection's schema name, and the resulting log spec becomes
 * the spy attributes unless some are set.
 */
public abstract class CloudDriver extends BaseDriver {

    /**
     * The name of the schema a connection with these properties uses.
     */
    protected abstract String getSchemaName(BaseConnectionProperties props);

    @Override
    protected void prepareProperties(BaseConnectionProperties props) {
        String spec = CloudConnectionBase.buildCloudLogSpec(props.get("logconfigfile"),
                getSchemaName(props));
        if (spec != null && props.get("spyattributes") == null) {
            props.setProperty("spyattributes", spec);
        }
    }
}
