package dratalix.jdbc.base6_00_000569;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.ConnectionStringParser;

/**
 * The java.sql.Driver of a driver key K (the class name before "Driver"). It accepts URLs
 * jdbc:dratalix:k:key=value;key=value... (k is K in lower case, any case matches). A connection's
 * properties are the driver's defaults, overridden by the Properties given beside the URL,
 * overridden by the URL's pairs; keys are case-insensitive.
 */
public abstract class BaseDriver implements Driver {

    static final String PROTOCOL = "jdbc:dratalix:";

    public static final int MAJOR_VERSION = 6;
    public static final int MINOR_VERSION = 0;

    /** The version of the base, with its build and the build of the utilities it uses. */
    public static final String VERSIONS = "6.00.0569 (B0569, U0303)";

    /** The URL is not valid: {0}. */
    static final int INVALID_URL = 6010;

    String getDriverKey() {
        return ClassNames.extractName(getClass().getName(), "Driver");
    }

    String getUrlPrefix() {
        return PROTOCOL + getDriverKey().toLowerCase() + ":";
    }

    @Override
    public boolean acceptsURL(String url) {
        String prefix = getUrlPrefix();
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        BaseConnection connection = ClassNames.getConnection(getDriverKey());
        BaseConnectionProperties props = getConnectionProperties(url, info, connection.impl);
        prepareProperties(props);
        connection.url = url;
        connection.open(props);
        return connection;
    }

    /**
     * The driver's defaults, then info, then the URL's pairs.
     */
    BaseConnectionProperties getConnectionProperties(String url, Properties info,
            BaseImplConnection impl) throws SQLException {
        BaseConnectionProperties props = new BaseConnectionProperties();
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                props.setProperty(name, info.getProperty(name));
            }
        }
        try {
            ErrorFactory errors = new ErrorFactory(null,
                    new TraceLogger2(Logger.getLogger(BaseDriver.class.getName())));
            Properties pairs = ConnectionStringParser.parse(url.substring(getUrlPrefix().length()),
                    errors);
            for (String name : pairs.stringPropertyNames()) {
                props.setProperty(name, pairs.getProperty(name));
            }
        } catch (RuntimeException e) {
            throw new BaseExceptions(new BaseMessages()).createException(INVALID_URL,
                    new String[]{url}, "08001", INVALID_URL, e);
        }
        BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
        impl.getImplPropertyInfo(infos);
        infos.applyDefaults(props);
        return props;
    }

    /**
     * Last changes to the properties of a new connection before it opens.
     */
    protected void prepareProperties(BaseConnectionProperties props) {
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
        ClassNames.createImplConnection(getDriverKey()).getImplPropertyInfo(infos);
        return infos.toArray();
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Prints the driver's name, version and command line usage to System.out. Opens no
     * connection and never throws.
     */
    public static void printBanner(BaseDriver driver) {
        String key = driver.getDriverKey();
        String version = VERSIONS;
        try {
            BaseConnection connection = ClassNames.getConnection(key);
            version = ClassNames.metaDataProvider.getMetaData(connection, null).getDriverVersion();
        } catch (Throwable t) {
            // the base version is printed
        }
        System.out.println(key + " JDBC driver " + MAJOR_VERSION + "." + MINOR_VERSION
                + ", version " + version);
        System.out.println("URL: " + driver.getUrlPrefix() + "key=value;...");
        System.out.println("Usage: java -jar <driver jar> [--version | --types [host:port]"
                + " | --model <dita dir> <long> <url> [host:port] | -portal]");
    }

    /**
     * The name under which a broker knows the adapter of the given key: its driver class.
     */
    public static String resolveAdapterName(String adapterKey) {
        return ClassNames.className(adapterKey, "Driver");
    }
}
