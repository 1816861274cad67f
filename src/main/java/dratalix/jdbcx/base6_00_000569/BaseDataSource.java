/*
 * Holds a driver's connection settings as nullable fields and turns them into a Properties object
 * and URL for opening a connection, and into a JNDI Reference for binding. getBaseProperties is
 * the single place that maps fields to property keys, and both connect and getReference read it,
 * so a property added there reaches both. Subclasses add their own settings through the protected
 * hooks, which connect and getReference call on every use. Plain, pooled and XA connections all
 * open through connect; pooled and XA ones are then wrapped in a BasePooledConnection.
 */
package dratalix.jdbcx.base6_00_000569;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseExceptions;
import dratalix.jdbc.base6_00_000569.BaseMessages;
import dratalix.jdbc.base6_00_000569.ClassNames;

/**
 * The data source of a driver key K (the class name before "DataSource"). It connects through
 * the driver dratalix.jdbc.k.KDriver with the URL jdbc:dratalix:k: followed by the subclass's
 * pairs (implGetPropertyNameValuePairs) and the base properties beside it; it is bound in JNDI
 * as a Reference that KDataSourceFactory (a DataSourceObjectFactory) turns back into a data
 * source. A property that is not set (null) is neither sent nor stored.
 */
public abstract class BaseDataSource
        implements DataSource, ConnectionPoolDataSource, XADataSource, Referenceable, Serializable {
    private static String footprint = "$Revision: #1 $";

    /**
     * Instances are Serializable; the log writer is transient and is not carried over.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Package-private settings where null means not set; the wrapper types Integer and Boolean let
     * an unset value be told apart from 0 or false.
     */
    String databaseName;
    String dataSourceName;
    String description;
    String portNumber;
    String roleName;
    String serverName;
    String spyAttributes;
    String alternateServers;
    String importStatementPool;
    String extendedOptions;
    String initializationString;
    String loadLibraryPath;
    String clientAppName;
    String clientHostName;
    String clientUser;
    String clientAcctInfo;
    String clientProgramID;
    String failoverMode;
    String failoverGranularity;
    String cryptoProtocolVersion;
    String servicePrincipalName;
    String loginConfigName;
    String randomGenerator;
    String secureRandomAlgorithm;
    String hostNameInCertificate;
    String keyPassword;
    String keystore;
    String keystorePassword;
    String truststore;
    String truststorePassword;
    String proxyHost;
    String proxyUser;
    String proxyPassword;
    Integer loginTimeout;
    Integer connectionRetryCount;
    Integer connectionRetryDelay;
    Integer bulkLoadBatchSize;
    Integer maxPooledStatements;
    Integer initialPoolSize;
    Integer minPoolSize;
    Integer maxPoolSize;
    Integer maxIdleTime;
    Integer propertyCycle;
    Integer insensitiveResultSetBufferSize;
    Integer resultsetMetaDataOptions;
    Integer queryTimeout;
    Integer workarounds;
    Integer convertNull;
    Integer catalogOptions;
    Integer proxyPort;
    Integer jdbcBehavior;
    Boolean loadBalancing;
    Boolean javaDoubleToString;
    Boolean enableBulkLoad;
    Boolean batchPerformanceWorkaround;
    Boolean registerStatementPoolMonitorMBean;
    Boolean failoverPreconnect;
    Boolean isTLSTunnel;
    Boolean useSystemProxyOptions;
    Boolean validateIsClosed;
    Boolean validateServerCertificate;
    /**
     * Private, yet still sent: getBaseProperties puts them under "user" and "password", and
     * connect then replaces both with its own arguments.
     */
    private String user;
    private String password;
    /**
     * Only stored and returned by the code here. Being transient, it is null in a deserialized
     * data source.
     */
    private transient PrintWriter logWriter;

    /**
     * The base properties that are set, under the keys of the Reference (the driver reads its
     * properties in any case).
     */
    private Map<String, String> getBaseProperties() {
        // A TreeMap keeps the keys sorted, so the same settings always give the Reference its
        // addresses in the same order. Numbers and booleans become their toString form, e.g.
        // maxPoolSize 10 is stored as "10" and loadBalancing true as "true".
        Map<String, String> p = new TreeMap<String, String>();
        put(p, "databaseName", databaseName);
        put(p, "dataSourceName", dataSourceName);
        put(p, "description", description);
        put(p, "password", password);
        put(p, "portNumber", portNumber);
        put(p, "roleName", roleName);
        put(p, "serverName", serverName);
        put(p, "user", user);
        put(p, "spyAttributes", spyAttributes);
        put(p, "loginTimeout", loginTimeout);
        put(p, "alternateServers", alternateServers);
        put(p, "connectionRetryCount", connectionRetryCount);
        put(p, "connectionRetryDelay", connectionRetryDelay);
        put(p, "loadBalancing", loadBalancing);
        // Several keys differ from the field names (JavaDoubleToString, JDBCBehavior,
        // applicationName, accountingInfo, programID); these keys, not the field names, are what
        // the Reference and the driver receive.
        put(p, "JavaDoubleToString", javaDoubleToString);
        put(p, "enableBulkLoad", enableBulkLoad);
        put(p, "bulkLoadBatchSize", bulkLoadBatchSize);
        put(p, "JDBCBehavior", jdbcBehavior);
        put(p, "batchPerformanceWorkaround", batchPerformanceWorkaround);
        put(p, "registerStatementPoolMonitorMBean", registerStatementPoolMonitorMBean);
        put(p, "maxPooledStatements", maxPooledStatements);
        put(p, "importStatementPool", importStatementPool);
        put(p, "initialPoolSize", initialPoolSize);
        put(p, "minPoolSize", minPoolSize);
        put(p, "maxPoolSize", maxPoolSize);
        put(p, "maxIdleTime", maxIdleTime);
        put(p, "propertyCycle", propertyCycle);
        put(p, "insensitiveResultSetBufferSize", insensitiveResultSetBufferSize);
        put(p, "extendedOptions", extendedOptions);
        put(p, "resultsetMetaDataOptions", resultsetMetaDataOptions);
        put(p, "initializationString", initializationString);
        put(p, "loadLibraryPath", loadLibraryPath);
        put(p, "applicationName", clientAppName);
        put(p, "clientHostName", clientHostName);
        put(p, "clientUser", clientUser);
        put(p, "accountingInfo", clientAcctInfo);
        put(p, "programID", clientProgramID);
        put(p, "workarounds", workarounds);
        put(p, "convertNull", convertNull);
        put(p, "queryTimeout", queryTimeout);
        put(p, "failoverMode", failoverMode);
        put(p, "failoverGranularity", failoverGranularity);
        put(p, "failoverPreconnect", failoverPreconnect);
        put(p, "catalogOptions", catalogOptions);
        put(p, "cryptoProtocolVersion", cryptoProtocolVersion);
        put(p, "servicePrincipalName", servicePrincipalName);
        put(p, "loginConfigName", loginConfigName);
        put(p, "randomGenerator", randomGenerator);
        put(p, "secureRandomAlgorithm", secureRandomAlgorithm);
        put(p, "hostNameInCertificate", hostNameInCertificate);
        put(p, "isTLSTunnel", isTLSTunnel);
        put(p, "keyPassword", keyPassword);
        put(p, "keystore", keystore);
        put(p, "keystorePassword", keystorePassword);
        put(p, "truststore", truststore);
        put(p, "truststorePassword", truststorePassword);
        put(p, "proxyHost", proxyHost);
        put(p, "proxyPort", proxyPort);
        put(p, "proxyUser", proxyUser);
        put(p, "proxyPassword", proxyPassword);
        put(p, "useSystemProxyOptions", useSystemProxyOptions);
        put(p, "validateIsClosed", validateIsClosed);
        put(p, "validateServerCertificate", validateServerCertificate);
        return p;
    }

    private static void put(Map<String, String> p, String key, Object value) {
        if (value != null) {
            p.put(key, value.toString());
        }
    }

    /** The key K of this data source's classes. */
    private String getDriverKey() {
        // Worked out from the runtime class on each call, so a subclass gets its own key without
        // overriding anything.
        return ClassNames.extractName(getClass().getName(), "DataSource");
    }

    /**
     * Sets up logging before a connection opens; the base has none of its own (spyAttributes
     * goes to the driver as a property).
     */
    protected void initializeLogging() {
    }

    /** Adds the subclass's properties to the Reference (see upsertReference). */
    protected void implAddProperties(Reference ref) {
    }

    /** The subclass's connection properties as "key=value;key=value". */
    protected String implGetPropertyNameValuePairs() throws SQLException {
        // Empty in the base, so the URL then ends right after the key and its colon.
        return "";
    }

    /**
     * Replaces the value stored under key; a null value removes it.
     */
    protected static void upsertReference(Reference ref, String key, String value) {
        // Only the first address of this type is removed, and the break stops the loop before the
        // removal shifts the later indexes. getReference passes distinct map keys, so there is at
        // most one match there.
        for (int i = 0; i < ref.size(); i++) {
            if (ref.get(i).getType().equals(key)) {
                ref.remove(i);
                break;
            }
        }
        if (value != null) {
            ref.add(new StringRefAddr(key, value));
        }
    }

    @Override
    public Reference getReference() throws NamingException {
        // Names come from the runtime class's package and key: for key Foo in package a.b the
        // class is a.b.FooDataSource and the factory a.b.FooDataSourceFactory; the null factory
        // location leaves JNDI to load the factory from the class path.
        String key = getDriverKey();
        String pkg = getClass().getPackage().getName() + "." + key;
        Reference ref = new Reference(pkg + "DataSource", pkg + "DataSourceFactory", null);
        for (Map.Entry<String, String> e : getBaseProperties().entrySet()) {
            upsertReference(ref, e.getKey(), e.getValue());
        }
        // Runs after the base values, so a subclass entry replaces a base value stored under the
        // same key.
        implAddProperties(ref);
        return ref;
    }

    /**
     * Opens a connection of the driver with this data source's properties; user and password
     * stand for the data source's own.
     */
    private BaseConnection connect(String user, String password) throws SQLException {
        // Runs first, on every connection.
        initializeLogging();
        String key = getDriverKey();
        Properties info = new Properties();
        info.putAll(getBaseProperties());
        // The stored user and password are dropped first, so only the arguments count:
        // getConnection(null, null) sends no credentials even after setUser was called.
        info.remove("user");
        info.remove("password");
        if (user != null) {
            info.setProperty("user", user);
        }
        if (password != null) {
            info.setProperty("password", password);
        }
        // For key Foo this gives dratalix.jdbc.foo.FooDriver; Locale.ROOT keeps the lowercasing
        // independent of the default locale.
        String driverClass = "dratalix.jdbc." + key.toLowerCase(Locale.ROOT) + "." + key + "Driver";
        Driver driver;
        try {
            // A new driver instance for each connection, created by reflection through the
            // no-argument constructor rather than looked up through DriverManager.
            driver = (Driver) Class.forName(driverClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing class or a failed construction becomes error 6011 with SQLState 08001
            // naming the class, with the reflective exception kept as the cause.
            throw new BaseExceptions(new BaseMessages()).createException(6011,
                    new String[]{driverClass}, "08001", 6011, e);
        }
        // The result is cast to BaseConnection, so the driver has to return that class.
        return (BaseConnection) driver.connect(getUrl(key), info);
    }

    /** The URL with the subclass's pairs, which the driver ranks above the Properties. */
    private String getUrl(String key) throws SQLException {
        return "jdbc:dratalix:" + key.toLowerCase() + ":" + implGetPropertyNameValuePairs();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Uses the stored user and password, either of which may be null.
        return connect(user, password);
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        return connect(user, password);
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        // Pooled connections are built the same way as XA ones; all of them come back as
        // BasePooledConnection.
        return getXAConnection(user, password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return getXAConnection(user, password);
    }

    @Override
    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(user, password);
    }

    /**
     * The XA resource of the connection is the same resource manager as that of any other
     * connection with the same URL and user.
     */
    @Override
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        // The second argument is the resource-manager identity: key Foo with no subclass pairs and
        // user app gives "jdbc:dratalix:foo:;user=app", and a null user gives ";user=null". The
        // password is not part of it, and getUrl runs a second time, after the connection is open.
        return new BasePooledConnection(connect(user, password),
                getUrl(getDriverKey()) + ";user=" + user);
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Takes an int, so once set the value can't be returned to unset through this setter;
     * setProxyPort and setLoginTimeout work the same way.
     */
    public void setJDBCBehavior(int jdbcBehavior) {
        this.jdbcBehavior = jdbcBehavior;
    }

    public void setSpyAttributes(String spyAttributes) {
        this.spyAttributes = spyAttributes;
    }

    public String getSpyAttributes() {
        return spyAttributes;
    }

    public void setEnableBulkLoad(Boolean enableBulkLoad) {
        this.enableBulkLoad = enableBulkLoad;
    }

    public Boolean getEnableBulkLoad() {
        return enableBulkLoad;
    }

    public void setBulkLoadBatchSize(Integer bulkLoadBatchSize) {
        this.bulkLoadBatchSize = bulkLoadBatchSize;
    }

    public Integer getBulkLoadBatchSize() {
        return bulkLoadBatchSize;
    }

    public void setMaxPooledStatements(Integer maxPooledStatements) {
        this.maxPooledStatements = maxPooledStatements;
    }

    public Integer getMaxPooledStatements() {
        return maxPooledStatements;
    }

    public void setImportStatementPool(String importStatementPool) {
        this.importStatementPool = importStatementPool;
    }

    public String getImportStatementPool() {
        return importStatementPool;
    }

    public void setRegisterStatementPoolMonitorMBean(Boolean register) {
        this.registerStatementPoolMonitorMBean = register;
    }

    public Boolean getRegisterStatementPoolMonitorMBean() {
        return registerStatementPoolMonitorMBean;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Returns null while unset, unlike getLoginTimeout.
     */
    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    @Override
    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    @Override
    public int getLoginTimeout() {
        // An unset timeout reads as 0 here but is still left out of the properties sent to the
        // driver.
        return loginTimeout == null ? 0 : loginTimeout;
    }

    @Override
    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    @Override
    public PrintWriter getLogWriter() {
        return logWriter;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Always throws; no parent logger is offered.
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object's own types unwrap; there is nothing inside to delegate to, so any
        // other interface fails as not supported.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new BaseExceptions(new BaseMessages()).notSupported("unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        // Matches unwrap: true exactly when unwrap would return this object.
        return iface.isInstance(this);
    }
}
