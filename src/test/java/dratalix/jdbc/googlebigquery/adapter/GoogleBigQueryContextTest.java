/*
 * Feeds JSON text to GoogleBigQueryContext.skipToBracket through a BufferedReader and a Recorder,
 * which keeps whatever the scan passes to the GoogleBigQueryResponse setters. The fourth element
 * of the returned int array is where the scan stopped, '[' when a rows array follows and -1 at the
 * end of input, and a null array comes back for an incomplete job. The reader is left just inside
 * the rows array, so row parsing can continue from the same stream.
 */
package dratalix.jdbc.googlebigquery.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * The header scan of a query response: the fields it picks up before "rows" and where it leaves
 * the stream.
 */
class GoogleBigQueryContextTest {

    /** A getQueryResults page as BigQuery sends it. */
    static final String PAGE = "{\"kind\":\"bigquery#getQueryResultsResponse\",\"etag\":\"x\",\n"
        + " \"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\",\"mode\":\"NULLABLE\"},\n"
        + "   {\"name\":\"s\",\"type\":\"STRING\",\"mode\":\"REQUIRED\",\"description\":\"a [b] {c}\"}]},\n"
        + " \"jobReference\":{\"projectId\":\"p\",\"jobId\":\"J\",\"location\":\"US\"},\n"
        + " \"totalRows\":\"3\",\"pageToken\":\"T2\",\n"
        + " \"rows\":[{\"f\":[{\"v\":\"1\"},{\"v\":\"a\"}]},{\"f\":[{\"v\":null},{\"v\":\"b\"}]}],\n"
        + " \"totalBytesProcessed\":\"0\",\"jobComplete\":true}";

    /**
     * Unset fields keep -1 or null, which lets a test show that the scan never called a setter in
     * a given mode.
     */
    static class Recorder implements GoogleBigQueryResponse {
        final boolean reader;
        final int pagingMode;
        String schema, jobId, pageToken;
        long totalRows = -1, affectedRows = -1;

        Recorder(boolean reader, int pagingMode) {
            this.reader = reader;
            this.pagingMode = pagingMode;
        }

        public boolean isReader() { return reader; }
        public void setSchema(String schema) { this.schema = schema; }
        public int getFetchSize() { return 0; }
        public int getPagingMode() { return pagingMode; }
        public void setJobId(String jobId) { this.jobId = jobId; }
        public void setPageToken(String pageToken) { this.pageToken = pageToken; }
        public void setTotalRows(long l) { this.totalRows = l; }
        public void setAffectedRows(long affectedRows) { this.affectedRows = affectedRows; }
    }

    private static BufferedReader in(String text) {
        return new BufferedReader(new StringReader(text));
    }

    @Test
    void jobPageYieldsHeaderAndSchemaAndStopsInsideRows() throws IOException {
        Recorder job = new Recorder(false, 0);
        BufferedReader br = in(PAGE);
        // Only at[3] is checked here, the character the scan stopped at.
        int[] at = new GoogleBigQueryContext().skipToBracket(job, br, false);
        assertEquals('[', at[3]);
        assertEquals("J", job.jobId);
        assertEquals(3, job.totalRows);
        assertEquals("T2", job.pageToken);
        // whitespace outside strings is dropped, brackets inside strings are kept
        assertEquals("[{\"name\":\"id\",\"type\":\"INTEGER\",\"mode\":\"NULLABLE\"},"
            + "{\"name\":\"s\",\"type\":\"STRING\",\"mode\":\"REQUIRED\",\"description\":\"a [b] {c}\"}]", job.schema);
        // the stream continues with the first row
        assertTrue(br.readLine().startsWith("{\"f\":[{\"v\":\"1\"}"));
    }

    @Test
    void dmlStopsAtTheAffectedRowCountAndIncompleteJobsAskForAPoll() throws IOException {
        Recorder dml = new Recorder(false, 0);
        // The page has no schema and no rows, so schema stays null while affectedRows takes the
        // quoted count 2.
        String dmlPage = "{\"jobReference\":{\"jobId\":\"J\"},\"totalRows\":\"0\",\"numDmlAffectedRows\":\"2\",\"jobComplete\":true}";
        new GoogleBigQueryContext().skipToBracket(dml, in(dmlPage), true);
        assertEquals(2, dml.affectedRows);
        assertNull(dml.schema);

        String running = "{\"kind\":\"bigquery#getQueryResultsResponse\",\"jobReference\":{\"projectId\":\"p\",\"jobId\":\"J\"},\"jobComplete\":false}";
        // A page with jobComplete false makes the scan return null rather than an array.
        assertNull(new GoogleBigQueryContext().skipToBracket(new Recorder(false, 0), in(running), false));
        // without rows at all (DDL, empty result) the scan reports the end of input
        assertEquals(-1, new GoogleBigQueryContext().skipToBracket(new Recorder(false, 0), in("{\"jobComplete\":true}"), false)[3]);
    }

    @Test
    void readerTakesJobFieldsOnlyInPagingModeOne() throws IOException {
        // With isReader true and paging mode 0, only pageToken is taken from PAGE, and jobId,
        // totalRows and schema keep their unset values; with paging mode 1 jobId and totalRows are
        // set as well, while the schema is not checked.
        Recorder plain = new Recorder(true, 0);
        new GoogleBigQueryContext().skipToBracket(plain, in(PAGE), false);
        assertEquals("T2", plain.pageToken);
        assertNull(plain.jobId);
        assertEquals(-1, plain.totalRows);
        assertNull(plain.schema);

        Recorder paged = new Recorder(true, 1);
        new GoogleBigQueryContext().skipToBracket(paged, in(PAGE), false);
        assertEquals("J", paged.jobId);
        assertEquals(3, paged.totalRows);
    }
}
