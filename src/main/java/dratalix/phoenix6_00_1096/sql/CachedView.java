/*
 * Builds a view whose rows come from a query block run on the connection of an underlying metadata
 * table, either read live or copied into a derived table. ensureQuery builds the query lazily: it
 * picks the needed columns, records each one's query position in columnMap and builds the filter
 * from the condition stages. Every reader then uses columnMap to turn query rows into view-shaped
 * rows. openCursor chooses between a deferred ViewCursor and materialize followed by the inherited
 * cursor, and the isMaterialized and columnsPrepared flags decide whether that setup runs again on
 * later calls. The nested cursor classes walk the same query output through an index or a
 * per-cursor derived table.
 */
package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.Arrays;

import dratalix.phoenix6_00_1096.api.PagedCursor;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.io.ResultCursor;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.api.query.ValueCollector;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.sql.index.Index;
import dratalix.phoenix6_00_1096.sql.index.SortedIndex;
import dratalix.phoenix6_00_1096.sql.lib.ColumnList;
import dratalix.phoenix6_00_1096.sql.lib.HashSet;
import dratalix.phoenix6_00_1096.sql.lib.Projection;
import dratalix.phoenix6_00_1096.sql.lib.TermList;
import dratalix.phoenix6_00_1096.sql.navigator.RowIterator;
import dratalix.phoenix6_00_1096.sql.navigator.RowNavigator;
import dratalix.phoenix6_00_1096.sql.persist.RowWriter;
import dratalix.phoenix6_00_1096.sql.result.ResultMeta;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

public class CachedView extends BaseTable
{
	/**
	 * Marks a view column with no matching query column; readers leave that slot null in the rows
	 * they build.
	 */
	static final int	NO_INDEX	= -1;

	public QueryBlock	query;
	/**
	 * Maps each view column to its position in the query's column list, or NO_INDEX; the query
	 * positions are assigned in order as columns are added to the query.
	 */
	private int[]		columnMap;
	final TableMeta		tableMeta;
	public final MetadataTable2	baseTable;

	/**
	 * While false, openCursor either opens a deferred cursor or runs materialize again; reevaluate
	 * clears it so the derived table is rebuilt.
	 */
	private boolean		isMaterialized;		// materialized into memory store
	/**
	 * Once true, ensureQuery and openProjected reuse the existing query and columnMap instead of
	 * building them again.
	 */
	public boolean		columnsPrepared;
	public boolean		keepDuplicates;
	/**
	 * Passed to executeQuery on the deferred paths; when non-zero, ViewCursor also upserts each
	 * raw query row into the base table.
	 */
	public long			sampleSeed;
	float				selectivity;
	/**
	 * restrict ANDs new expressions onto this saved condition rather than onto the current filter,
	 * so repeated restrict calls replace each other instead of piling up.
	 */
	Expression			initialCondition;	// condition built from the stages, kept for restrict
	public boolean	deferred;
	/**
	 * Only materialize reads this, handing it to the derived table before the table is opened.
	 */
	int[]				extraColumns;
	ColumnTerm[]		filters;
	/**
	 * Set by openProjected; ViewCursor takes columnTypes as the types used to read the extra
	 * columns.
	 */
	String[]			columnNames	= null;
	ColumnType[]		columnTypes	= null;
	boolean				enabled		= true;

	private ArrayList<ValueCollector>	subscriptions;

	public CachedView( MetadataTable metaTable, NameFactory.Name2 vname, Projection columnLabels,
					NameFactory.Name2[] names, Bindings.Binding bind )
	{
		super( metaTable, vname, columnLabels, names, bind );
		// The inherited dataTable must be a MetadataTable2 at this point; materialize and
		// initMaterialized later swap dataTable out, while baseTable keeps the original.
		baseTable = (MetadataTable2) dataTable;
		tableMeta = baseTable.table;
	}

	/**
	 * Drops the materialized content so it is rebuilt on the next open, unless
	 * the table is inside a delete.
	 */
	@Override
	void reevaluate()
	{
		// While a delete is running, the current materialized rows are kept so that the delete
		// still works on the same content.
		if( !isInDelete() )
		{
			isMaterialized = false;
		}
	}

	public Expression getCondition()
	{
		return query.getFilter();
	}

	public Object lookup( String qual, String name )
	{
		return null;
	}

	public boolean isAlwaysFalse()
	{
		// Both flags are inherited; buildCondition also checks them to skip the source stage
		// condition.
		return emptyResult || falseCondition;
	}

	/**
	 * Return the view is still updatable.
	 */
	@Override
	boolean isUpdatable()
	{
		return true;
	}

	@Override
	boolean isSortable()
	{
		return true;
	}

	@Override
	public void resetState()
	{
		super.resetState();
	}

	@Override
	public void setFlags( boolean op, boolean withName )
	{
		super.setFlags( op, withName );
	}

	@Override
	public void attach( Projection labels )
	{
		super.attach( labels );
	}

	@Override
	public void addColumn( int position )
	{
		super.addColumn( position );
	}

	@Override
	public void clearPending()
	{
		super.clearPending();
	}

	@Override
	public void bind( String column, ColumnTerm ref )
	{
		super.bind( column, ref );
	}

	@Override
	public ColumnReference findColumn( String column )
	{
		return super.findColumn( column );
	}

	@Override
	public MetadataTable getDescriptor()
	{
		return baseTable;
	}

	@Override
	public void populate( TermList terms )
	{
		super.populate( terms );
	}

	@Override
	public int addColumns( TermList terms, int next, HashSet columns )
	{
		// Iterates the descriptor columns, which are the base table's columns, not the derived
		// table's.
		MetadataTable vt = getDescriptor();
		int ncols = vt.getColumnCount();
		for( int i = 0; i < ncols; i++ )
		{
			ColumnDef cd = vt.getColumnDef( i );
			// With labels present, the label at the same position stands in for the column name,
			// so the exclusion set must hold label names.
			String colName = labels == null ? cd.getInfo().name : (String) labels.get( i );
			// Example: columns A, B, C with columns holding "B" inserts references to A and C at
			// next and next+1 and returns next+2; a null set inserts all three.
			if( columns == null || !columns.contains( colName ) )
			{
				ColumnReference ref = new ColumnReference( this, i );
				terms.add( next++, ref );
			}
		}
		return next;
	}

	@Override
	public void merge( BaseTable jointable, ColumnTerm newCondition, HashSet hiddenColumns )
	{
		super.merge( jointable, newCondition, hiddenColumns );
	}

	@Override
	public void prepare()
	{
		super.prepare();
	}

	@Override
	public ColumnTerm getFilter()
	{

		return super.getFilter();
	}

	@Override
	public void setFilter( ColumnTerm filter )
	{
		super.setFilter( filter );
	}

	@Override
	public void reset2()
	{
		super.reset2();
	}

	@Override
	public void join( BaseTable[] between, BaseTable[] above )
	{
		super.join( between, above );
	}

	@Override
	public void initCursor( SessionContext tx, ResultMeta rmt, ResultMeta[] rmti )
	{
		super.initCursor( tx, rmt, rmti );
	}

	@Override
	public String describeColumn( SessionContext tx, int i )
	{
		return super.describeColumn( tx, i );
	}

	public boolean hasColumn( int column )
	{
		// A negative index means the column was never added to the query by ensureQuery or
		// openProjected.
		return query.indexOf( tableMeta.getColumn( column ) ) >= 0;
	}

	public void addCondition( Expression condition )
	{
		Expression wc = query.getFilter();
		// The new condition is ANDed onto whatever filter the query already has, so each call
		// narrows it further.
		query.setFilter( Expression.and( wc, condition ) );
	}

	/**
	 * Registers a collector with this view.
	 */
	void subscribe( ValueCollector subscription )
	{
		// The list is created on first use, so a view with no collectors keeps it null.
		if( subscriptions == null )
		{
			subscriptions = new ArrayList<ValueCollector>();
		}
		subscriptions.add( subscription );
	}

	@Override
	public RowNavigator openCursor( SessionContext tx )
	{
		// There are three paths: an already materialized view reads its derived table through the
		// inherited cursor; a deferred view runs the query live and is never materialized;
		// anything else is materialized first.
		if( !isMaterialized )
		{
			if( deferred )
			{
				// The query and columnMap must exist before executeQuery, and the ViewCursor sizes
				// its buffer from the query's column count.
				ensureQuery( tx );
				ResultCursor icc = tx.getConnection( tableMeta ).executeQuery( query, sampleSeed, keepDuplicates );
				ViewCursor vcc = new ViewCursor( tx, this, icc );
				// The cursor is registered with the session's cursor set so it can be found while
				// the session runs.
				tx.cursors.register( vcc );
				return vcc;
			}
			materialize( tx );
		}
		return super.openCursor( tx );
	}

	/**
	 * Opens a deferred cursor through the given connection. When the statement
	 * has a reader, the statement is applied to the opened cursor.
	 */
	public RowNavigator openFiltered( AbstractConnection pcx,
					QueryStatement query )
	{
		if( !isMaterialized )
		{
			// The parameter named query shadows the field, so this.query is the view's query block
			// and query is the statement supplying input.
			ensureQuery( pcx.getSqlContext() );
			ResultCursor icc = pcx.executeQuery( this.query, sampleSeed, keepDuplicates );
			if( query.getReader() != null )
			{
				// The cast assumes that the connection returns a PagedCursor whenever the
				// statement has a reader.
				PagedCursor pcc = (PagedCursor) icc;
				pcc.setInput( query );
			}

			ViewCursor vcc = new ViewCursor( pcx.getSqlContext(), this, icc );
			pcx.getSqlContext().cursors.register( vcc );
			return vcc;
		}
		// Once materialized, the statement is not used; rows come from the derived table.
		return super.openCursor( pcx.getSqlContext() );
	}

	/**
	 * Return a cursor over the selected columns of this view. Extra columns,
	 * given by name and type, are read after the query columns and are not
	 * mapped to view columns.
	 */
	public RowNavigator openProjected( SessionContext tx, boolean[] pList, String[] colNames, ColumnType[] types )
	{
		// Example: with 4 table columns, pList {false, true, false, true}, 2 extra names and a
		// query starting empty, columnMap becomes {-1, 0, -1, 1, -1, -1}.
		int ext = null == colNames ? 0 : colNames.length;
		if( !columnsPrepared )
		{
			int n = tableMeta.getColumnCount();
			columnMap = new int[ n + ext ];
			Arrays.fill( columnMap, NO_INDEX );
			// pList must have at least as many entries as the table has columns, because the
			// mapping loop indexes it up to n.
			if( null != pList )
			{
				// when nothing is selected, select the columns that have a sequence
				if( ext == 0 )
				{
					boolean seqIncluded = false;
					// Any true entry counts as a selection; only when none is set are the columns
					// with a sequence added, by setting their pList entries in place.
					for( boolean flag: pList )
					{
						if( flag )
						{
							seqIncluded = true;
							break;
						}
					}
					if( !seqIncluded )
					{
						for( int i = 0; i < pList.length; i++ )
						{
							if( tableMeta.getColumn( i ).getSequence() >= 0 )
							{
								pList[i] = true;
							}
						}
					}
				}
				for( int i = 0; i < n; i++ )
				{
					if( pList[i] )
					{
						ColumnMetadata cm = tableMeta.getColumn( i );
						// The next free query position is read before addColumn, so the first
						// selected column gets the query's current column count.
						this.columnMap[i] = this.query.getColumnCount();
						this.query.addColumn( cm );
					}
				}
			}
			// extra columns are not mapped to query columns
			for( int i = 0; i < ext; i++ )
			{
				// Extra column slots stay NO_INDEX; their values are read by position after the
				// query columns and fetched through getExtra instead.
				columnMap[i + n] = NO_INDEX;
			}
		}
		// Names and types are replaced on every call, even when the column map is reused.
		this.columnNames = colNames;
		this.columnTypes = types;
		// Set even when the columns were already prepared. Once prepared, later calls reuse the
		// existing query and columnMap and ignore their pList argument.
		columnsPrepared = true;
		// The query runs with seed 0 and without duplicates, regardless of sampleSeed and
		// keepDuplicates.
		ResultCursor icc = tx.getConnection( tableMeta ).executeQuery( query, 0, false ); // no duplicate
		// The extra count sizes the cursor's buffer beyond the query columns, which is where
		// getValueAs stores the extra values.
		ViewCursor vcc = new ViewCursor( tx, this, icc, ext );
		tx.cursors.register( vcc );
		return vcc;
	}

	/**
	 * Materialize the view content.
	 * Runs the underlying query block, collects the mapped rows into a new
	 * derived table and makes it the table of this view.
	 */
	public void materialize( SessionContext pc )
	{
		// Create a derived table, with columns and indexes set up, and attach it
		ColumnList columnList = new ColumnList();
		// The derived table copies the base table's column definitions, types and sequence
		// columns, so rows built below keep the base table's column order.
		ColumnType[] colTypes = baseTable.columnTypes;
		int ncols = baseTable.columnCount;
		for( int i = 0; i < ncols; i++ )
		{
			ColumnDef cd = baseTable.getColumnDef( i );
			columnList.add( cd.getNameString(), cd );
		}
		NameFactory.Identifier tbName = pc.database.names.getSystemSubquery();
		int[] sequences = baseTable.sequenceColumns;
		DerivedTable derivedTable = new DerivedTable( pc.database, tbName, 2, colTypes, columnList, sequences );
		if( null != extraColumns )
		{
			derivedTable.setExtraColumns( pc, extraColumns );
		}
		// after set up columns, now open it 
		RowWriter cursor = pc.storage.open( derivedTable, true );
		derivedTable.store = cursor;
		// initialize the query
		ensureQuery( pc );
		// open a cursor on the query 
		ResultCursor icc = pc.getConnection( tableMeta ).executeQuery( query, 0, false ); // no duplicate
		// Each query row becomes a full-width row; base columns left out of the query stay null.
		while( icc.read() )
		{
			Object[] orow = new Object[ncols];
			for( int i = 0; i < ncols; i++ )
			{
				int colidx = columnMap[i];
				if( colidx != NO_INDEX )
				{
					orow[i] = icc.getValue( colidx );
				}
			}
			Tuple otpl = (Tuple) cursor.createRow( pc, orow, false );
			cursor.insert( pc, otpl );
		}
		// The query cursor is closed before the view switches over, so the derived table is
		// complete when dataTable starts pointing to it.
		icc.close();
		// now reset the view
		dataTable = derivedTable;
		isMaterialized = true;
	}

	/**
	 * Creates an empty derived table and makes it the table of this view.
	 */
	public void initMaterialized( SessionContext pc )
	{
		// Create a derived table, with columns and indexes set up, and attach it
		ColumnList columnList = new ColumnList();
		ColumnType[] colTypes = baseTable.columnTypes;
		int ncols = baseTable.columnCount;
		for( int i = 0; i < ncols; i++ )
		{
			ColumnDef cd = baseTable.getColumnDef( i );
			columnList.add( cd.getNameString(), cd );
		}
		NameFactory.Identifier tbName = pc.database.names.getSystemSubquery();
		int[] sequences = baseTable.sequenceColumns;
		DerivedTable derivedTable = new DerivedTable( pc.database, tbName, 2, colTypes, columnList, sequences );
		// after set up columns, now open it 
		RowWriter cursor = pc.storage.open( derivedTable, true );
		derivedTable.store = cursor;
		// now reset the view
		dataTable = derivedTable;
	}

	public void insertRow( SessionContext pc, Object[] orow, boolean checkDup )
	{
		// With checkDup set, the whole row is used as the search key on the primary index, and the
		// row is inserted only when no match is found.
		if( !checkDup || !dataTable.getPrimaryIndex().search( pc, dataTable.store, orow ).hasNext() )
		{
			// row does not exist, we add it
			Tuple otpl = (Tuple) dataTable.store.createRow( pc, orow, false );
			dataTable.store.insert( pc, otpl );
		}
	}

	public void markMaterialized( SessionContext pc )
	{
		// Lets callers that filled the table through initMaterialized and insertRow say the
		// content is complete, so openCursor stops rebuilding it.
		isMaterialized = true;
	}

	/**
	 * prepare query for execution, based on projection and condition of this view
	 * Build columnmap.
	 */
	void ensureQuery( SessionContext pc )
	{
		if( !columnsPrepared )
		{
			// Only columns with a sequence or marked in the inherited usedColumns are queried.
			// Example: with three columns and only column 1 unused, columnMap is {0, -1, 1}.
			query = new QueryBlock( this );
			int ncols = tableMeta.getColumnCount();
			columnMap = new int[ncols];
			for( int i = 0; i < ncols; i++ )
			{
				ColumnMetadata cm = tableMeta.getColumn( i );
				if( cm.getSequence() >= 0 || usedColumns[i] )
				{
					columnMap[i] = query.getColumnCount();
					query.addColumn( cm );
				}
				else
				{
					// column not needed by the query
					columnMap[i] = NO_INDEX;
				}
			}
			// The condition is built only together with a fresh query block, so an already
			// prepared query keeps whatever filter restrict or applyFilter set.
			buildCondition( pc );
		}
		columnsPrepared = true;
	}

	private void buildCondition( SessionContext pc )
	{
		Expression expr;
		Expression sourceExpr;
		// combine the compiled conditions of all stages
		ConditionIndexCursor cur0 = stages[0];
		expr = cur0.buildQuery( pc );
		// stages must hold at least one entry. Later stages are alternatives, ORed onto stage 0 in order.
		if( stages.length > 1 )
		{
			for( int i = 1; i < stages.length; i++ )
			{
				ConditionIndexCursor cur = stages[i];
				expr = Expression.or( expr, cur.buildQuery( pc ) );
			}
		}
		// When the view is known to be empty or its condition false, the source stage 0 condition
		// is not built.
		if( emptyResult || falseCondition )
		{
			sourceExpr = null;
		}
		else
		{
			ConditionIndexCursor scur0 = sourceStages[0];
			sourceExpr = scur0.buildQuery( pc );
		}
		if( sourceStages.length > 1 )
		{
			for( int i = 1; i < sourceStages.length; i++ )
			{
				ConditionIndexCursor cur = sourceStages[i];
				sourceExpr = Expression.or( sourceExpr, cur.buildQuery( pc ) );
			}
		}
		// The stage alternatives and the source alternatives are ANDed; the result becomes both
		// the query filter and the base that restrict extends.
		expr = Expression.and( expr, sourceExpr );
		if( null != expr )
		{
			this.query.setFilter( expr );
			this.initialCondition = expr;
		}
	}

	void rebuild( SessionContext tx )
	{
		// The condition is rebuilt at once, but clearing columnsPrepared makes the next
		// ensureQuery replace this query block with a new one and rebuild the columns and
		// condition.
		columnsPrepared = false;
		this.query = new QueryBlock( this );
		this.buildCondition( tx );
	}

	/**
	 * Resolve the join conditions into the query and update selectivity based
	 * on how many of them have been eliminated.
	 */
	void updateSelectivity( ArrayList<JoinCandidate> conditions )
	{
		int njoins = 0;
		if( null != conditions )
		{
			// njoins is taken before resolution; if buildReferences or bindNestedQueries removes
			// resolved entries, the size read later is smaller.
			njoins = conditions.size();
			query.buildReferences( conditions );
			query.bindNestedQueries( conditions );
		}

		// compute estimated number of rows
		query.getPlanCost();

		// calculate selectivity
		if( njoins == 0 )
		{
			// no join conditions
			selectivity = 1.0f;
		}
		else
		{
			// Example: 4 conditions with 1 left after resolution gives 0.75; with nested queries
			// and a plan cost of 50 rows this drops to 0.75 × 0.7 = 0.525, or to 0.15 when the
			// cost is 0.
			selectivity = (float) ( njoins - conditions.size() ) / njoins;
			int rows = query.getPlanCost();
			if( query.getNestedQueryCount() > 0 )
			{
				if( rows == 0 )
				{
					selectivity *= .2f;
				}
				else if( rows < 100 )
				{
					selectivity *= .7f;
				}
				else
				{
					selectivity *= .9f;
				}
			}
		}
	}

	public void restrict( SessionContext pc, Expression expr )
	{
		// Ensuring the query first guarantees that initialCondition has been built before it is
		// combined with expr.
		this.ensureQuery( pc );

		if( expr != null )
		{
			// Each call starts again from initialCondition, so an earlier restrict is replaced,
			// not combined; a null expr leaves the current filter unchanged.
			Expression nexpr = Expression.and( initialCondition, expr );
			if( null != nexpr )
			{
				query.setFilter( nexpr );
			}
		}
	}

	void executeQuery( SessionContext pc, boolean partialResolve )
	{
		// prepare and finish bracket either execution mode.
		query.prepare( pc );
		// fetchNext is used for partial resolution and fetchInto for full execution; both run
		// between prepare and finish.
		if( partialResolve )
		{
			query.fetchNext( pc, null, null );
		}
		else
		{
			query.fetchInto( pc, null, null );
		}
		query.finish( pc );
		columnsPrepared = true;
	}

	/**
	 * Pass the join candidates through all stages.
	 */
	@Override
	public void propagate( SessionContext pc, ArrayList<JoinCandidate> otbs )
	{
		// Each stage records its dependencies on the join candidates; a view without stages leaves
		// the list unchanged.
		if( null != this.stages )
		{
			for( ConditionIndexCursor stage: stages )
			{
				stage.collectDependencies( pc, otbs, this );
			}
		}
	}

	/**
	 * Persist changes to view content by flushing the store of the view's table.
	 */
	public void persistChanges()
	{
		// Flushes whichever table dataTable currently points to, which after materialize is the
		// derived table.
		dataTable.flush( dataTable.store );
	}

	/**
	 * Compile the filter against this view and set it as the query condition.
	 */
	public void applyFilter( SessionContext pc, ColumnTerm filter )
	{
		// The compiled filter replaces the current query filter; initialCondition stays unchanged,
		// so a later restrict builds on the stage condition and not on this one.
		Expression expr = filter.compile( pc, this );
		query.setFilter( expr );
	}

	/**
	 * Rebuild the column map as an identity mapping of the needed columns and
	 * mark the columns as prepared.
	 */
	public void resetColumns( SessionContext pc )
	{
		// Unlike ensureQuery, this maps each needed column to its own table position, so the query
		// must already list all table columns in table order.
		assert this.query != null;
		int n = tableMeta.getColumnCount();
		columnMap = new int[n];
		for( int i = 0; i < n; i++ )
		{
			if( tableMeta.getColumn( i ).getSequence() >= 0 || usedColumns[i] )
			{
				columnMap[i] = i;
			}
			else
			{
				// column not needed by the query
				columnMap[i] = NO_INDEX;
			}
		}
		columnsPrepared = true;
	}

	@Override
	public String getTableName()
	{
		return tableMeta.getSpecName();
	}

	/**
	 * Cursor over the query, fetch matching rows from
	 * underlying index, and return.
	 */
	static class IndexedCursor implements RowNavigator
	{
		int rowIndex;
		RowIterator sourceCursor;
		RowWriter store;
		Object[] currentRow;
		Tuple currentTuple;
		boolean beforeFirst;
		CachedView owner;
		ResultCursor input;
		final Object[] rowBuffer;
		final int columnCount;
		ConditionIndexCursor[] stages;
		SessionContext session;
		SortedIndex index;

		IndexedCursor ( SessionContext pc, CachedView view, ResultCursor query )
		{
			// Pre-reads the whole query into a sorted index at construction; next then walks the
			// index entries that match the owner's search key.
			rowIndex = view.cursorId;
			session = pc;
			owner = view;
			currentRow = view.initialRow;
			beforeFirst = true;
			input = query;
			columnCount = view.query.getColumnCount();
			rowBuffer = new Object[columnCount];
			stages = view.stages;

			// Create index
			MetadataTable2 jt = view.baseTable;
			NameFactory.Identifier tbName = jt.getName();
			store = jt.openStore( pc );

			// The index is built over a single key column at this fixed position with the row key
			// type and ascending order, since desc is all false.
			int idxCols[] = {
				3
			};
			boolean[] desc = new boolean[idxCols.length];
			ColumnType[] colt = new ColumnType[idxCols.length];
			colt[0] = ColumnType.ROW_KEY;
			NameFactory.Identifier idx = pc.database.names.createConstraint( "IDX", jt.schemaName, tbName, 20 );
			long seq = pc.database.ids.nextId();
			index = new SortedIndex( idx, seq, jt, idxCols, desc, desc, colt, false, false, false, false );

			// Pre-fill cursor
			int count = 0;
			while( query.read() )
			{
				// Get the query tuple
				for( int i = 0; i < columnCount; i++ )
				{
					// Only the first columnCount query values are copied; the buffer is then
					// spread into a table-width row through the owner's columnMap.
					rowBuffer[i] = query.getValue( i );
				}

				// Map columns
				int colCount = owner.tableMeta.getColumnCount();
				currentRow = new Object[colCount];
				for( int i = 0; i < owner.columnMap.length; i++ )
				{
					int qc = owner.columnMap[i];
					if( qc != CachedView.NO_INDEX )
					{
						currentRow[i] = rowBuffer[qc];
					}
				}

				// Add to index
				Object[] orow = currentRow;
				// The running count is the entry's position in the index, so entries are numbered
				// in the order the query returned them.
				IndexEntry entry = new IndexEntry( owner.baseTable, orow, count, store );
				index.insert( pc, store, entry );

				count++;
			}
		}

		@Override
		public Tuple nextTuple()
		{
			return null;
		}

		@Override
		public Object[] nextRow()
		{
			return null;
		}

		@Override
		public boolean hasNext()
		{
			return false;
		}

		@Override
		public void clearState()
		{
		}

		@Override
		public boolean setProjection( boolean[] projections )
		{
			return false;
		}

		@Override
		public void release()
		{
			if( input != null )
			{
				input.close();
			}
		}

		@Override
		public long getRowId()
		{
			return 0;
		}

		@Override
		public boolean isBeforeFirst()
		{
			return false;
		}

		@Override
		public boolean next()
		{
			if( beforeFirst )
			{
				beforeFirst = false;
				// The index lookup is opened lazily on the first next call; reset clears the
				// source so the next call opens it again.
				openSource();
			}
			// keep reading source stage until it's empty
			for( ;; )
			{
				currentTuple = sourceCursor.nextTuple();
				if( null == currentTuple )
				{
					// The source is released as soon as it runs out, so one more next call without
					// reset would read a released iterator.
					sourceCursor.release();
					return false;
				}
				currentRow = currentTuple.values;
				ColumnTerm filter = stages[0].otherCondition;
				// Only the stage 0 extra condition is applied here; entries failing it are skipped
				// and the loop reads on.
				if( null == filter || filter.test( session ) )
				{
					return true;
				}
			}
		}

		@Override
		public Tuple getCurrentTuple()
		{
			return currentTuple;
		}

		@Override
		public Object[] getCurrentRow()
		{
			return currentRow;
		}

		@Override
		public Object getValue( int position )
		{
			return currentRow == null ? null : currentRow[position];
		}

		@Override
		public void setRow( Object[] values )
		{
		}

		@Override
		public Object getRowKey()
		{
			return null;
		}

		@Override
		public void reset()
		{
			if( null != sourceCursor )
			{
				sourceCursor.release();
			}
			this.sourceCursor = null;
			// Restores the state set by the constructor, so the cursor can be walked again from
			// the start.
			currentRow = owner.initialRow;
			currentTuple = null;
			beforeFirst = true;
		}

		@Override
		public int getCursorId()
		{
			return rowIndex;
		}

		protected void openSource()
		{
			sourceCursor = index.find( session, store, owner.searchKey );
		}

		@Override
		public void markDone()
		{
		}
	}

	/**
	 * Deferred cursor over the query; maps each query row to the view columns
	 * and tests the stage 0 conditions.
	 */
	class ViewCursor implements RowNavigator
	{
		SessionContext session;
		int rowIndex;
		Object[] currentRow;
		Tuple currentTuple;
		boolean beforeFirst;
		CachedView owner;
		ResultCursor input;
		final Object[] rowBuffer;
		final int columnCount;
		ConditionIndexCursor[] stages;
		long rowCounter;
		int extraCount;
		ColumnType[] extraTypes;
		public boolean active;

		private ViewCursor ( SessionContext pc, CachedView view, ResultCursor query )
		{
			this( pc, view, query, 0 );
		}

		private ViewCursor ( SessionContext pc, CachedView view, ResultCursor query, int extraCount )
		{
			rowIndex = view.cursorId;
			this.session = pc;
			owner = view;
			currentRow = view.initialRow;
			beforeFirst = true;
			this.input = query;
			this.columnCount = view.query.getColumnCount(); // deferred, so have to get the column count from query
			// The buffer holds the query columns followed by extraCount extra values, which
			// getExtra reads by offset from columnCount.
			this.rowBuffer = new Object[columnCount + extraCount];
			this.stages = view.stages;
			this.extraCount = extraCount;
			// extraTypes is the owner's columnTypes, which openProjected sets before creating the
			// cursor; it must have at least extraCount entries.
			this.extraTypes = view.columnTypes;
			this.active = true;
		}

		public Object getExtra( int i )
		{
			return rowBuffer[i + columnCount];
		}

		@Override
		public Tuple nextTuple()
		{
			return null;
		}

		@Override
		public Object[] nextRow()
		{
			return null;
		}

		@Override
		public boolean hasNext()
		{
			return false;
		}

		@Override
		public void clearState()
		{
		}

		@Override
		public boolean setProjection( boolean[] projections )
		{
			return false;
		}

		@Override
		public void release()
		{
			if( input != null )
			{
				input.close();
			}
		}

		@Override
		public boolean isBeforeFirst()
		{
			return false;
		}

		@Override
		public boolean next()
		{
			for( ;; )
			{
				if( !input.read() )
				{
					return false;
				}
				for( int i = 0; i < columnCount; i++ )
				{
					rowBuffer[i] = input.getValue( i );
				}

				// For read-only queries, the row offset reported by the input is passed to the
				// base table's counter on every row read, whether or not the row is returned
				// later.
				if( owner.query.readOnly )
				{
					// track counter value
					baseTable.updateCounter( input.getRowOffset() );
				}

				if( owner.sampleSeed != 0 )
				{
					// The upsert sees the query columns of this row and runs before the extra
					// columns are read.
					baseTable.upsertRow( session, rowBuffer );
				}

				// For update queries, a row is skipped while the input reports more pending rows,
				// so only the last row of each pending run is mapped and tested.
				if( owner.query.forUpdate )
				{
					// skip while more rows are pending
					if( input.hasMoreRows() )
					{
						continue;
					}
				}

				if( extraCount > 0 )
				{
					for( int i = 0; i < extraCount; i++ )
					{
						// Extra values are read by position right after the query columns and
						// converted to the given types; columnMap never points to them.
						rowBuffer[columnCount + i] = input.getValueAs( columnCount + i, extraTypes[i] );
					}
				}

				// Map columns
				int colCount = owner.tableMeta.getColumnCount();
				currentRow = new Object[colCount];
				for( int i = 0; i < owner.columnMap.length; i++ )
				{
					int qc = owner.columnMap[i];
					if( qc != CachedView.NO_INDEX )
					{
						currentRow[i] = rowBuffer[qc];
					}
				}

				currentTuple = new Tuple( owner.baseTable, currentRow );
				// Row numbers count every mapped row, including rows that the stage conditions
				// then reject, so returned rows can have gaps in their numbers.
				currentTuple.setRowNumber( rowCounter++ );
				// After markDone, rows are returned without testing the stage conditions.
				if( !active )
				{
					return true;
				}
				// test the stage 0 conditions
				ColumnTerm filter = stages[0].otherCondition;
				if( null == filter || filter.test( session ) )
				{
					boolean matched = true;
					if( null != stages[0].startConditions )
					{
						for( ColumnTerm term: stages[0].startConditions )
						{
							if( null != term && !term.test( session ) )
							{
								matched = false;
								break;
							}
						}
					}
					if( matched )
					{
						return true;
					}
				}
			}
		}

		@Override
		public Tuple getCurrentTuple()
		{
			return currentTuple;
		}

		@Override
		public Object[] getCurrentRow()
		{
			return currentRow;
		}

		@Override
		public Object getValue( int position )
		{
			return currentRow == null ? null : currentRow[position];
		}

		@Override
		public void setRow( Object[] row )
		{
		}

		/**
		 * Row id built from the table id and the row number of the current tuple.
		 */
		@Override
		public long getRowId()
		{
			// The table id fills the upper 32 bits and the row number is added below. Example:
			// table id 5 and row number 7 give 5 × 4294967296 + 7 = 21474836487.
			return ( currentTuple == null ? 0 : ( (long) owner.dataTable.getId() << 32 )
							+ currentTuple.getRowNumber() );
		}

		@Override
		public Object getRowKey()
		{
			// The key wraps the same value as getRowId, so both change together with the current
			// tuple.
			return ( currentTuple == null ? null : ValueFactory.rowKey( getRowId() ) );
		}

		@Override
		public void reset()
		{
		}

		@Override
		public int getCursorId()
		{
			return rowIndex;
		}

		@Override
		public void markDone()
		{
			active = false;
		}
	}

	/**
	 * Cursor over the query, materialized in a derived table
	 * and read through its index
	 */
	static class MaterializedIndexCursor implements RowNavigator
	{
		SessionContext session;
		int rowIndex;
		RowIterator sourceCursor;
		RowWriter store;
		Object[] currentRow;
		Tuple currentTuple;
		boolean beforeFirst;
		CachedView owner;
		ResultCursor input;
		final Object[] rowBuffer;
		final int columnCount;
		ConditionIndexCursor[] stages;
		DerivedTable materialized;
		MetadataTable2 baseTable;
		Index sortedIndex;

		/**
		 * Each cursor builds its own derived table from the query output at construction and walks
		 * its primary index; the view's dataTable is not changed.
		 */
		MaterializedIndexCursor( SessionContext pc, CachedView view, ResultCursor query )
		{
			rowIndex = view.cursorId;
			session = pc;
			owner = view;
			currentRow = view.initialRow;
			beforeFirst = true;
			input = query;
			columnCount = view.query.getColumnCount();
			rowBuffer = new Object[columnCount];
			stages = view.stages;

			baseTable = view.baseTable;

			// Materialize the rows
			int type = 2;
			ColumnList columnList = new ColumnList();
			ColumnType[] colTypes = baseTable.columnTypes;
			int cols = baseTable.columnCount;
			for( int i = 0; i < cols; i++ )
			{
				ColumnDef cd = baseTable.getColumnDef( i );
				columnList.add( cd.getNameString(), cd );
			}
			NameFactory.Identifier tbName = pc.database.names.getSystemSubquery();
			int[] sequences = baseTable.sequenceColumns;
			materialized = new DerivedTable( pc.database, tbName, type, colTypes, columnList, sequences );
			// after set up columns, now open it 
			this.store = pc.storage.open( materialized, true );
			materialized.store = this.store;
			// Like materialize, the row is built in base table column order through the view's
			// columnMap, leaving unmapped columns null.
			while( query.read() )
			{
				Object[] orow = new Object[cols];
				for( int i = 0; i < cols; i++ )
				{
					int colidx = view.columnMap[i];
					if( colidx != CachedView.NO_INDEX )
					{
						orow[i] = query.getValue( colidx );
					}
				}
				Tuple otpl = (Tuple) this.store.createRow( pc, orow, false );
				this.store.insert( pc, otpl );
			}

			// The primary index is taken only after all rows are inserted; openSource searches it
			// with the owner's search key.
			sortedIndex = materialized.getPrimaryIndex();
		}

		@Override
		public Tuple nextTuple()
		{
			return null;
		}

		@Override
		public Object[] nextRow()
		{
			return null;
		}

		@Override
		public boolean hasNext()
		{
			return false;
		}

		@Override
		public void clearState()
		{
		}

		@Override
		public boolean setProjection( boolean[] projections )
		{
			return false;
		}

		@Override
		public void release()
		{
			if( input != null )
			{
				input.close();
			}
		}

		@Override
		public long getRowId()
		{
			return 0;
		}

		@Override
		public boolean isBeforeFirst()
		{
			// Unlike the other two cursors, this reports the real before-first state, which
			// becomes false on the first next call.
			return this.beforeFirst;
		}

		@Override
		public boolean next()
		{
			if( beforeFirst )
			{
				beforeFirst = false;
				openSource();
			}
			// keep reading source stage until it's empty
			for( ;; )
			{
				currentTuple = sourceCursor.nextTuple();
				if( null == currentTuple )
				{
					// The index iterator is released when it runs out; reset must be called before
					// this cursor is read again.
					sourceCursor.release();
					return false;
				}
				currentRow = currentTuple.values;
				ColumnTerm filter = stages[0].otherCondition;
				if( null == filter || filter.test( session ) )
				{
					return true;
				}
			}
		}

		@Override
		public Tuple getCurrentTuple()
		{
			return currentTuple;
		}

		@Override
		public Object[] getCurrentRow()
		{
			return currentRow;
		}

		@Override
		public Object getValue( int position )
		{
			return currentRow == null ? null : currentRow[position];
		}

		@Override
		public void setRow( Object[] values )
		{
		}

		@Override
		public Object getRowKey()
		{
			return null;
		}

		@Override
		public void reset()
		{
			if( null != sourceCursor )
			{
				sourceCursor.release();
			}
			this.sourceCursor = null;
			// Resetting keeps the derived table, so a new pass searches the same rows again
			// without running the query again.
			currentRow = owner.initialRow;
			currentTuple = null;

			beforeFirst = true;
		}

		@Override
		public int getCursorId()
		{
			return rowIndex;
		}

		protected void openSource()
		{
			sourceCursor = sortedIndex.find( session, store, owner.searchKey );
		}

		@Override
		public void markDone()
		{
		}
	}

}
