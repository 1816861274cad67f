/*
 * Fills JDBC database metadata from a cloud connection. It reads the database version reported by
 * the core connection and splits it into numeric parts for the major and minor version. It also
 * takes the product name from the connection and a read-only flag from the driver's config.
 */
package dratalix.phoenix6_00_1096.api;

import java.sql.SQLException;
import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.jdbc.AbstractMetaData;
import dratalix.phoenix6_00_1096.jdbc.CloudConnectionBase;

/**
Database metadata for a cloud connection.
*/
public class CloudDatabaseMetaData extends AbstractMetaData {
	private static String footprint = "$Revision$";

	/**Number of parts in a version number. i.e. major.minor.release.patch*/
	static int VERSION_PARTS = 4;

	public CloudDatabaseMetaData(CloudConnectionBase connection) throws SQLException {
		super(connection);

                String databaseVersion = connection.getCoreConnection().getDatabaseVersion();
                if (databaseVersion == null) {
			databaseVersion = "0.0.0.0";
		}

		productVersion= databaseVersion;

		int[] parsedVersion = parseVersion(databaseVersion);

		majorVersion = new Integer(parsedVersion[0]);
		minorVersion = new Integer(parsedVersion[1]);

		productName = connection.getDriverName2();

		String className=connection.getClass().getName();

		// Takes the simple class name up to ImplConnection, e.g. "a.b.FooImplConnection" gives
		// "Foo", which is the key for the driver config.
		String driverName = className.substring(className.lastIndexOf('.') + 1,className.lastIndexOf("ImplConnection"));
                // Defaults to false when the config has no *readonly setting, unlike open(), where
                // a read-only driver defaults to true.
                readOnly= MetaContext.getDriverConfig(driverName).getBoolean("*readonly",false);
		
	}
	
	/**
	 * Parts left out stay 0, so "1.2" gives 1,2,0,0. Parsing stops at the first part that fails,
	 * including a fifth part beyond the array, and keeps the earlier parts, so "1.x.3" gives
	 * 1,0,0,0. The failure is only logged.
	 */
	public static int[] parseVersion(String vString) {
		int[] version=new int[VERSION_PARTS];

		try{
			String[] versionParts = StringUtils.split( vString , '.' );
			for (int i=0;i<versionParts.length;i++){
				version[i] = Integer.parseInt(versionParts[i]) ;
			}
		}catch (Exception ex){
                        if (TraceLogger2.log.isLoggable(Level.CONFIG)) {
			TraceLogger2.log.logp(Level.CONFIG, TraceLogger2.log.getName(), "PhoenixMetaData.parseDatabaseVersionNumber", "Unable to parse: " + vString, ex);
                        }
		}

		return version;
	}

}
