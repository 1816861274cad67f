/*
 * Opens a cloud-backed JDBC connection by turning the user's connection properties into a flat
 * Properties set that is passed to configureAndOpen. The constructor looks up the driver's
 * property provider and cloud property definitions in MetaContext, under a name taken from the
 * concrete class. open() checks credentials unless a security token is present, and may force
 * read-only mode. It then merges the configoptions string into the connection properties and
 * copies every property the cloud definitions know into one semicolon-separated list. Subclasses
 * supply getProductName and may add entries through addProperties, which runs just before
 * configureAndOpen.
 */
package dratalix.phoenix6_00_1096.api;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import dratalix.jdbc.base6_00_000569.BaseDriverPropertyInfos;
import dratalix.jdbc.base6_00_000569.ClassNames;
import dratalix.jdbc.base6_00_000569.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.auth.AuthScheme;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.props.BasePropertyDefinitions;
import dratalix.phoenix6_00_1096.api.props.BasePropertyProvider;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties2;
import dratalix.phoenix6_00_1096.jdbc.CloudConnectionBase;
import dratalix.phoenix6_00_1096.jdbc.ReadOnlyDriver;

/**
 * Base class for the implementation of a JDBC connection. It defines the properties
 * required to connect to the database.
 */
public abstract class AbstractConnection extends CloudConnectionBase {

	private static String footprint = "$Revision$";

	protected final BasePropertyProvider driverProps;
	protected final BasePropertyDefinitions cloudProps;
	
	/**
	 * Field initializers run before the constructor body, so this name is already set when the
	 * constructor uses it for both MetaContext lookups.
	 */
	private final String driverName = ClassNames.extractName(this.getClass().toString(),"ImplConnection");
	
	public AbstractConnection() {
	    driverProps=MetaContext.getPropertyProvider(driverName);
	    cloudProps=MetaContext.getPropertyDefinitions(driverName);
	}

	@Override
	protected ConnectionProperties createImplDatabaseMetaData() throws SQLException {
		return new CloudDatabaseMetaData(this);
	}
	
    /**
     * Driver-level property infos are added first, then the cloud definitions' infos, both into
     * the same results object.
     */
    @Override
    protected void getImplPropertyInfo(BaseDriverPropertyInfos results) {
		driverProps.fillDriverInfo(results);
		cloudProps.setDriverPropertyInfos(results);
	}

	protected String getDriverName() {
		return driverName;
	}
	
	@Override
	public abstract String getProductName();
	
	/**
	 * Reports the product name, which CloudDatabaseMetaData stores as its productName.
	 */
	@Override
	public String getDriverName2() throws ConversionException{
		return getProductName();
	}

    /**
     * Returns the message unchanged.
     */
    public String passThrough(String sqlMessage){
	return sqlMessage;
    }

	@Override
	public final void open() throws SQLException {
		Properties params = new Properties();
		
		String authMethodName = connProps.get("authenticationMethod");
		AuthScheme authScheme = driverProps.selectAuthMethod(authMethodName);
		// A non-empty securitytoken skips both the user check and the password check below.
		boolean usingTokenAuth = !StringUtils.isNullOrEmpty(connProps.get("securitytoken"));

		// Check that all mandatory parameters are set
		// Checking user - for preemptive authentication
		if (!usingTokenAuth && authScheme.isPreemptive() && StringUtils.isNullOrEmpty(connProps.getUser())) {
			throw ErrorFactory.missingProperty("user");
		}
		// Checking password - when using an authentication method that requires a password
		if (!usingTokenAuth && authScheme.requiresPassword() && StringUtils.isNullOrEmpty(connProps.getPassword())) {
			throw ErrorFactory.missingProperty("password");
		}

		// Read-only drivers may be configured to force the readonly property
		boolean forceReadOnly = false;
		if (this instanceof ReadOnlyDriver) {
			// The *readonly setting defaults to true, so a read-only driver forces read-only mode
			// unless its config turns it off.
			if (MetaContext.getDriverConfig(getDriverName()).getBoolean("*readonly", true)) {
				// The key is stored upper-case as READONLY, the same form the configoptions loop
				// compares against when it refuses to override it.
				connProps.setProperty("readonly".toUpperCase(), Boolean.TRUE.toString());
				forceReadOnly = true;
			}
		}

		char[] userGetChars = connProps.getUser();
		// A missing user becomes an empty string before toIdentifier, so the upper-casing below
		// never sees null.
		String userGet = toIdentifier(userGetChars==null?"":new String(userGetChars));

		// build the connection parameters from the connection properties
		String dbName = connProps.get("DATABASENAME");

		// The upper-cased user name feeds both the schema map lookup and the clouduser entry.
		String uName = userGet.toUpperCase();
		params.setProperty("database", resolveConfigPath(dbName, getSchemaMapName(uName, dbName)));
		params.setProperty("clouduser", uName);
		params.setProperty("cloudadapter", getProductName());
		params.setProperty("cloudconnectionstring", driverProps.toConnectionString(connProps, false));

		StringBuilder configOptionBuilder = null;
		String odbcOptions = connProps.get("configoptions");
		if(!StringUtils.isBlank(odbcOptions)){
			// config options have the form "(key=value;key=value)", the parentheses being optional
			odbcOptions = odbcOptions.trim();
			// Index of the last character; the string is trimmed and non-blank, so this is at
			// least 0. For "(A=1;B=2)" the parentheses are removed, giving "A=1;B=2".
			int odbcOptionsWithoutPEndSize = odbcOptions.length() - 1; 
			if ( odbcOptions.charAt(0) == '(' && odbcOptions.charAt(odbcOptionsWithoutPEndSize) == ')' ) {  
				odbcOptions = odbcOptions.substring(1, odbcOptionsWithoutPEndSize);
			}
			String[] odbcOptionsTable = odbcOptions.split(";");
			for (String odbcOption : odbcOptionsTable) {
				String[] keyValuePair = odbcOption.split("=");
				// Only pieces with exactly one '=' are taken, so "A=1=2" is ignored, and so is
				// "A=" because split drops the trailing empty part. When read-only is forced, a
				// READONLY entry here cannot undo it.
				if (keyValuePair.length == 2 && !(forceReadOnly && "readonly".toUpperCase().equals(keyValuePair[0].toUpperCase()))) { // strict length!
					String key = keyValuePair[0].toUpperCase();
					String value = keyValuePair[1]; // don't change case of values
					connProps.setProperty(key, value);
				}
			}
		}
		// Walks all connection properties, including those just merged from configoptions, and
		// joins each one the cloud definitions recognize as KEY=value with ';' between entries,
		// e.g. "A=1;B=2". The order follows the map's iteration.
		for (Map.Entry<?, ?> conProp : connProps.entrySet()) {
			String key = conProp.getKey().toString();

			if (cloudProps.getSettings().findProperty(key)!=null) {
				if (configOptionBuilder==null) {
					configOptionBuilder=new StringBuilder();
				}
				if (configOptionBuilder.length()>0) {
					configOptionBuilder.append(';');
				}				
				configOptionBuilder.append(key).append('=').append(conProp.getValue());

			}
		}
		// The raw option string is dropped once its pairs have been merged.
		connProps.remove("configoptions".toUpperCase());
		params.setProperty("cloudconfigoptions", (configOptionBuilder==null) ? "" : configOptionBuilder.toString() );
		params.setProperty("cloudschema",getDriverName().toUpperCase());
		params.setProperty("cloudcreatemap",getCreateMap());
		
		String persistenceInfo=connProps.get("persistenceInfo");
		
		if (persistenceInfo!=null){
			params.setProperty("cloudpersistenceinfo",persistenceInfo);
		}
		
		String persistenceUuid=connProps.get("persistenceID");
		if (persistenceUuid!=null){
			params.setProperty("cloudpersistenceid",persistenceUuid);
		}
		
		String disabledFeatures=connProps.get("disableFeatures");
		if (disabledFeatures!=null){
			params.setProperty("clouddisablefeatures",disabledFeatures);
		}
		
		String tz=connProps.get("clientTimezone");
		if (tz!=null){
			// The time zone is applied to this connection as well as passed on in the params.
			setTimeZone(tz);
			params.setProperty("cloudclienttimezone",tz);
		}
		
		String workarounds = connProps.get("appworkarounds");
		if (workarounds!=null){
			params.setProperty("cloudappworkarounds",workarounds);
		}
		
		// and a unique connection id
		String connectionId = UUID.randomUUID().toString();
		// A fresh random id is made on each call to open.
		params.setProperty(CONNECTION_ID_KEY,connectionId);
		
		// Runs after all standard entries are set, so a subclass can add to or overwrite them
		// before the connection is configured.
		addProperties(params);
		configureAndOpen(params,driverProps.toConnectionString(connProps, true));
	}

	/**
	 * Returns an empty string when a create mode is set. Otherwise the createmap property's
	 * default value is used as an index into createMapNames. With no default, the first non-null
	 * entry among indices 3, 4 and 1, tried in that order, is used, and an empty string is
	 * returned if all are null.
	 */
	private String getCreateMap() {
		String createMode = CloudConnectionBase.getCreateMode(connProps);
		if (!StringUtils.isNullOrEmpty(createMode)) {
			return "";
		} else {
			Short idx = (Short) driverProps.getProperties().findProperty("createmap").getDefaultValue();
			if (idx!=null){
				return ConnectionProperties2.createMapNames[idx];
			}else{
				for (int i : new int[] { 3, 4, 1 }) {
					if (ConnectionProperties2.createMapNames[i]!=null){
						return ConnectionProperties2.createMapNames[i];
					}					
				}				
			}
		}
		return "";
	}


	/**
	 * Adds further connection properties. Base implementation does nothing.
	 * 
	 * @param params
	 *            A {@link Properties} object, to which the required properties for connecting will be added.
	 * @throws SQLException
	 *             If anything goes wrong during the execution.
	 */
	protected void addProperties(Properties params) throws SQLException {
	}

	
	/**
	 * Returns false for every connection of this type.
	 */
	@Override
	public boolean requiresUserId() {
		return false;
	}
	
	/**
	 * Key in the params given to configureAndOpen under which open stores the per-call UUID.
	 */
	public static final String CONNECTION_ID_KEY="__connectionid";


}
