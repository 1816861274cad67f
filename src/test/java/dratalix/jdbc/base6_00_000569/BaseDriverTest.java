package dratalix.jdbc.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.fake.FakeDriver;

class BaseDriverTest {

    private final BaseDriver driver = new FakeDriver();

    @Test
    void acceptsOnlyItsOwnSubprotocolInAnyCase() throws SQLException {
        assertTrue(driver.acceptsURL("JDBC:Dratalix:Fake:a=1"));
        assertFalse(driver.acceptsURL("jdbc:dratalix:other:a=1"));
        assertFalse(driver.acceptsURL(null));
        assertNull(driver.connect("jdbc:other:fake:", new Properties()));
    }

    @Test
    void urlPairsOverrideInfoWhichOverridesDefaultsWithKeysInAnyCase() throws SQLException {
        Properties info = new Properties();
        info.setProperty("FetchSize", "5");
        info.setProperty("User", "u1");
        BaseConnectionProperties props = driver.getConnectionProperties(
                "jdbc:dratalix:fake:fetchsize=7;Project=p1; dataset = 'a;b'", info,
                ClassNames.createImplConnection("Fake"));
        assertEquals("7", props.get("FETCHSIZE"));
        assertEquals("p1", props.getProperty("project"));
        assertEquals("a;b", props.get("DataSet"));
        assertEquals("u1", new String(props.getUser()));
        assertEquals("NoTransactions", props.get("transactionMode"));
    }

    @Test
    void malformedUrlIsError6010() {
        SQLException e = assertThrows(SQLException.class, () -> driver.getConnectionProperties(
                "jdbc:dratalix:fake:a='x", null, ClassNames.createImplConnection("Fake")));
        assertEquals("08001", e.getSQLState());
        assertEquals(6010, e.getErrorCode());
    }

    @Test
    void classNamesFollowTheDriverKey() {
        assertEquals("GoogleBigQuery", ClassNames.extractName(
                "class dratalix.jdbc.googlebigquery.GoogleBigQueryImplConnection", "ImplConnection"));
        assertEquals("GoogleBigQuery", ClassNames.extractName(
                "dratalix.jdbcx.googlebigquery.GoogleBigQueryDataSourceFactory@1f",
                "DataSourceFactory"));
        assertEquals("dratalix.jdbc.googlebigquery.GoogleBigQueryDriver",
                BaseDriver.resolveAdapterName("GoogleBigQuery"));
    }

    @Test
    void driverVersionNeedsNoOpenConnectionAndCarriesTheCloudBuild() throws SQLException {
        BaseConnection connection = ClassNames.getConnection("Fake");
        assertEquals("6.00.0569 (C1096.B0569, U0303)",
                ClassNames.metaDataProvider.getMetaData(connection, null).getDriverVersion());
    }
}
