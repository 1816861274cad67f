/*
 * Reads rows from paged REST responses for a query, one URI part from PagedQuery at a time. The
 * PageCursor builds each page's fetch task, and fetchNext returns the QueryTask that holds the
 * rows. advanceRow walks the rows of the current page and fetches further pages. read moves to the
 * next URI part when a part is exhausted and stops at the range limit. getValue converts the
 * current row's text per column and records the delete-flag and timestamp values that hasMoreRows
 * and getRowOffset report.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.PagedCursor;
import dratalix.phoenix6_00_1096.api.QueryTask;
import dratalix.phoenix6_00_1096.api.Range;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.AbstractQuery;
import dratalix.phoenix6_00_1096.api.core.PageCursor;
import dratalix.phoenix6_00_1096.api.core.PagingMode;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.api.type.DateMath;
import dratalix.phoenix6_00_1096.api.type.DateValue;

public class PagedResultReader extends PagedCursor {

	@SuppressWarnings("unused")
	private static String footprint = "$Revision$";

	private TraceLogger2 logger = null;
	private final PageCursor recordBuilder;
	private boolean atLastPage;
	/**
	 * Delete-flag value and timestamp (as a long) of the current row, reset by every advanceRow
	 * and set only when getValue reads those columns.
	 */
	private boolean lastBooleanValue;
	private long    lastLongValue;

	protected final PagedQuery pager;
	protected ZephyrColumn[] columns;
	private QueryTask currentPage2;
	
	protected String[] currentRow;

	public PagedResultReader(RestSession context, QueryBlock query, PagedQuery pager) {
		super(query, context);
		this.pager = pager;
		prefetchActive = true;
		Range range = (Range) query.getUserData(); 
		// Without a Range in the query's user data there is no row cap.
		rowLimit = (range==null)? Integer.MAX_VALUE : range.getLimit();
		int n = query.getColumnCount();
		columns = new ZephyrColumn[n];
		for (int i = 0; i < n; i++) {
			columns[i] = (ZephyrColumn) query.getColumn(i).getDefinition();
		}
		recordBuilder = new PageCursor(context, this, query, pager);

		currentPage2 = null;

		if(context.getLogger().isLoggable(Level.FINER))
			logger = context.getLogger();
		if (logger != null
				&& logger.isLoggable(Level.FINER)
				&& !query.isNested()) {
			logResultFields();
		}
		// The first page is fetched right away, so an empty result is known, and the reader marked
		// closed, before the first read.
		currentPage2 = (QueryTask) fetchNext();

		//a first page spanning more than one position disables prefetching
		if(currentPage2!=null && currentPage2.getMaxPosition()>1) {
			recordBuilder.finish();
			prefetchActive = false;
		}

		fetchLimit = -1;
		rowsFetched = 0;
		currentRow = null;
		if (currentPage2 == null) {
			atLastPage = true;
			_closed = true;
		} else {
			atLastPage = currentPage2.getRowCount() == 0;
			_closed = false;
		}
	}

	@Override
	protected boolean isPrefetchEnabled() {
        if(!prefetchActive)
        	return false;
		TableMetadata zephyrSchema = ((TableMetadata)getQuery().getColumns().getSpec());
        // Prefetching also needs at least one endpoint and a paging mode other than NONE or TOKEN.
        if(zephyrSchema.getRows().length==0)
            return false;
        PagingMode descriptor = zephyrSchema.getPagingDescriptor();
        return descriptor != PagingMode.NONE && descriptor != PagingMode.TOKEN;
    }

	@Override
	public Object getValue(int index) throws ConversionException {
		if (currentRow == null) {
			return null;
		}
		ZephyrColumn column = columns[index];
		int j = pager.getColumnIndex(index);
		// A column disabled in the pager has index -1 and reads as null, as does empty text.
		String s = (j == -1) ? null : currentRow[j];
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		// A flagged column is decoded together with the row id: the text at the pager's pk index
		// is converted by the fk-index column into a Long that getLongValue2 then uses.
		if (column.isFlagged()) {
			ZephyrColumn fk = columns[pager.getFkIndex()];
			String idString = currentRow[pager.getPkIndex()];
			Long id = (Long) fk.getZephyrType().toText(idString, fk, context);
			return column.getZephyrType().getLongValue2(s, id.longValue(), column, context);
		} else if (column.isDeleteFlag()) {
			Boolean flag = (Boolean)column.getZephyrType().toText(s, column, context);
			lastBooleanValue = Boolean.TRUE == flag;
			return flag;
		} else if (column.isTimestamp()) {
			Object result = column.getZephyrType().toText(s, column, context);
			if(result instanceof Long)
				lastLongValue = ((Long)result).longValue();
		    else if(result instanceof DateValue)
		    	lastLongValue = DateMath.toMillis((DateValue)result);
			return result;
		} else {
			return column.getZephyrType().toText(s, column, context);
		} 
	}

	@Override
	public boolean read() throws ConversionException {
		//if at end of page, switch records
		while(true) {
			//advance to next row
			if(!advanceRow()) {
				if(!pager.next())
					return false; //iteration finished

				//reset values to initial state
				fetchLimit = -1;
				atLastPage = false;
				
                /* Tell the page cursor to advance with the number of rows still needed.
                 */	
				int position=0;
				int maxLimit=Integer.MAX_VALUE;					
                // Limits the cursor to the rows still allowed; with rowLimit 100 and 30 rows read,
                // it moves with 70.
                recordBuilder.move(position, rowLimit - rowsFetched);
                setLastPage(maxLimit / getPageSize());

				currentPage2 = (QueryTask)fetchNext();
				if (currentPage2 == null)
					atLastPage = true;
			} else { // we always have a valid current page here
				// rowsFetched counts only rows actually returned, which is what advanceRow checks
				// against rowLimit.
				rowsFetched++;
				return true;
			}
		}
	}
	
	@Override
	protected AbstractQuery createFetchTask() throws ConversionException{
		// Each fetch task comes from the record builder, which is told whether a fetch is needed.
		return recordBuilder.nextPage(getNeedsFetch());
	}	

	private boolean advanceRow() throws ConversionException {

		//set default values
		lastBooleanValue = false;
		lastLongValue    = 0;
		
		// Stops at the last page, or once rowLimit rows have been returned.
		if(atLastPage || rowsFetched >= rowLimit)
			return false;
		
		//advance fetch limit and update current row
		fetchLimit++;
		if(fetchLimit >= currentPage2.getRowCount()) {
			//skip to next page
			if(currentPage2.getIteratedCount() < currentPage2.count()) {
				//fewer rows than requested: this was the last page
				atLastPage = true;
				currentRow = null;
				return false;
			} else {
				if (logger != null && logger.isLoggable(Level.FINE)) {
					logPageNext();
				}
				currentPage2 = (QueryTask) fetchNext();
				// A missing or empty next page also ends this URI part.
				if(currentPage2 == null || currentPage2.getIteratedCount() == 0) {
					atLastPage = true;
					currentRow = null;
					return false;
				}
				fetchLimit = 0;
				currentRow = currentPage2.getRow(fetchLimit); //get first row
				return true;
			}
		} else {
			currentRow = currentPage2.getRow(fetchLimit);
		}
		if (logger != null && logger.isLoggable(Level.FINEST)) {
			logRead();
		}
		return true;
	}	
	
	@Override
	protected boolean hasStartOffset() {
		// Always false: the row limit is applied here through rowLimit in advanceRow.
		return false;
	}

	@Override
	protected boolean hasLimit() {
		return false;
	}

	@Override
	public void close() throws ConversionException {
		// Only sets the closed flag; pages already fetched stay referenced.
		_closed = true;
	}

	@Override
	public boolean hasMoreRows() throws ConversionException {
		// True only when the current row's delete-flag column was read as TRUE.
		return lastBooleanValue;
	}

	@Override
	public long getRowOffset() throws ConversionException {
		return lastLongValue;
	}	

	@Override
	public int getFieldCount() {
		return columns.length;
	}

	@Override
	public Column getColumn(int index) {
		return columns[index];
	}

	private void logResultFields() {
		logger.print("RESULT(");
		logger.print(getMetadata().getName());
		logger.append(':');
		for (int i = 0; i < columns.length; i++) {
			logger.append('|').append(i).append('=').print(columns[i].getName()).append('(').print(
					columns[i].getNativeTypeName()).append(')');
		}
		logger.append(')');
		logger.log(Level.FINER,"reader");
	}

	private void logRead() {
		logger.print("READ(");
		logger.print(getMetadata().getName());
		logger.append(':');
		logger.append(rowsFetched);
		for (int i = 0; i < columns.length; i++) {
			logger.append('|').append(i).append('=');
			if (currentRow == null) {
				logger.print("<NULL>");
			} else {
				int j = pager.getColumnIndex(i);
				String s = (j == -1) ? null : currentRow[j];
				if (s == null) {
					logger.print("null");
				} else {
					logger.print(s);
				}
			}
		}
		logger.append(')');
		logger.log(Level.FINER,"reader");
	}

	private void logPageNext() {
		logger.clear();
		logger.print("PAGENEXT(");
		logger.print(getMetadata().getName());		
		logger.print(":");
		logger.append(recordBuilder.position());
		logger.print(")");
		logger.log(Level.FINER,"reader");
	}

	@Override
	public AbstractField getField(int ordinal) {
		return getColumn(ordinal);
	}

}
