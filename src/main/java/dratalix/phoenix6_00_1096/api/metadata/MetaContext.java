/*
 * Keeps a process-wide registry of API drivers, keyed case-insensitively, and, per instance, the
 * metadata state behind one set of map files named from baseName. The static find and get methods
 * each lock driverEntries and read one DriverEntry. The first successful open chooses a create
 * mode, may delete stale files, writes and loads the config file, and checks the stored session
 * options against the new connection string. It then starts a RestSession and loads or rebuilds
 * the native metadata and joinMetadata. A later open only checks consistency, and refresh,
 * refreshEntity, saveConfig and the lookup methods depend on state that open sets.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import dratalix.jdbc.base6_00_000569.BaseDriver;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.PhoenixErrors;
import dratalix.phoenix6_00_1096.api.RequestPool;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.ConnectionContext;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.io.ConnectionFactory;
import dratalix.phoenix6_00_1096.api.props.BasePropertyDefinitions;
import dratalix.phoenix6_00_1096.api.props.BasePropertyProvider;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties2;
import dratalix.phoenix6_00_1096.api.schematool.MappedSchema;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.zephyr.DriverBase;
import dratalix.phoenix6_00_1096.api.zephyr.ParameterExpander;
import dratalix.phoenix6_00_1096.jdbc.CloudConnectionBase;
import dratalix.phoenix6_00_1096.sql.NameFactory;
import dratalix.phoenix6_00_1096.sql.SessionOptions;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.lib.FileAccess;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;
import dratalix.util6_00_000303.PropertyResource;

public class MetaContext extends MetadataBase implements MappingTags
{
  static String footprint = "$Revision$";
  
  /**
   * Suffixes that deleteStaleFiles appends to baseName; a caller keeps a file by passing its
   * suffix in ignoreFiles.
   */
  private static final String[] FILE_SUFFIXES = {".config", ".log", ".script", ".cache", ".properties", ".backup", ".app.log", ".rest"};
  /**
   * False until an open call runs to the end; a later open then skips loading and only checks the
   * new properties against the stored state.
   */
  private boolean                        initialized;
  static final int                       MIN_VERSION = 1;
  static final int                       version     = 3;

  final String                           baseName;
  private final String productName;
  /**
   * Written by writeConfigFile; open deletes it again on failure when it did not exist before that
   * call.
   */
  final String                           configFile;
  /**
   * Built by loadOrCreateMetadata through MetaMapBuilder; getEntityByName, getEntityAt and
   * getSchemaCount read it, so they work only after open or refresh.
   */
  JoinMetadata                           joinMetadata;
  MetaMapInfo                            metaMapInfo;
  public MapDatabase                          mapDatabase;

  UserMeta[]                            schemas;

  final HashMap<String, XmlNamedValue>           namedValues  = new HashMap<String, XmlNamedValue>();
  
  /**
   * Plain HashMap, so getSchemaByName and resolveSchemaName match schema names exactly, with case.
   */
  final HashMap<String, UserMeta>                schemasByName = new HashMap<String, UserMeta>();                                                                                    
														        
  /**
   * Create mode fixed by the first open; a later open in mode 1 or 3 with a different mode fails
   * with error 9090.
   */
  private int                            createMapMode;
  /**
   * Set from the user schema on the first open; later non-pooled opens must name the same schema.
   */
  private UserMeta                       defaultSchema;
  final TraceLogger2                            logger;
  public final ErrorFactory              errors;
  private SessionOptions                           sessionOptions;

  AbstractApiDriver driver;
  private String                         nativeName;

  /**
   * True when the connection factory pools or a request pool exists; it lets a later open use
   * another user schema and makes the user name the proxy principal for ConfigLoader.
   */
  private boolean                        pooled;

  /**
   * Created once per context by the driver's createHelper in the constructor.
   */
  private final RequestPool              requestPool;

 
  
  public String getNativeName()
  {
    return nativeName;
  }

  public void setNativeName(String nativeName)
  {
    this.nativeName = nativeName;
  }

  
  public boolean isCacheable()
  {
    return driver.isCacheable();
  }

  /**
   * driverKey must be registered first: findDriver returns null for an unknown key and the
   * createHelper call then fails.
   */
  public MetaContext(String driverKey, String productName, String baseName)
  {
    // One logger per product name, so contexts of the same product share a logger name.
    this.logger = new TraceLogger2(Logger.getLogger("datadirect.cloud.sql." + productName));
    this.errors = new ErrorFactory(null, logger);
    this.productName = productName;
    this.baseName = baseName;
    this.configFile = baseName + ".config";
    this.mapDatabase = null;
    this.driver = findDriver(driverKey);
    this.requestPool = this.driver.createHelper();
  }

  public RequestPool getRequestPool()
  {
    return requestPool;
  }

  /**
   * The request pool that creates and releases the driver sessions of this context, or null.
   */
  public RequestPool getSessionFactory()
  {
    return getRequestPool();
  }
  
  TraceLogger2 getLogger()
  {
	  return logger;
  }

  
  public AbstractApiDriver getDriver()
  {
    return driver;
  }

  public String getBaseName()
  {
    return baseName;
  }

  /**
   * Immutable record of one registered driver. Its constructor loads the JDBC driver class by
   * naming convention and picks a ConnectionContext, cached or freshly read.
   */
  private static class DriverEntry
  {
    @SuppressWarnings("unchecked")
    private DriverEntry(String driverKey, AbstractApiDriver driver, BasePropertyProvider propertyProvider, BasePropertyDefinitions propertyDefinitions, 
        Class<? extends DriverBase> adapterClass, Class<? extends ParameterExpander> expanderClass)
    {
      // Class name by convention: key "Foo" gives "dratalix.jdbc.foo.FooDriver".
      String jdbcDriverName = "dratalix.jdbc." + driverKey.toLowerCase(Locale.ROOT) + '.' + driverKey + "Driver";
      try
      {
        this.driver = driver;
        this.propertyProvider = propertyProvider;
        this.propertyDefinitions = propertyDefinitions;
        this.adapterClass = adapterClass;
        this.expanderClass = expanderClass;
        // Class.forName also initializes the driver class; if the class is missing, the catch
        // below reports error 9970 with the class name.
        this.jdbcDriverClass = (Class<? extends BaseDriver>)Class.forName(jdbcDriverName);
        // A cached context is taken over by the entry and removed from cachedContexts, so it
        // belongs only to this entry from then on.
        ConnectionContext cc = cachedContexts.get(driverKey);
        if (cc == null)
        {
          // Reads the properties resource named after the lowercased key next to the driver class;
          // key "Foo" gives "foo.properties".
          PropertyResource props = new PropertyResource(jdbcDriverClass, driverKey.toLowerCase(Locale.ROOT) + ".properties");
          this.connectionContext = new ConnectionContext(props);
        }
        else
        {
          cachedContexts.remove(driverKey);
          connectionContext = cc;
        }
        // Read under "buildid", with "????" passed as the fallback value.
        this.buildNumber = this.connectionContext.get("buildid", "????");
      }
      catch (ClassNotFoundException e)
      {
        throw ErrorFactory.createError(null, e, 9970, new Object[]{ jdbcDriverName });
      }
      catch (Exception e)
      {
        // Any other failure while building the entry, such as reading the properties, becomes an
        // SqlException with state HY000.
        throw new SqlException(e, e.getMessage(), "HY000", 6013);
      }
    }

    private final Class<? extends BaseDriver>                  jdbcDriverClass;
    private final AbstractApiDriver                     driver;
    private final BasePropertyProvider             propertyProvider;
    private final BasePropertyDefinitions          propertyDefinitions;
    private final Class<? extends DriverBase>             adapterClass;
    private final Class<? extends ParameterExpander> expanderClass;
    private final ConnectionContext                   connectionContext;
    private final String                   buildNumber;
  }

  /**
   * Case-insensitive, so "foo" and "FOO" are one key, and iteration runs in that sorted order;
   * every access in this class holds this map's lock.
   */
  private static final Map<String, DriverEntry>           driverEntries  = new TreeMap<String, DriverEntry>(
                                                                             String.CASE_INSENSITIVE_ORDER);
  /**
   * Contexts by key, with the same case rules; findConnectionContext returns one for an
   * unregistered key, and DriverEntry takes one over on registration.
   */
  private static final Map<String, ConnectionContext>           cachedContexts = new TreeMap<String, ConnectionContext>(
                                                                             String.CASE_INSENSITIVE_ORDER);

  /**
   * The first registration of a key wins: later calls with the same key in any case change
   * nothing. If the entry constructor throws, nothing is stored.
   */
  public static synchronized void register(String driverKey, AbstractApiDriver driver, BasePropertyProvider propertyProvider,
      BasePropertyDefinitions propertyDefinitions, Class<? extends DriverBase> adapterClass, Class<? extends ParameterExpander> expanderClass)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      if (entry == null)
      {
        entry = new DriverEntry(driverKey, driver, propertyProvider, propertyDefinitions, adapterClass, expanderClass);
        driverEntries.put(driverKey, entry);
      }
    }
  }

  /**
   * Returns null for an unregistered key.
   */
  public static AbstractApiDriver findDriver(String driverKey)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      return (entry == null) ? null : entry.driver;
    }
  }

  /**
   * Matches by class name, not by Class identity, scanning entries in key order; returns null when
   * no registered driver uses that class.
   */
  public static AbstractApiDriver findDriverFor(BaseDriver jdbcDriver)
  {
    String jdbcDriverName = jdbcDriver.getClass().getName();
    synchronized (driverEntries)
    {
      for (DriverEntry entry : driverEntries.values())
      {
        if (jdbcDriverName.equals(entry.jdbcDriverClass.getName()))
        {
          return entry.driver;
        }
      }
    }
    return null;
  }

  public static BasePropertyProvider findPropertyProvider(String driverKey)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      return (entry == null) ? null : entry.propertyProvider;
    }
  }

  public static BasePropertyDefinitions findPropertyDefinitions(String driverKey)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      return (entry == null) ? null : entry.propertyDefinitions;
    }
  }

  public static Class<? extends DriverBase> findDriverClass(String driverKey)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      return (entry == null) ? null : entry.adapterClass;
    }
  }

  public static Class<? extends ParameterExpander> findParameterExpanderClass(String driverKey)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      return (entry == null) ? null : entry.expanderClass;
    }
  }

  /**
   * Tries three sources in order: the registered entry, a cached context, then a fresh read of the
   * driver's properties. The fresh context is not stored, so each call for an unregistered and
   * uncached key reads the resource again. Any failure, including a missing class, becomes an
   * SqlException with state HY000.
   */
  public static ConnectionContext findConnectionContext(String driverKey)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      if (entry == null)
      {
        ConnectionContext cc = cachedContexts.get(driverKey);
        if (cc == null)
        {
          // not registered: load the driver's properties directly
          try
          {
            Class<?> jdbcDriverClass = Class.forName("dratalix.jdbc." + driverKey.toLowerCase(Locale.ROOT)
                + '.' + driverKey + "Driver");
            PropertyResource props = new PropertyResource(jdbcDriverClass, driverKey.toLowerCase(Locale.ROOT) + ".properties");
            return new ConnectionContext(props);
          }
          catch (Exception e)
          {
            throw new SqlException(e, e.getMessage(), "HY000", 6013);
          }
        }
        else
          return cc;
      }
      else
        return entry.connectionContext;
    }
  }

  /**
   * Same as findPropertyProvider.
   */
  public static BasePropertyProvider getPropertyProvider(String driverKey)
  {
    return findPropertyProvider(driverKey);
  }

  /**
   * Same as findPropertyDefinitions.
   */
  public static BasePropertyDefinitions getPropertyDefinitions(String driverKey)
  {
    return findPropertyDefinitions(driverKey);
  }

  /**
   * Same as findConnectionContext.
   */
  public static ConnectionContext getConnectionContext(String driverKey)
  {
    return findConnectionContext(driverKey);
  }

  /**
   * The configuration of the driver, read from its properties file; same as findConnectionContext.
   */
  public static ConnectionContext getDriverConfig(String driverKey)
  {
    return findConnectionContext(driverKey);
  }

  /**
   * Same as findDriverFor.
   */
  public static AbstractApiDriver getApiDriver(BaseDriver jdbcDriver)
  {
    return findDriverFor(jdbcDriver);
  }

  /**
   * The JDBC driver class of the key, as loadDriverClass finds it; resources of the driver are
   * read next to it.
   */
  public static Class<? extends BaseDriver> getDriverClass(String driverKey)
  {
    return loadDriverClass(driverKey);
  }

  /**
   * Returns "????" for an unregistered key.
   */
  public static String getBuildNumber(String driverKey)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      return (entry == null) ? "????" : entry.buildNumber;
    }
  }

  /**
   * Prefers the registered class and releases the lock before loading by naming convention; unlike
   * findConnectionContext, a missing class here gives error 9970.
   */
  public static Class<? extends BaseDriver> loadDriverClass(String driverKey)
  {
    synchronized (driverEntries)
    {
      DriverEntry entry = driverEntries.get(driverKey);
      if (entry != null)
      {
        return entry.jdbcDriverClass;
      }
    }
    String jdbcDriverName = "dratalix.jdbc." + driverKey.toLowerCase(Locale.ROOT) + '.' + driverKey
        + "Driver";
    try
    {
      @SuppressWarnings("unchecked")
      final Class<? extends BaseDriver> jdbcDriverClass = (Class<? extends BaseDriver>)Class
          .forName(jdbcDriverName);
      return jdbcDriverClass;
    }
    catch (ClassNotFoundException e)
    {
      throw ErrorFactory.createError(null, e, 9970, new Object[]{ jdbcDriverName });
    }
  }

  /**
   * Returns a new array of the keys as first registered, in case-insensitive order.
   */
  public static String[] getRegisteredKeys()
  {
    synchronized (driverEntries)
    {
      String[] drivers = new String[driverEntries.size()];
      int index = 0;
      for (String driver : driverEntries.keySet())
      {
        drivers[index++] = driver;
      }
      return drivers;
    }
  }

  /**
   * Opens the context for one connection and returns an Adapter with one field for each schema in
   * joinMetadata. On a first call, any failure deletes a config file that this call created and
   * rethrows: SqlException unchanged, anything else wrapped as error 458.
   */
  public Adapter open(HsqlProperties properties, SessionOptions sessionOptions)
  {
    this.sessionOptions = sessionOptions;
    // Without a clouduser property the empty name is used as the user schema; it must still be
    // found in schemasByName below.
    String adapterSchemaName = "";

    String cloudUser = properties.getProperty("clouduser");
    if (cloudUser != null)
    {
      adapterSchemaName = cloudUser;
    }

    String cloudConnectionString = properties.getProperty("cloudconnectionstring");
    String configOptions = properties.getProperty("cloudconfigoptions");
    String cloudSchema = properties.getProperty("cloudschema");

    String adapterName = properties.getProperty("cloudadapter");

    XmlOutput xmlOut = null;

    Adapter applicationIface = new Adapter(productName);

    List<MappedSchema> viewList = null;

    int createMode = resolveCreateMode(properties);

    boolean writeConfig = false;
    boolean configExists = true;
    // Modes 1 and 3 rebuild the map files: an existing config is deleted along with the other
    // stale files, and a new one is written. Mode 2 requires an existing config and skips option
    // checks.
    boolean readMapFile = createMode == 1 || createMode == 3;

    String proxyPrincipal = null;
    
    try
    {
      if (initialized)
      {
        // Example: a first open in mode 0 and a second in mode 1 fail with "createMap=0" vs.
        // "createMap=1".
        if ((readMapFile) && (this.createMapMode != createMode))
        {
          if (logger.isLoggable(Level.CONFIG))
          {
            logger.startRecord();
            logger.intAttribute("CONFIG_OPTIONS_MISMATCH", 3);
            logger.element("createMap").intAttribute("old", this.createMapMode).intAttribute("new", createMode).endElement();
            logger.log(Level.CONFIG, "MetaDatabase.open");
          }
          throw ErrorFactory.error(9090, "\"createMap=" + createMapMode + "\" vs. \"createMap=" + createMode + '"');
        }

        if (createMode != 2)
        {
          verifyConfigOptions(cloudSchema, configOptions);
        }
      }
      else
      {
        // Store the desired createMode
        this.createMapMode = createMode;

        FileAccess fileSource = sessionOptions.getFileAccess();

        configExists = fileSource.exists(configFile);

        // adapterName must name a registered driver, or applyDefaults fails on null.
        ConnectionFactory connFactory = findDriver(adapterName);
        connFactory.applyDefaults(properties);

        pooled = connFactory.isPooled() || this.requestPool != null;
        proxyPrincipal = pooled ? adapterSchemaName : null;

        // The existing config is deleted with all other map files and then treated as missing, so
        // a fresh one is written below.
        if (configExists && readMapFile)
        {
          deleteStaleFiles(adapterName);
          configExists = false;
        }

        // Mode 2 cannot create a config, so a missing config fails with error 465.
        if (!configExists)
        {
          if (createMode == 2)
          {
            throw ErrorFactory.error(465, baseName);
          }

          String url = connFactory.getSettings(cloudConnectionString).getOptionString();
          ConnectionProperties options = connFactory.getOption(configOptions);
          String optionString = options.getOptionString();
          xmlOut = new XmlOutput();
          writeConfig = writeConfigFile(sessionOptions, xmlOut, adapterName, adapterSchemaName, cloudSchema, url, optionString, viewList,
              options);
        }

        try
        {
          ConfigLoader.load(this, fileSource, connFactory, proxyPrincipal, readMapFile);
        }
        catch (ConversionException errorLoadingMap)
        {
          // Error -9525 is taken as an old map version; the version is cut from the message
          // between "version of " and ", but ". For example, "... version of 1, but ..." gives
          // "1", which keeps only the config file; any other version also keeps the script file.
          if (errorLoadingMap.getErrorCode() == -9525)
          {
            try
            {
              String partialMessage = "version of ";
              String message = errorLoadingMap.getMessage();
              int startIdx = message.indexOf(partialMessage) + partialMessage.length();
              int endIdx = message.indexOf(", but ");
              String versionNumber = message.substring(startIdx, endIdx);
              if ("1".equals(versionNumber))
                // keep only the config file
                deleteStaleFiles(adapterName, ".config");
              else
                // keep the config and script files
                deleteStaleFiles(adapterName, ".config", ".script");
            }
            catch (SqlException upgradeMap)
            {
              // Only a -9089 deletion failure aborts the upgrade; other SqlException codes are
              // ignored and the config is rewritten anyway.
              if (upgradeMap.getErrorCode() == -9089)
                throw ErrorFactory.error(9089, "Auto Upgrade of Map files failed.");
            }
            // Marks the config as created by this call, so a later failure deletes it and the
            // option check below is skipped.
            configExists = false;

            String url = connFactory.getSettings(cloudConnectionString).getOptionString();
            ConnectionProperties options = connFactory.getOption(configOptions);
            String optionString = options.getOptionString();
            xmlOut = new XmlOutput();
            writeConfig = writeConfigFile(sessionOptions, xmlOut, adapterName, adapterSchemaName, cloudSchema, url, optionString, viewList,
                options);

            // load again as our map file should be upgraded now
            ConfigLoader.load(this, fileSource, connFactory, proxyPrincipal, readMapFile);
          }
          else
            throw errorLoadingMap;
        }

        // Options are verified only against a config that existed before this call and was not
        // rewritten.
        if (configExists && createMode != 2)
        {
          verifyConfigOptions(cloudSchema, configOptions);
        }
      }

      // The user schema must be known after loading, otherwise error 9037.
      UserMeta schemaArr = getSchemaByName(adapterSchemaName);
      
      if (schemaArr == null) 
      {
        throw ErrorFactory.error(9037, adapterSchemaName);
      }

      
      if (initialized)
      {
        String currentDefaultSchemaName = this.defaultSchema.getName(); 
        // On reopen, the user schema must equal the default schema, ignoring case, unless the
        // context is pooled; otherwise error 9038.
        if (!currentDefaultSchemaName.equalsIgnoreCase(adapterSchemaName) && !pooled)
        {
          throw PhoenixErrors.createCodedError(
              9038, new Object[] { currentDefaultSchemaName, adapterSchemaName });
        }
      }
      else
      {
        this.defaultSchema = schemaArr;
      }

      /**
       * The stored connection string must match the new one; a mismatch is an error.
       */
      RestSession session = null;

      HashMap<String, Integer> oldSchemaViews = null;

      // Looks up the driver recorded in the loaded map info, not the field driver and not
      // adapterName.
      final AbstractApiDriver driver = findDriver(metaMapInfo.getAdapterType());

      String url = metaMapInfo.getSessionOptions();

      // The new connection string is appended after the stored session options. The normalized
      // result must equal the normalized stored options, or compareOptions throws 9091. For
      // example, stored "a=1" and new "a=1" pass; new "a=2" fails.
      StringBuilder sb = new StringBuilder();
      sb.append(metaMapInfo.getSessionOptions());
      sb.append(";");
      sb.append(cloudConnectionString);

      ConnectionProperties sessionProperties = driver.getSettings(sb.toString());
      String normalizedOldSessionOptions = driver.getSettings(url).getNormalizedString();
      String normalizedNewSessionOptions = sessionProperties.getNormalizedString();
      sessionProperties.getOptionString();

      compareOptions(1, normalizedNewSessionOptions, normalizedOldSessionOptions, 9091);

      String oldOptions = metaMapInfo.getConfigOptions();
      ConnectionProperties aprops = driver.getOption(oldOptions);

      // On reopen the existing joinMetadata is attached before startSession; on the first open it
      // is attached only after it is built below.
      session = driver.newStatement(applicationIface, sessionProperties, aprops, this);
      session.setConnectionId( properties.getProperty("__connectionid") );
      if (initialized)
        session.setJoinMetadata(joinMetadata);

      session.startSession(); // NB after this point the mapfile is assumed to be correct.
                        // ie it was correctly written by us

      if (!initialized)
      {
        boolean forceRecreate = sessionProperties.getBoolean("refreshschema");
        // Options changed while the session started are written back to the config at once.
        if (aprops.isDirty())
        {
          if (xmlOut == null)
            xmlOut = new XmlOutput();
          writeConfigFile(sessionOptions, xmlOut, adapterName, adapterSchemaName, cloudSchema, sessionProperties.getOptionString(), aprops.getOptionString(),
              viewList, aprops);
          aprops.setDirty(false);
        }

        if (aprops.isRefreshRequested())
        {
          forceRecreate = true;
          aprops.setRefreshRequested(false);
        }

        // Mode 2 never asks the session whether a refresh is needed; the native name comes from
        // joinMetadata when it exists, else from the field.
        if (!forceRecreate && createMode != 2)
          forceRecreate = session.needsRefresh(joinMetadata != null ? joinMetadata.getNativeName() : nativeName);

        // Without an explicit identifiercase, a case-sensitive driver gets 0 and any other driver
        // gets 1.
        Integer identifierCase = aprops.getInteger("identifiercase");
        if (identifierCase == null)
          identifierCase = (driver.isCaseSensitive() ? 0 : 1);
        sessionOptions.setIdentifierCase(identifierCase);

        // oldSchemaViews is still null here, so a native file is reused unless forceRecreate is
        // set or it fails the compatibility check.
        refreshMetadata(session, forceRecreate, false, oldSchemaViews, sessionOptions);

        // Rewrites the config with the built joinMetadata's default schema name as the cloud
        // schema, after storing that name in the default user schema.
        if (writeConfig || forceRecreate || aprops.isDirty())
        {
          viewList = new LinkedList<MappedSchema>();
          String rootSchemaName = ((JoinMetadata)joinMetadata).getDefaultSchema().name;

          UserMeta currentDefaultSchema = this.defaultSchema;
          currentDefaultSchema.setDefaultSchema(rootSchemaName);
          if (xmlOut == null)
            xmlOut = new XmlOutput();
          writeConfigFile(sessionOptions, xmlOut, adapterName, adapterSchemaName, rootSchemaName, sessionProperties.getOptionString(), aprops.getOptionString(), viewList, aprops);
          aprops.setDirty(false);
        }
        session.setJoinMetadata(joinMetadata);
      }
      
      int schemaCount = joinMetadata.getSchemaCount();
      
      for(int i=0;i<schemaCount;i++)
      {
        applicationIface.addField(session, joinMetadata.getSchema(i).getName());
      }
      
      // Set only after every step succeeds, so a failed first open leaves the context unopened and
      // the next open loads again.
      initialized = true;
    }
    catch (SqlException phoenixError) {
        if (!configExists)
        {
          try
          {
            FileAccess fileSource = sessionOptions.getFileAccess();
            fileSource.delete(configFile);
          }
          catch (Throwable t)
          {
            if (logger.isLoggable(Level.CONFIG))
            {
                logger.addNote("failed cleanup of config file");
                logger.log(Level.CONFIG, "MetaDatabase.open", t);
            }
          }
        }
        
        if (logger.isLoggable(Level.CONFIG))
          logger.log(Level.CONFIG, "MetaDatabase.open.he", phoenixError);
        throw phoenixError;
    }
    catch (Exception e) {
      if (!configExists)
      {
        try
        {
          FileAccess fileSource = sessionOptions.getFileAccess();
          fileSource.delete(configFile);
        }
        catch (Throwable t)
        {
          if (logger.isLoggable(Level.CONFIG))
          {
              logger.addNote("failed cleanup of config file");
              logger.log(Level.CONFIG, "MetaDatabase.open", t);
          }
        }
      }

      if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MetaDatabase.open.e", e);
      throw ErrorFactory.wrapError(e, 458, null);
    }
    return applicationIface;
  }

  /**
   * Deletes baseName with each suffix not ignored, plus baseName, fileType in upper case and
   * ".native". For example, baseName "m" and fileType "abc" give m.config, m.log and so on, and
   * m.ABC.native. Files that do not exist are skipped.
   */
  protected void deleteStaleFiles(String fileType, String... ignoreFiles)
  {
    List<String> filesToDelete = new ArrayList<String>();
    List<String> ignoreList = Arrays.asList(ignoreFiles);
    for (String fileSuffix : FILE_SUFFIXES)
      if (!ignoreList.contains(fileSuffix))
        filesToDelete.add(baseName + fileSuffix);
    if (!ignoreList.contains(".native"))
      filesToDelete.add(baseName + '.' + fileType.toUpperCase() + ".native");
    deleteFiles(filesToDelete);
  }

  /**
   * Returns true when the strings are equal and otherwise always throws error code. It first logs
   * each differing pair of options, then reports only the differing span between semicolons.
   */
  private boolean compareOptions(int configReason, String one, String two, int code)
  {
    if (one.equals(two))
    {
      return true;
    }

    if (logger.isLoggable(Level.CONFIG))
    {
      logger.startRecord().intAttribute("CONFIG_OPTIONS_MISMATCH", configReason);
      if (metaMapInfo != null)
        logger.stringAttribute("adapter", metaMapInfo.getAdapterType()).stringAttribute("name", metaMapInfo.getName());
    }

    // Walks both strings one option at a time by position; the increments step past each ';' found
    // by findOptionEnd.
    for (int oIdx = 0, sIdx = 0; oIdx < one.length() && sIdx < two.length(); ++oIdx, ++sIdx)
    {
      int oIdx2 = findOptionEnd(one, oIdx);
      int sIdx2 = findOptionEnd(two, sIdx);
      String oOption = one.substring(oIdx, oIdx2);
      String sOption = two.substring(sIdx, sIdx2);
      if (!oOption.equals(sOption))
      {
        String aKey = optionKey(oOption);
        String bKey = optionKey(sOption);
        String aValue = optionValue(oOption);
        String bValue = optionValue(sOption);
        if (aKey.equals(bKey))
        {
          logger.element(aKey).stringAttribute("old", aValue).stringAttribute("new", bValue).endElement();
        }
        else
        {
          logger.element(aKey).stringAttribute("old", aValue).endElement();
          logger.element(bKey).stringAttribute("new", bValue).endElement();
        }
      }
      oIdx = oIdx2;
      sIdx = sIdx2;
    }
    if (logger.isLoggable(Level.CONFIG))
      logger.log(Level.CONFIG, "MetaDatabase.open");

    // To prevent giant flood of useless info on the console for this error case,
    // we report only the differing portions of the connection strings, plus a
    // little bit of context around them.
    int oc = 0;
    int newEnd = one.length();
    int oldEnd = two.length();
    int differenceStart = 0;
    int differenceEndNew = newEnd;
    int differenceEndOld = oldEnd;

    // Now we find a mismatch and remember where the preceding semi-colon is.
    while (oc < newEnd && oc < oldEnd && one.charAt(oc) == two.charAt(oc))
    {
      if (one.charAt(oc) == ';')
        differenceStart = oc + 1;
      ++oc;
    }
    while (oc < newEnd && oc < oldEnd && one.charAt(newEnd - 1) == two.charAt(oldEnd - 1))
    {
      --newEnd;
      --oldEnd;
      if (one.charAt(newEnd) == ';')
      {
        differenceEndNew = newEnd;
        differenceEndOld = oldEnd;
      }
    }
    throw ErrorFactory.error(code, '"' + one.substring(differenceStart, differenceEndNew) + "\" vs. \""
        + two.substring(differenceStart, differenceEndOld) + '"');
  }

  /**
   * Returns the whole option when it has no '='.
   */
  private static String optionKey(String option)
  {
    int eq = option.indexOf('=');
    return eq == -1 ? option : option.substring(0, eq);
  }

  /**
   * Text after the first '='; with no '=' the index is -1 + 1, which is 0, so the whole option is
   * returned.
   */
  private static String optionValue(String option)
  {
    return option.substring(option.indexOf('=') + 1);
  }

  /**
   * Returns the index of the first ';' outside single quotes, double quotes or braces, or the
   * length if there is none. For example, "a='x;y';b=1" from 0 gives 7. Braces do not nest: the
   * first '}' closes.
   */
  private static int findOptionEnd(String string, int start)
  {
    char prefer = ' ';
    for (int i = start; i < string.length(); ++i)
    {
      char c = string.charAt(i);
      if (prefer == ' ')
      {
        if (c == ';')
          return i;
        if (c == '\'' || c == '"' || c == '{')
          prefer = c == '{' ? '}' : c;
      }
      else if (prefer == c)
        prefer = ' ';
    }
    return string.length();
  }

  private void refreshMetadata(RestSession session, boolean forceRecreate, boolean fetchAll,
      HashMap<String, Integer> oldSchemaViews, SessionOptions sessionOptions)
  {
    loadOrCreateMetadata(this, baseName, session, forceRecreate, fetchAll, oldSchemaViews, sessionOptions);
  }

  /**
   * Describes the schema through the driver and reuses the cached file baseName, driver URL in
   * upper case and ".native" when persistence is available, no rebuild is forced and the file is
   * compatible. Otherwise it rebuilds from the session and writes the file. It then builds
   * joinMetadata with MetaMapBuilder and may export or persist the result.
   */
  private static void loadOrCreateMetadata(MetaContext mc, String baseName, RestSession session,
      boolean forceRecreate, boolean fetchAll, HashMap<String, Integer> newViews, SessionOptions sessionOptions)
  {
    AbstractApiDriver driver = session.getDriver();
    ConnectionProperties id = driver.getOption(mc.metaMapInfo.getConfigOptions());
    
    String nativeFileBaseName = null;
    
    FileAccess fileSource = sessionOptions.getFileAccess();
    
    String nativeFileName = null;

    // Taken before the rebuild so that a fetchAll refresh can diff the old native image against
    // the new one.
    NativeMetaDatabase oldImage = mc.joinMetadata == null ? null : mc.joinMetadata.nativeDatabase;

    try
    {
      NativeMetaDatabase nativeFile = driver.describeSchema(mc, id);

      nativeFile.setUp(session);

      // get the fileName fom native
      nativeFileName = nativeFileBaseName = baseName + '.' + driver.getUrl().toUpperCase()
          + ".native";

      boolean nativeFileLoaded = false;

      boolean persistDd = nativeFile.isAvailable();
      
      if (persistDd && (fileSource.exists(nativeFileName)))
      {
        boolean nativeFileError = true;
        // A forced rebuild or new schema views make the cached file stale, so it is deleted
        // without reading it.
        if (forceRecreate || newViews != null)
        {
          fileSource.delete(nativeFileName);
          nativeFileError = false;
        }
        else
        {
          InputStream is = sessionOptions.getFileAccess().getInputStream(nativeFileBaseName);
          if (mc.logger.isFineLoggable())
          {
            mc.logger.startRecord();
            mc.logger.addText(")|( Reading .native");
            mc.logger.log(Level.FINE, "MetaDatabase.loadNativeFileInternal");
          }
          
          try
          {
            // Clearing is after the close keeps the finally block from closing the stream twice.
            nativeFileLoaded = nativeFile.isCompatible(is, baseName);
            is.close();
            is = null;
            if (!nativeFileLoaded)
            {
              fileSource.delete(nativeFileName);
              nativeFileError = false;
            }
          }
          catch (SqlException e)
          {
            // Error -9547 keeps the native file, while any other error from the check deletes it
            // in the finally block; the error is rethrown either way.
            if (e.getErrorCode() == -9547)
              nativeFileError = false;
            throw e;
          }
          finally
          {
            if (is != null)
            {
              is.close();
              if (nativeFileError)
                fileSource.delete(nativeFileName);
            }
          }
        }
      }

      if (!nativeFileLoaded)
      {
        if (mc.logger.isFineLoggable())
        {
          mc.logger.startRecord();
          mc.logger.addText(")|( Creating Metadata");
          mc.logger.log(Level.FINE, "MetaDatabase");
        }

        // Only a fetchAll refresh diffs against the old image, which marks packages, objects and
        // fields that were already known as not new.
        if (!fetchAll)
          nativeFile.startUp(session, false);
        else
        {
          nativeFile.startUp(session, fetchAll);
          if (oldImage != null)
          {
            mc.diffSchemas(oldImage, nativeFile);
          }
        }
      }

      nativeFile.prepareForUse(session, mc.metaMapInfo.getSchemaViews());

      // A native file that fails to write completely is closed and deleted, so no partial file is
      // reused on the next open.
      if (!nativeFileLoaded && persistDd)
      {
        OutputStream os = null;
        try
        {
          os = new BufferedOutputStream(fileSource.openOutputStream(nativeFileBaseName, false), 16384);
          nativeFile.write(os);
          os.close();
          os = null;
        }
        finally
        {
          if (os != null)
          {
            os.close();
            fileSource.delete(nativeFileName);
          }
        }
      }

      if (session.hasExtension() && session.getExtension().isEnabled())
      {
        session.getExtension().apply(session);
      }

      MetaMapBuilder mb = driver.getDatabaseInfo();
      mb.setProperties(id).setCatalog(nativeFile).setMetaContext(mc);

      mb.beforeBuild(session);

      if (mc.logger.isFineLoggable())
      {
        mc.logger.startRecord();
        mc.logger.addText(")|( Normalizing");
        mc.logger.log(Level.FINE, "MetaDatabase");
      }

      mc.joinMetadata = mb.buildMetaMap(session);

      nativeFile.finishInit(session);

      // optionally export the model as DITA files into the given directory
      final String entityFilePrefix = System.getProperty("dd.dita");
      // When the dd.dita system property names a directory, the model is exported there as DITA
      // files and the exporter's file list is stored in the dd.emit property.
      if (entityFilePrefix != null)
      {
        File ditaDir = new File(entityFilePrefix);
        if (ditaDir.isDirectory())
        {
          DitaModelExporter entityFileExporter = new DitaModelExporter();
          String fileList = entityFileExporter.export(ditaDir, mc,
              System.getProperty("dd.long"));

          System.setProperty("dd.emit", fileList);
        }
      }

      // With persistmetamap set, joinMetadata is written to baseName, the map name and ".map". An
      // XMLStreamException is only printed, leaving os open, so the finally block closes and
      // deletes the file.
      if (id.getBoolean("persistmetamap"))
      {
        OutputStream os = null;
        try
        {
          String mapFile = baseName + "." + mc.metaMapInfo.getName() + ".map";
          os = new BufferedOutputStream(fileSource.openOutputStream(mapFile, false), 16384);
          mc.joinMetadata.write(os);
          os.close();
          os = null;
        }
        catch (XMLStreamException e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (os != null)
          {
            os.close();
            fileSource.delete(baseName + "." + mc.metaMapInfo.getName() + ".map");
          }
        }
      }
    }
    catch (FileNotFoundException e)
    {
      throw ErrorFactory.wrapError(e, 467, nativeFileName != null ? nativeFileName : nativeFileBaseName);
    }
    catch (IOException e)
    {
      throw ErrorFactory.wrapError(e, 452, nativeFileName != null ? nativeFileName : nativeFileBaseName);
    }
  }

  /**
   * Rewrites the config from the session's current properties: its config properties take the url
   * argument and its connection properties the config options. Without clouduser, the empty name
   * is written.
   */
  public void saveConfig(SessionOptions sessionOptions, RestSession session)
  {
    final String cloudUser = sessionOptions.properties.getProperty("clouduser");
    final HsqlProperties in = sessionOptions.properties;
    final String localCloudUser = cloudUser != null ? cloudUser : "";
    final String adapter = in.getProperty("cloudadapter");
    final String cloudSchema = in.getProperty("cloudschema");
    final String configOptions = session.getConnectionProperties().getOptionString();
    final String sessionOptionsStr = session.getConfigProperties().getOptionString();

    writeConfigFile(sessionOptions, new XmlOutput(), adapter, localCloudUser, cloudSchema, sessionOptionsStr, configOptions,
        null, session.getConnectionProperties());
  }

  /**
   * For file-based access, first checks the config path: an existing directory gives 9549, a
   * parent that is not a directory gives 9550, and missing parents are created. A failed write
   * closes and deletes the partial file. It returns only true, because failures surface as
   * exceptions: 9273 when the file cannot be opened and 452 for other I/O errors.
   */
  private boolean writeConfigFile(SessionOptions sessionOptions, XmlOutput xmlOut, String adapterName, String adapterSchemaName, String cloudSchema,
                               String url, String configOptions, List<MappedSchema> viewList, ConnectionProperties props)
  {
    boolean success = false;

    try
    {
      OutputStream os = null;
      try
      {
        if (sessionOptions.getFileAccess().isFileBased())
        {
          File f = new File(configFile);

          if (f.exists())
          {
            if (f.isDirectory())
              throw ErrorFactory.codedError(9549);
          } else {
            File parent = f.getParentFile();
            if (null != parent)
            {
              if (parent.exists())
              {
                if (!parent.isDirectory())
                  throw ErrorFactory.error(9550, parent.getPath());
              } 
              else
              {
                // create the missing parent directories of the config file
                try {
                   parent.mkdirs();
                }
                catch (Exception e) {
                  throw ErrorFactory.wrapError(e, 9273, configFile);
                }             
              }
            }
          }          
        }

        os = new BufferedOutputStream(sessionOptions.getFileAccess().openOutputStream(configFile, false), 16384);
        xmlOut.write(this, adapterName, adapterSchemaName, cloudSchema, url, configOptions, viewList, os, props);
        os.close();
        os = null;

        success = true;
      }
      finally
      {
        if (os != null)
        {
          os.close();
          sessionOptions.getFileAccess().delete(configFile);
        }
      }
    }
    catch (FileNotFoundException e)
    {
      throw ErrorFactory.wrapError(e, 9273, configFile);
    }
    catch (IOException e)
    {
      throw ErrorFactory.wrapError(e, 452, configFile);
    }
    
    return success;
  }
  
  /**
   * Rebuilds the metadata and then saves the config; sessionOptions comes from open, so open must
   * have run.
   */
  public void refreshEntity(RestSession session, Entity entity, boolean refreshCache,
      HashMap<String, Integer> oldSchemaViews)
  {
    refreshMetadata(session, refreshCache, false, oldSchemaViews, sessionOptions);
    saveConfig(sessionOptions, session);
  }
  
  /**
   * fetchAll true rebuilds the native image and diffs it against the previous one.
   */
  public void refresh(RestSession session, boolean refreshCache, boolean fetchAll)
  {
    refreshMetadata(session, refreshCache, fetchAll, null, sessionOptions);
    saveConfig(sessionOptions, session);
  }

  /**
   * Null or empty options skip the check; otherwise the comparable forms of stored and new options
   * must be equal, or error 9090 is thrown.
   */
  private void verifyConfigOptions(String cloudSchema, String configOptions)
  {
    if ((configOptions != null) && (configOptions.length() != 0))
    {
      final ConnectionFactory driver = findDriver(metaMapInfo.getAdapterType());
      String oldOptions = metaMapInfo.getConfigOptions();

      ConnectionProperties aprops = driver.getOption(oldOptions);
      ConnectionProperties bprops = driver.getOption(configOptions);
      
      String normalizedOldOptions = aprops.getComparableOptions();
      String normalizedNewOptions = bprops.getComparableOptions();

      compareOptions(2, normalizedNewOptions, normalizedOldOptions, 9090);
    }
  }
  
  /**
   * Uses, in order, the user schema's own default name, the name context's default schema, then
   * "PUBLIC".
   */
  public String resolveSchemaName(String schemaName)
  {
    UserMeta schema = schemasByName.get(schemaName);
    
    if (schema!=null)
    {
      final String name = schema.getDefaultSchemaName();
      
      if (name != null)
      {
        return name;
      }
    }
    
    NameFactory.Identifier ident = sessionOptions.nameContext.getDefaultSchema();
    if (ident != null) 
    {
      return ident.name;
    }
    else
    {
      return "PUBLIC";
    }
  }

  public Entity getEntityByName(String name)
  {
    return joinMetadata.entitiesByName.get(name);
  }

  public UserMeta getSchemaByName(String schemaName)
  {
    return schemasByName.get(schemaName);
  }

  public SessionOptions getSessionOptions()
  {
    return sessionOptions;
  }

  /**
   * The identifier's schema name selects the entity, then its name selects the table.
   */
  public TableMeta getTable(NameFactory.Identifier identifier)
  {
    return getEntityByName(identifier.schema.name).getTableByName(identifier.name);
  }

  public Entity getEntityAt(int i)
  {
    return joinMetadata.entities[i];
  }

  /**
   * Counts the entities of joinMetadata, unlike getUserSchemaCount, which counts user schemas.
   */
  public int getSchemaCount()
  {
    return joinMetadata.entities.length;
  }

  public UserMeta getSchemaAt(int index)
  {
    return schemas[index];
  }

  public int getUserSchemaCount()
  {
    return schemas.length;
  }

  /**
   * Stops at the first existing file that cannot be deleted, with error 9089; files deleted before
   * it stay deleted.
   */
  private void deleteFiles(List<String> filesToDelete)
  {
    FileAccess fileSource = sessionOptions.getFileAccess();
    int size = filesToDelete.size();
    for (int i = 0; i < size; i++)
    {
      String filename = (String)filesToDelete.get(i);
      
      if ((fileSource.exists(filename)) && (!fileSource.delete(filename)))
      {
          if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "CREATEMODE: Unable to delete: " + filename);

          throw ErrorFactory.codedError(9089);
      }
    }
  }
 
  
  /**
   * Returns the case-insensitive position in OPTION_VALUES, or -1; that position is the create
   * mode number.
   */
  private static int indexOfOption(String optionValue)
  {
    int optionCount = ConnectionProperties2.OPTION_VALUES.length;
    for(int optionId=0;optionId<optionCount;optionId++)
    {
      if(ConnectionProperties2.OPTION_VALUES[optionId].equalsIgnoreCase(optionValue))
        return optionId;
    }
    return -1;
  }
  

  /**
   * Example: a createmap value equal, ignoring case, to OPTION_VALUES[1] gives mode 1. A missing
   * or unknown value falls back to the Short default of the driver's "createmap" property, found
   * under driver.getUrl().
   */
  private int resolveCreateMode(HsqlProperties in) {
    int createMode = -1;

    final String createModeStr = CloudConnectionBase.getCreateMode(in.getProperties());

    if (createModeStr != null && !createModeStr.isEmpty()) {
      createMode = indexOfOption(createModeStr);
    }

    /* If not set, then get a default value from the driver's property manager. */
    if (createMode == -1) {
      createMode = ((Short) findPropertyProvider(driver.getUrl()).getProperties().getDefinition("createmap").getDefaultValue()).intValue();
    }

    return createMode;
  }
  
  public JoinMetadata getJoinMetadata()
  {
    return joinMetadata;
  }

  public MetaMapInfo getMetaMapInfo()
  {
    return metaMapInfo;
  }

  /**
   * Walks only the new image: a package or object with no match in the old image sets changed and
   * stays new, while matched ones are marked not new and their fields diffed. Entries only in the
   * old image do not set changed.
   */
  public boolean diffSchemas(NativeMetaDatabase oldImage, NativeMetaDatabase newImage)
  {
    if (logger.isFineLoggable())
    {
      logger.startRecord();
      logger.addText(")|( Schema diffing");
      logger.log(Level.FINE, "MetaDatabase");
    }
    boolean changed = false;
    int nSchemas = newImage.getPackageCount();
    for (int i = 0; i < nSchemas; ++i)
    {
      MetaPackage newSchema = newImage.getPackageAt(i);
      MetaPackage oldSchema = oldImage.findPackage(newSchema.name);
      if (oldSchema == null)
        changed = true;
      else
      {
        newSchema.setNew(false);
        int nEntities = newSchema.getObjectCount();
        for (int j = 0; j < nEntities; ++j)
        {
          MetaObject newEntity = newSchema.getObject(j);
          MetaObject oldEntity = oldSchema.getObjectByName(newEntity.name);
          if (oldEntity == null)
            changed = true;
          else
          {
            newEntity.setNew(false);
            changed |= diffFields(oldEntity, newEntity);
          }
        }
      }
    }
    return changed;
  }

  /**
   * Compares fields by position only, not by name; the result is changed when the new container
   * has more members or a nested difference is found. The switch value adds 1 for a scalar old
   * field and 2 for a scalar new field, so 0 is both complex and the default, 3, is both scalar.
   */
  boolean diffFields(FieldContainer oldEntity, FieldContainer newEntity)
  {
    int count = oldEntity.getMemberList().size();
    boolean metaChanged = count < newEntity.getMemberList().size();
    for (int i = 0; i < count; ++i)
    {
      MetaField oldMetaField = oldEntity.getMemberAt(i);
      MetaField newMetaField = newEntity.getMemberAt(i);
      switch ((oldMetaField.isComplex() ? 0 : 1) + (newMetaField.isComplex() ? 0 : 2))
      {
      default:
        // Both are scalar.
        newMetaField.setNew(false);
        continue;

      case 0:
        // Both are complex, test their properties
        newMetaField.setNew(false);
        metaChanged = metaChanged
            | diffFields((ComplexField)oldMetaField, (ComplexField)newMetaField);
        continue;

      // A scalar that became complex is accepted only if the complex field has a variant for the
      // simple type, which is marked not new; otherwise error 9931.
      case 1:
        // Only the new field is complex.
        ComplexField complex = (ComplexField)newMetaField;
        metaChanged = true;
        MetaField variant = complex.findVariantMember(DataType2.simpleOrdinal);

        if (variant != null)
        {
          variant.setNew(false);
          continue;
        }
        else
          throw ErrorFactory.errorWithArgs(9931, new Object[]{oldMetaField, newMetaField});

      // A complex field that became scalar always fails with error 9931.
      case 2:
      {
        // Only the old field is complex.
        throw ErrorFactory.errorWithArgs(9931,
            new Object[]{oldMetaField, newMetaField});
      }
      }

    }
    return metaChanged;
  }
}
