/*
 * Checks Connection.nativeSQL on a connection from ClassNames.getConnection, whose output starts
 * with NATIVE for queries and DML and with NATIVE DDL for anything else. A lower-case select, a
 * WITH query after a #standardSQL line, and MERGE are treated as queries or DML, while a CREATE
 * and a bare SELECT are not.
 */
package dratalix.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.base6_00_000569.ClassNames;

class GoogleBigQueryEscapeTest {

    @Test
    void queriesAndDmlRunAsNativeSqlAndAllElseAsNativeDdl() throws Exception {
        // Loads the driver class before a connection is asked for by name.
        Class.forName("dratalix.jdbc.googlebigquery.GoogleBigQueryDriver");
        try (Connection c = ClassNames.getConnection("GoogleBigQuery")) {
            // The {d} escape is rewritten before the native step, and the lower-case select still
            // counts as a query.
            assertEquals("NATIVE select a FROM d.t WHERE b = DATE '2024-01-02'",
                    c.nativeSQL("select a FROM d.t WHERE b = {d '2024-01-02'}"));
            assertEquals("NATIVE #standardSQL\nWITH x AS (SELECT 1) SELECT * FROM x",
                    c.nativeSQL("#standardSQL\nWITH x AS (SELECT 1) SELECT * FROM x"));
            assertEquals("NATIVE MERGE d.t USING d.s ON FALSE",
                    c.nativeSQL("MERGE d.t USING d.s ON FALSE"));
            assertEquals("NATIVE DDL CREATE TABLE d.t (a INT64)",
                    c.nativeSQL("CREATE TABLE d.t (a INT64)"));
            // A SELECT with nothing after it is sent the DDL way.
            assertEquals("NATIVE DDL SELECT", c.nativeSQL("SELECT"));
        }
    }
}
