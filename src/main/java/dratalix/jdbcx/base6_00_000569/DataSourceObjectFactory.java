/*
 * Rebuilds a driver data source from a JNDI Reference. getObjectInstance forms the expected data
 * source class name from getDriverName(), which passes this factory's toString() text and the
 * suffix "DataSourceFactory" to ClassNames.extractName. Only when the Reference names exactly that
 * class does it create an instance, preferring a class with "40" appended. populateFromReference
 * then copies each string RefAddr it finds onto the instance, converting to Integer or Boolean
 * where a field needs it. Last, it calls the implLoadProperties hook so subclasses can read their
 * own extra addresses.
 */
package dratalix.jdbcx.base6_00_000569;

import java.util.Hashtable;
import java.util.Locale;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import dratalix.jdbc.base6_00_000569.ClassNames;

public class DataSourceObjectFactory implements ObjectFactory{
    
    
    /**
     * The result is a populated BaseDataSource, or null when the Reference names some other class;
     * under the ObjectFactory contract, null lets JNDI try other factories.
     */
    public Object getObjectInstance(Object ref,Name name,Context nameCtx,Hashtable environment) throws Exception{
        BaseDataSource returnObject = null;
        String referencedClassname;
        // A ref that is not a Reference makes this cast throw ClassCastException, which leaves the
        // method through its throws clause.
        Reference tdsDataSourceReference = (Reference)ref;

        String driverName = getDriverName();
        // For a driver name "Foo" this gives "dratalix.jdbcx.foo.FooDataSource": the package
        // segment is lower-cased and the class name keeps the original case.
        referencedClassname = "dratalix.jdbcx." + driverName.toLowerCase(Locale.ROOT) + "." +
            driverName + "DataSource";


        // The match is exact and case sensitive. With driver name "Foo", only
        // "dratalix.jdbcx.foo.FooDataSource" matches; a Reference naming
        // "dratalix.jdbcx.foo.FooDataSource40" itself returns null.
        if(tdsDataSourceReference.getClassName().equals(referencedClassname)){
          // Only ClassNotFoundException leads to the fallback. A missing no-argument constructor,
          // an access failure, or a class that is not a BaseDataSource throws out of
          // getObjectInstance instead.
          try {
              // Prefer the "40" variant of the data source class when it is available.
              returnObject = (BaseDataSource)Class.forName(referencedClassname + "40").newInstance();
          }
          catch (ClassNotFoundException e) {
              // No "40" variant; use the base data source class
              returnObject = (BaseDataSource)Class.forName(referencedClassname).newInstance();
          }

            // Properties are copied only after an instance exists, so a non-matching Reference is
            // never read.
            populateFromReference(tdsDataSourceReference, returnObject);
        }

        return returnObject;

    }

    /**
     * Every value is read with getContent() and cast to String, so content of any other type
     * throws ClassCastException and stops the copy. Numbers are parsed with the Integer
     * constructor or parseInt, so text such as "abc" throws NumberFormatException, which is not
     * caught. A present address whose content is null sets String fields to null but throws for
     * Integer fields. Fields are assigned in the order written, so a throw leaves every later
     * field, and the subclass hook, unapplied.
     */
    private void populateFromReference(Reference tdsDataSourceReference, BaseDataSource tdsDataSource){

        // Each property is optional: a missing entry yields a NullPointerException, which is ignored
        try{ tdsDataSource.databaseName = (String)tdsDataSourceReference.get( "databaseName").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.dataSourceName = (String)tdsDataSourceReference.get( "dataSourceName").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.description = (String)tdsDataSourceReference.get( "description").getContent();}catch(NullPointerException e){}
        // The password and user go through setters, while the other values are assigned straight
        // to fields.
        try{ tdsDataSource.setPassword((String)tdsDataSourceReference.get( "password").getContent());}catch(NullPointerException e){}
        try{ tdsDataSource.portNumber = (String)tdsDataSourceReference.get( "portNumber").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.roleName = (String)tdsDataSourceReference.get( "roleName").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.serverName = (String)tdsDataSourceReference.get( "serverName").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.setUser((String)tdsDataSourceReference.get( "user").getContent());}catch(NullPointerException e){}
        try{ tdsDataSource.spyAttributes = (String)tdsDataSourceReference.get( "spyAttributes").getContent();}catch(NullPointerException e){}

        try{
          // The text is boxed as an Integer, so "30" gives 30; the same applies to the other new
          // Integer(...) fields below.
          tdsDataSource.loginTimeout = new Integer((String)tdsDataSourceReference.get(
              "loginTimeout").getContent());
        }
        catch (NullPointerException e) {}
        try{
          tdsDataSource.alternateServers = (String)tdsDataSourceReference.get(
              "alternateServers").getContent();
        }
        catch (NullPointerException e) {}
        try{
          tdsDataSource.connectionRetryCount = new Integer((String)tdsDataSourceReference.
                                                           get("connectionRetryCount").
                                                           getContent());
        }
        catch (NullPointerException e) {}
        try{
          tdsDataSource.connectionRetryDelay = new Integer((String)tdsDataSourceReference.
                                                           get("connectionRetryDelay").
                                                           getContent());
        }
        catch (NullPointerException e) {}
        try{
          String lb = (String)tdsDataSourceReference.get("loadBalancing").
                      getContent();
          // new Boolean(String) yields true only for "true" in any case. "yes", "1" or null
          // content all give false rather than being skipped.
          tdsDataSource.loadBalancing = new Boolean(lb);
        }
        catch (NullPointerException e) {}
        try{
          // The reference key "JavaDoubleToString" starts with a capital letter, unlike the field
          // it fills.
          String lb = (String)tdsDataSourceReference.get("JavaDoubleToString").
              getContent();
          tdsDataSource.javaDoubleToString = new Boolean(lb);
        }
        catch (NullPointerException e) {}
        try{
          String lb = (String)tdsDataSourceReference.get("enableBulkLoad").
                      getContent();
          tdsDataSource.enableBulkLoad = new Boolean(lb);
        }
        catch (NullPointerException e) {}
        try{
          String lb = (String)tdsDataSourceReference.get(
              "bulkLoadBatchSize").
              getContent();
          tdsDataSource.bulkLoadBatchSize = new Integer(lb);
        }
        catch (NullPointerException e) {}

        try{
          // The value is parsed to an int and handed to setJDBCBehavior, not stored directly.
          tdsDataSource.setJDBCBehavior(Integer.parseInt(
              (String)tdsDataSourceReference.get("JDBCBehavior").getContent()));
        }catch(NullPointerException e){}

        try {
          String lb = (String)tdsDataSourceReference.get(
              "batchPerformanceWorkaround").getContent();
          tdsDataSource.batchPerformanceWorkaround = new Boolean(lb);
        }catch (NullPointerException e) {}

        try {
          String lb = (String)tdsDataSourceReference.get(
              "registerStatementPoolMonitorMBean").getContent();
          tdsDataSource.registerStatementPoolMonitorMBean = new Boolean(lb);
        }catch (NullPointerException e) {}

        try{
          tdsDataSource.maxPooledStatements = new Integer((String)tdsDataSourceReference.get(
              "maxPooledStatements").getContent());
        }catch(NullPointerException e){}

        try{ tdsDataSource.importStatementPool = (String)tdsDataSourceReference.get("importStatementPool").getContent();}catch(NullPointerException e){}

        try{
          tdsDataSource.initialPoolSize = new Integer((String)tdsDataSourceReference.get(
              "initialPoolSize").getContent());
        }catch(NullPointerException e){}
        try{
          tdsDataSource.minPoolSize = new Integer((String)tdsDataSourceReference.get(
              "minPoolSize").getContent());
        }catch(NullPointerException e){}
        try{
          tdsDataSource.maxPoolSize = new Integer((String)tdsDataSourceReference.get(
              "maxPoolSize").getContent());
        }catch(NullPointerException e){}
        try{
          tdsDataSource.maxIdleTime = new Integer((String)tdsDataSourceReference.get(
              "maxIdleTime").getContent());
        }catch(NullPointerException e){}
        try{
          tdsDataSource.propertyCycle = new Integer((String)tdsDataSourceReference.get(
              "propertyCycle").getContent());
        }catch(NullPointerException e){}

        try{
          tdsDataSource.insensitiveResultSetBufferSize = new Integer((String)tdsDataSourceReference.get("insensitiveResultSetBufferSize").getContent());
        }
        catch (NullPointerException e) {}


        try{ tdsDataSource.extendedOptions = (String)tdsDataSourceReference.get("extendedOptions").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.resultsetMetaDataOptions =
           new Integer((String)tdsDataSourceReference.get("resultsetMetaDataOptions").getContent());}catch(NullPointerException e){}
        try{ tdsDataSource.initializationString = (String)tdsDataSourceReference.get("initializationString").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.loadLibraryPath = (String)tdsDataSourceReference.get("loadLibraryPath").getContent();}catch(NullPointerException e){}
        // Several reference keys differ from their field names: applicationName fills
        // clientAppName, accountingInfo fills clientAcctInfo, and programID fills clientProgramID.
        try{ tdsDataSource.clientAppName = (String)tdsDataSourceReference.get("applicationName").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.clientHostName = (String)tdsDataSourceReference.get("clientHostName").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.clientUser = (String)tdsDataSourceReference.get("clientUser").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.clientAcctInfo = (String)tdsDataSourceReference.get("accountingInfo").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.clientProgramID = (String)tdsDataSourceReference.get("programID").getContent();}catch(NullPointerException e){}
        // Integer.valueOf(...).intValue() stores a primitive int, e.g. "3" gives 3; convertNull
        // and proxyPort are read the same way.
        try{ tdsDataSource.workarounds = Integer.valueOf(
           (String)tdsDataSourceReference.get("workarounds").getContent()).intValue();}catch(NullPointerException e){}
        try{ tdsDataSource.convertNull = Integer.valueOf(
           (String)tdsDataSourceReference.get("convertNull").getContent()).intValue();}catch(NullPointerException e){}
        try{ tdsDataSource.queryTimeout =
           new Integer((String)tdsDataSourceReference.get("queryTimeout").getContent());}catch(NullPointerException e){}
        try{ tdsDataSource.failoverMode = (String)tdsDataSourceReference.get("failoverMode").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.failoverGranularity =
           (String)tdsDataSourceReference.get("failoverGranularity").getContent();}catch(NullPointerException e){}
        try {
          String lb = (String)tdsDataSourceReference.get(
              "failoverPreconnect").getContent();
          tdsDataSource.failoverPreconnect = new Boolean(lb);
        }catch (NullPointerException e) {}

        // Use catalogOptions if present, otherwise derive it from catalogIncludesSynonyms.
        try {
          RefAddr ra;
          if ((ra = tdsDataSourceReference.get("catalogOptions")) != null)
            tdsDataSource.catalogOptions = new Integer( (String) ra.getContent()).
                                     intValue();
          else if ( (ra = tdsDataSourceReference.get("catalogIncludesSynonyms")) !=
                   null) {

            String a = (String) ra.getContent();
            // "false" or "FALSE" gives 0, and any other text, such as "true" or "yes", gives 2.
            // Null content throws NullPointerException here; the catch then leaves catalogOptions
            // at its previous value, as it does when neither key is present.
            if (a.compareToIgnoreCase("FALSE") == 0)
              tdsDataSource.catalogOptions = 0;
            else
              tdsDataSource.catalogOptions = 2;
          }

        }catch(NullPointerException e){}

        try{ tdsDataSource.cryptoProtocolVersion =
           (String)tdsDataSourceReference.get("cryptoProtocolVersion").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.servicePrincipalName =
           (String)tdsDataSourceReference.get("servicePrincipalName").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.loginConfigName =
           (String)tdsDataSourceReference.get("loginConfigName").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.randomGenerator =
           (String)tdsDataSourceReference.get("randomGenerator").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.secureRandomAlgorithm =
           (String)tdsDataSourceReference.get("secureRandomAlgorithm").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.hostNameInCertificate=
           (String)tdsDataSourceReference.get("hostNameInCertificate").getContent();}
           catch(NullPointerException e){}
        // Here the Boolean is unboxed to a primitive, so "TRUE" gives true and any other text
        // gives false; useSystemProxyOptions, validateIsClosed and validateServerCertificate work
        // the same way.
        try{ tdsDataSource.isTLSTunnel =
           new Boolean(
               (String)tdsDataSourceReference.get("isTLSTunnel").getContent()).booleanValue();}
           catch(NullPointerException e){}
        try{ tdsDataSource.keyPassword =
           (String)tdsDataSourceReference.get("keyPassword").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.keystore =
           (String)tdsDataSourceReference.get("keystore").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.keystorePassword =
           (String)tdsDataSourceReference.get("keystorePassword").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.truststore =
           (String)tdsDataSourceReference.get("truststore").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.truststorePassword =
           (String)tdsDataSourceReference.get("truststorePassword").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.proxyHost =
           (String)tdsDataSourceReference.get("proxyHost").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.proxyPort =
           Integer.valueOf(
           (String)tdsDataSourceReference.get("proxyPort").getContent()).intValue();}catch(NullPointerException e){}
        try{ tdsDataSource.proxyUser =
           (String)tdsDataSourceReference.get("proxyUser").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.proxyPassword =
           (String)tdsDataSourceReference.get("proxyPassword").getContent();}catch(NullPointerException e){}
        try{ tdsDataSource.useSystemProxyOptions =
          new Boolean( (String)tdsDataSourceReference.get("useSystemProxyOptions").getContent()).
                   booleanValue();}catch(NullPointerException e){}
        try{ tdsDataSource.validateIsClosed =
            new Boolean( (String)tdsDataSourceReference.get("validateIsClosed").getContent()).
                     booleanValue();}catch(NullPointerException e) {}
        try{ tdsDataSource.validateServerCertificate =
           new Boolean(
               (String)tdsDataSourceReference.get("validateServerCertificate").getContent()).booleanValue();}
           catch(NullPointerException e){}

        //Additional sub class specific properties
        implLoadProperties(tdsDataSourceReference, tdsDataSource);
    }

    /**
     * The default does nothing. Subclasses override it to read further addresses from the same
     * Reference. It runs after every base field has been set, and only if none of the earlier
     * conversions threw.
     */
    protected void implLoadProperties(Reference tdsDataSourceReference, BaseDataSource tdsDataSource){
        // Noop - over ride for sub class specific properties
    }

    /**
     * The value feeds both the package segment and the class name that getObjectInstance builds,
     * so a subclass factory's toString() text decides which data source class is matched.
     */
    public String getDriverName(){
        return ClassNames.extractName(toString(), "DataSourceFactory");
    }
}
