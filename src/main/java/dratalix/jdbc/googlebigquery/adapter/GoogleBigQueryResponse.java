package dratalix.jdbc.googlebigquery.adapter;

/**
 * Receives job, paging, count and schema details from a query response.
 */
public interface GoogleBigQueryResponse {
    boolean isReader();

    void setSchema(String schema);

    int getFetchSize();

    /**
     * 1 makes the scanner read the job id, total rows and job completion of a reader's pages too.
     */
    int getPagingMode();

    void setJobId(String jobId);

    void setPageToken(String pageToken);

    void setTotalRows(long l);

    void setAffectedRows(long affectedRows);
}
