package dratalix.jdbc.googlebigquery.adapter;

/**
 * Receives job, paging, count and schema details from a query response.
 */
public interface GoogleBigQueryResponse {
    boolean isReader();

    void setSchema(String schema);

    int getFetchSize();

    void setJobId(String jobId);

    void setPageToken(String pageToken);

    void setTotalRows(long l);

    void setAffectedRows(long affectedRows);
}
