/*
 * Carries one query's text together with what is learned about it while it is prepared and run.
 * That covers a numeric statement type, data source kind, table and schema names, metadata and
 * index columns, a reader with its offset, a table layout and parameter names. getCategory and
 * getOperation map the statement type through two separate switch tables, so setStatementType must
 * come before them and before getStatementType. buildResult reads rows through a view over the
 * table layout, so setTableLayout must come first; when the session has a worker queue, full row
 * blocks go to that queue and a cancellation stops the read.
 */
package dratalix.phoenix6_00_1096.api.io;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.CachedView;
import dratalix.phoenix6_00_1096.sql.MetadataTable;
import dratalix.phoenix6_00_1096.sql.NameFactory;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.StatementBinder;
import dratalix.phoenix6_00_1096.sql.WorkerQueue;
import dratalix.phoenix6_00_1096.sql.navigator.ResultBuffer;
import dratalix.phoenix6_00_1096.sql.navigator.RowNavigator;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.result.ResultCallback;

public class QueryStatement
{
	private String tableName;

	private String schemaName;

	protected String query;

	protected DataSourceType dataSourceType = null;

	/**
	 * Boxed and null until set, so unboxing it in getStatementType or the switches below throws
	 * NullPointerException if setStatementType hasn't been called.
	 */
	private Integer statementType = null;

	private TableMeta metadata = null;
	
	private ColumnMetadata[] indexes = null;
	
	private BufferedReader reader;
	
	/**
	 * -1 until setReader supplies an offset.
	 */
	private long readerOffset = -1;
	
	private MetadataTable tableLayout;

	/**
	 * Created on the first non-null name; keeps insertion order and holds each name once.
	 */
	private LinkedHashSet<String> parameters;
	
	private int parameterCount = 0;
	
	private boolean preloaded = false;
	private List<String> columnNames = null;
	
	protected ResultCallback resultFormat;

	public QueryStatement(String query)
	{
		this.query = query;
		this.tableName = null;
		this.columnNames = new ArrayList<String>();
	}

	public String getQuery()
	{
		return this.query;
	}

	public void setStatementType(int _type)
	{
		this.statementType = _type;
	}

	public int getStatementType()
	{
		return this.statementType;
	}

	/**
	 * Unlisted codes give null. The two tables are independent, so a code's category and operation
	 * don't follow from each other: 88 is DDL here but DELETE in getOperation.
	 */
	public StatementCategory getCategory()
	{
		switch (this.statementType)
		{
			case 251:
			case 319:
			case 898:
				return StatementCategory.DQL;
			case 79:
			case 135:
			case 166:
			case 303:
			case 903:
				return StatementCategory.DML;
			case 4:
			case 55:
			case 88:
			case 623:
				return StatementCategory.DDL;
			default:
				return null;
		}
	}

	public RequestType getOperation()
	{
		switch (this.statementType)
		{
			case 251:
			case 319:
			case 898:
				return RequestType.SELECT;
			case 79:
			case 88:
				return RequestType.DELETE;
			case 4:
			case 166:
			case 303:
			case 623:
			case 903:
				return RequestType.UPDATE;
			case 55:
			case 135:
				return RequestType.INSERT;
			default:
				// Unlisted codes fall back to API here, unlike getCategory, which returns null.
				return RequestType.API;
		}
	}

	public void setDataSourceType(DataSourceType type)
	{
		this.dataSourceType = type;
	}

	/**
	 * Keeps the first type assigned, whereas setDataSourceType overwrites unconditionally.
	 */
	public void setDataSourceTypeIfUnset(DataSourceType type)
	{
		if (this.dataSourceType == null)
			this.dataSourceType = type;
	}

	public DataSourceType getDataSourceType()
	{
		return this.dataSourceType;
	}
	
	public void setMetadata(TableMeta metadata, ColumnMetadata[] indexes)
	{
		this.metadata = metadata;
		this.indexes = indexes;
	}
	
	public TableMeta getMetadata()
	{
		return this.metadata;
	}
	
	public ColumnMetadata[] getIndexes()
	{
		return this.indexes;
	}
	
	public void setReader(BufferedReader reader, long readerOffset)
	{
		this.reader = reader;
		this.readerOffset = readerOffset;
	}
	
	public BufferedReader getReader()
	{
		return this.reader;
	}
	
	public long getReaderOffset()
	{
		return this.readerOffset;
	}
	
	public void setTableLayout(MetadataTable iLayout)
	{
		this.tableLayout = iLayout;
	}
	
	public MetadataTable getTableLayout()
	{
		return this.tableLayout;
	}

	public void addParameter(String param)
	{
		if (param != null)
		{
			if (this.parameters == null)
				this.parameters = new LinkedHashSet<String>();
			this.parameters.add(param);
		}
		// Every call is counted, null and repeated names included: adding "a", null, "a" gives a
		// count of 3 but one stored name.
		this.parameterCount++;
	}
	
	public int getParameterCount()
	{
		return this.parameterCount;
	}
	
	public boolean hasParameters()
	{
		// True only once a non-null name was added; with only null parameters, getParameterCount
		// is positive while this is false and getParameters returns null.
		return this.parameters != null;
	}
	
	public Iterator<String> getParameters()
	{
		if (this.parameters == null)
			return null;
		return this.parameters.iterator();
	}
	
	public void initResultFormat(RestSession session)
	{
		// The session isn't consulted; the format is always ResultCallback.create(0).
		this.resultFormat = ResultCallback.create(0);
	}

	public ResultCallback getResultFormat()
	{
		return this.resultFormat;
	}

	public boolean isPreloaded()
	{
		return this.preloaded;
	}

	public void setPreloaded(boolean val)
	{
		this.preloaded = val;
	}

	public String getTableName()
	{
		return this.tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}
	
	public List<String> getColumnNames()
	{
		return this.columnNames;
	}
	
	public void setColumnNames(List<String> columnNames)
	{
		this.columnNames = columnNames;
	}

	public String getSchemaName()
	{
		return this.schemaName;
	}

	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}

	/**
	 * Copies rows read through the table layout into result.rowData and returns the same Result
	 * object.
	 */
	public Result buildResult(SessionContext session, AbstractConnection connection, Result result)
	{
		int rowsProcessed = 0;
		ResultBuffer buffer = new ResultBuffer(session, result.resultMeta);
		
		// Names for the view come from the result's own metadata, one per result column.
		NameFactory.Name2[] columnNames = new NameFactory.Name2[result.resultMeta.getColumnCount()];
		for (int ix = 0; ix < result.resultMeta.getColumnCount(); ix++)
			columnNames[ix] = NameFactory.newBaseName(result.resultMeta.columnNames[ix], true);

		MetadataTable layout = this.getTableLayout();
		CachedView view = new CachedView(layout, null, null, columnNames, new StatementBinder.SessionBinder(session));
		// Every layout column is selected.
		boolean[] mask = new boolean[layout.getColumnCount()];
		Arrays.fill(mask, true);
		view.setSelectedColumns(mask);
		
		result.rowData = buffer;
		RowNavigator nav = view.openFiltered(connection, this);
		
		int rowCount = 0;
		WorkerQueue queue = session.state.workerQueue;
		if (queue != null)
		{
			queue.setOwner(session.getOwner());
			queue.addObject(result.resultMeta);
		}
		
		while (nav.next())
		{
			buffer.addRow(nav.getCurrentRow());
			// Each row read is counted in the session state, whether or not it is later handed
			// off.
			session.state.rowsRead += 1;
			
			if (queue != null && rowCount == queue.getBlockSize()) 
			{
				rowsProcessed += rowCount;
				buffer.reset();

				queue.addObject(buffer);

				// Initiate new batch result
				buffer = new ResultBuffer(session, result.resultMeta);
				rowCount = 0;

				// Cancellation is checked only right after a block is handed off, so it is noticed
				// at the next block boundary.
				if (queue.isCanceled())
				{
					if (session.logger.isLoggable(Level.FINE))
					{
						session.log.begin("worker canceled").add("rowsQueued", Integer.valueOf(rowsProcessed));
						
						session.log.log(Level.FINE, "StatementNativeDMQL.getResult");
					}
					break;
				}
			}
			rowCount++;
		}

		// The last buffer, possibly partial, becomes the result's row data instead of being
		// queued.
		buffer.reset();
		nav.reset();

		result.rowData = buffer;
		return result;
	}

}
