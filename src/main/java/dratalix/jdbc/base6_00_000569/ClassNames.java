package dratalix.jdbc.base6_00_000569;

import java.sql.SQLException;
import java.util.Locale;

/**
 * The naming convention that ties a driver key such as "GoogleBigQuery" to its classes:
 * dratalix.jdbc.googlebigquery.GoogleBigQueryDriver, ...ImplConnection, and so on.
 */
public final class ClassNames {

    /** Cannot load the driver class {0}. */
    static final int CLASS_NOT_LOADED = 6011;

    public static final MetaDataProvider metaDataProvider = new MetaDataProvider();

    private ClassNames() {
    }

    /**
     * The simple class name in s before suffix: "class a.b.FooImplConnection" with
     * "ImplConnection" and "a.b.FooDataSourceFactory@1f" with "DataSourceFactory" give "Foo".
     */
    public static String extractName(String s, String suffix) {
        int end = s.lastIndexOf(suffix);
        int start = Math.max(s.lastIndexOf('.', end), s.lastIndexOf(' ', end)) + 1;
        return s.substring(start, end);
    }

    static String className(String driverKey, String suffix) {
        return "dratalix.jdbc." + driverKey.toLowerCase(Locale.ROOT) + "." + driverKey + suffix;
    }

    static BaseImplConnection createImplConnection(String driverKey) throws SQLException {
        String name = className(driverKey, "ImplConnection");
        try {
            return (BaseImplConnection) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            throw new BaseExceptions(new BaseMessages()).createException(CLASS_NOT_LOADED,
                    new String[]{name}, "08001", CLASS_NOT_LOADED, e);
        }
    }

    /**
     * A new, unopened connection of the driver with the given key.
     */
    public static BaseConnection getConnection(String driverKey) throws SQLException {
        return new BaseConnection(createImplConnection(driverKey));
    }

    /**
     * Hands out the DatabaseMetaData of a connection.
     */
    public static final class MetaDataProvider {

        /**
         * impl is the driver-side metadata to answer from; null creates it from the connection
         * when a method first needs it, so driver facts such as getDriverVersion also work on a
         * connection that is not open.
         */
        public BaseDatabaseMetaData getMetaData(BaseConnection connection,
                BaseImplDatabaseMetaData impl) throws SQLException {
            return new BaseDatabaseMetaData(connection, impl);
        }
    }
}
