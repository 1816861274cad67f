package dratalix.phoenix6_00_1096.api;

import java.util.ArrayList;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.core.AbstractQuery;
import dratalix.phoenix6_00_1096.api.core.PageCursor;
import dratalix.phoenix6_00_1096.api.core.RowStream;

/**
 * <p>Task object for a query request.</p>
 * 
 *
 */
public abstract class QueryTask extends AbstractQuery implements Pageable, Marker2 {
	
	private final boolean firstRow;
	
	protected final int count;

	/**
	 * Null until rows are assigned, and only ever set to false in this class. While it is null,
	 * both the row accessors and getStream are allowed.
	 */
	private Boolean streaming = null;

	private final ColumnMapping source;

	private int iteratedCount;

	private Map<String, Object> attributes = null;
	
	protected final PageCursor cursor;
	
	protected ArrayList<String[]> rows = null;
	
	protected RowStream stream = null;

	/**
	 * Indicates that this task is expected to return a result set.
	 */
	public static final int YES = -3;
	
	/**
	 * Indicates that this task may return a result set.
	 */
	public static final int MAYBE = -2;
	
	/**
	 * Indicates that this task is not expected to return a result set.
	 */
	public static final int NO = -1;
	
	private int maxPosition = 0;
	
	protected QueryTask(RestSession session, PagedCursor parent, 
			ColumnMapping source, PageCursor cursor, boolean initial, int fetchSize) {
		super(session, parent);
		this.source = source;
		this.cursor = cursor;
		this.firstRow = initial;
		this.count = fetchSize;
	}
	
	/**
	 * Return a negative status if this task will do something
	 * interesting (like returning rows).
	 */
	public abstract int getStatus();
	
	/**
	 * In the event that {@link #getStatus()} indicates {@link #MAYBE}, this
	 * method provides a fall back status.
	 */
	public abstract int getFallbackStatus();

	@Override
	public final boolean first() {
		return firstRow;
	}

	@Override
	public final int count() {
		return count;
	}
	
	/**
	 * Customization hook; the default implementation does nothing.
	 */
	public void onStart() {
		
	}
	
	@Override
	public void run() {
		// completed is checked here without the lock; execute re-checks it under synchronization,
		// so fill runs at most once.
		if (!completed) {
			execute();
		}
	}
		
	@Override
	protected synchronized void execute() {
		if (completed) {
			return;
		}
		try {
			// A closed request skips fill but is still marked completed. Failures are stored in
			// exception rather than thrown, and completion is set either way.
			if (!request.isClosed()) {
				fill();
			}
		} catch (Exception e) {
			this.exception = e;
		}
		this.completed = true;
	}
	
	
	/**
	 * Delegate filling the buffer to the driver.
	 */
	protected void fill() {
		session.getDelegate().select(session, this);
	}
	
	/**
	 * Returns the column mapping associated with this command.
	 * 
	 * @return the {@link ColumnMapping} for this command
	 */
	public ColumnMapping getSource() {
		return source;
	}
	
	/**
	 * Add the provided stream of rows to the task.
	 */
	public void setStream(RowStream stream) {
		this.stream = stream;
	}
	
	/**
	 * Add the provided set of loaded rows to the task.
	 */
	public void setRows(ArrayList<String[]> rows) {
		this.streaming = false;
		// A null row list counts as zero rows iterated.
		this.iteratedCount = rows == null ? 0 : rows.size();
		this.rows = rows;
		this.stream = null;
	}
	
	/**
	 * Assign a pre-fetch data source to the operation.
	 * 
	 * @param arrayList the data to load in the task
	 * @param initialPosition the initial position; {@link #NO} resets it to 0
	 * @param initialIteratedCount the initial iterated count
	 */
	public void setRowsAt(ArrayList<String[]> arrayList, int initialPosition, int initialIteratedCount) {
		this.streaming = false;
		this.iteratedCount = initialIteratedCount;
		this.rows = arrayList;
		this.stream = null;
		// NO resets the cursor to position 0. Other negative values, such as MAYBE or YES, leave
		// the cursor unchanged.
		if (initialPosition == NO) {
			cursor.limitToPosition(0);
		} else if (initialPosition >= 0) {
			cursor.limitToPosition(initialPosition);
		}
	}
		
	/**
	 * Returns the number of rows returned by the current operation.
	 * 
	 * @return the number of rows
	 */
	public final int getRowCount() {
		if (streaming != null && streaming) {
			throw new RuntimeException("Cannot use returned() when using streaming mode");
		}
		return rows == null ? 0 : rows.size();
	}

	/**
	 * Returns the number of rows processed by the current operation.
	 * 
	 * @return the number of rows
	 */
	public final int getIteratedCount() {
		if (streaming != null && streaming) {
			throw new RuntimeException("Cannot use iterated() when using streaming mode");
		}
		return iteratedCount;
	}
	
	/**
	 * Return the row with the provided index.
	 * 
	 * @param index the row index
	 * @return the row data
	 */
	public final String[] getRow(int index) {
		if (streaming != null && streaming) {
			throw new RuntimeException("Cannot use get(int) when using streaming mode");
		}
		return rows.get(index);
	}

	/**
	 * Returns the row stream from the current operation.
	 * 
	 * @return the {@link RowStream} for the current operation
	 */
	public final RowStream getStream() {
		// The stream is available when the mode is unset or streaming; only an explicit row load
		// blocks it.
		if (streaming != null && !streaming) {
			throw new RuntimeException("Cannot use stream() when not in streaming mode");
		}
		return stream;
	}
	
	public void setAttributes(Map<String, Object> map) {
		this.attributes = map;
	}
	
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * Assigns a maximum position to the processed set of rows.
	 */
	public void setMaxPosition(int maximumPosition) {
		// The maximum only grows: setting 5 and then 3 leaves 5.
		if (maximumPosition > maxPosition) {
			maxPosition = maximumPosition;
		}
	}
	
	public int getMaxPosition() {
		return maxPosition;
	}
}
