package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ParameterizedUri;
import dratalix.phoenix6_00_1096.api.QueryTask;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;

/**
 * Stores information for a result page, along with internal state.
 *
 *
 */
public class PageState {
  
  /** Row source relative page number, or -1 if not relative mode */
  private int pageIndex = -1;
  
  /** Total number of rows */
  private int rowCount = -2;
  
  /** Source page metadata */
  private final PagedQuery pageSpec;
  
  /** Source for rows */
  private final QueryTask rowSource;
  
  /** Received page from HTTP API */
  private ApiResponse source;
  
  /** Next page request, built from page spec */
  private ParameterizedUri cursor;
  
  /** Rows collected from received page */
  private ArrayList<String[]> rows;
  
  /** Next page pointer, if any */
  private String nextToken = null;
  
  /** Identifier, when pseudorow */
  private String identifierValue;
  
  /** Max rows referenced by this page. */
  private final int capacity;

  /** Early termination request. */
  private boolean cancelled;

  PageState(final DriverBase driver, final PagedQuery _paging,
            final QueryTask _iterator)
      throws ConversionException {
    this.pageSpec = _paging;
    // buildRequest can throw ConversionException, in which case no state is created.
    this.cursor = _paging.buildRequest(driver, _iterator);
    this.identifierValue = null;
    this.cancelled = false;
    this.rowSource = _iterator;
    // This only presizes the row list in setSource, e.g. fetch size 500 with a row source count of
    // 20 gives 20. A negative result would make that ArrayList constructor throw.
    this.capacity = Math.min(_paging.getFetchSize(), _iterator.count());
  }//constructor

  /**
   * @return next page token, if any
   */
  public String getNextToken() {
    return nextToken;
  }

    /**
   * @param nextToken value to set
   */
  public void setNextToken(final String nextToken) {
    this.nextToken = nextToken;
  }

  /**
   * @param rows value to set
   */
  public void setRowCount(final int rows) {
    this.rowCount = rows;
  }
  
  public int getRowCount() {
    // A count is derived only while none was set (-2) and a relative page index exists. It is -1
    // when the row source count exceeds the page index, else -3. Otherwise the stored value,
    // including -2, is returned.
    if (this.rowCount == -2 && this.pageIndex >= 0) {
      return this.rowSource.count() > this.pageIndex ? -1
          : -3;
    }
    return this.rowCount;
  }

  /**
   * @param pageIndex value to set
   */
  public void setPageIndex(final int pageIndex) {
    this.pageIndex = pageIndex;
  }

  /**
   * @return row index relative row source
   */
  public int getPageIndex() {
    return this.pageIndex;
  }

  /**
   * @return the response
   */
  public ApiResponse getSource() {
    return source;
  }

  /**
   * @param response the response to set
   */
  public void setSource(final ApiResponse response) {
    this.source = response;
    // Each new response starts an empty row list, discarding rows of the previous page. getRows is
    // null until the first call, so this must precede parsing.
    this.rows = new ArrayList<String[]>(capacity);
  }

  /**
   * @return the query
   */
  public PagedQuery getPageSpec() {
    return pageSpec;
  }

  /**
   * @return the uri
   */
  public ParameterizedUri getCursor() {
    return cursor;
  }

  /**
   * @param uri URI for this page
   */
  public void setCursor(final ParameterizedUri uri) {
    this.cursor = uri;
  }

  /**
   * @return the rows
   */
  public ArrayList<String[]> getRows() {
    return rows;
  }

  /**
   * @return value if pseudorow
   */
  public String identifier() {
    return identifierValue;
  }
  
  /**
   * Set pseudo-row identifier.
   *
   * @param value value, not null
   */
  public void setIdentifier(final String value) {
    this.identifierValue = value;
  }

  /**
   * @return the rowSource
   */
  public QueryTask getRowSource() {
    return rowSource;
  }

  /**
   * @return number of parts in each row
   */
  public int getFieldCount() {
    return this.pageSpec.getMappedCount();
  }
  
  /**
   * Cancellation is one-way; nothing here clears it.
   */
  public void cancel() {
    this.cancelled = true;
  }
  
  public boolean isCancelled() {
    return this.cancelled;
  }
  
}//class
