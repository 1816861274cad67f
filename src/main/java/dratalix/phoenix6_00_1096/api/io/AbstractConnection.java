/*
 * Base class for a data-source connection. It holds the session adapter, table metadata, a trace
 * logger and an error factory, and declares the abstract operations each concrete connection
 * supplies: open and close, query translation and execution, column and key maps, and batch
 * execution. Capability checks return fixed defaults, and most catalog and SQL-script methods
 * throw unless overridden. executeChunks splits a batch into chunks, feeds them through an
 * operation pipe, merges row errors and copies returned key values back into the rows. Static
 * helpers build StAX factories after installing a fallback context class loader on the current
 * thread.
 */
package dratalix.phoenix6_00_1096.api.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

import dratalix.phoenix6_00_1096.api.Checks;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.CoreConfig;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.metadata.BaseTableMeta;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.Parameter;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.parser.Clause;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.SqlQuery;
import dratalix.phoenix6_00_1096.sql.result.Result;

abstract public class AbstractConnection implements ResultCursor2 {
	static String footprint = "$Revision$";

	/**
	 * Lazily read switch for the class-loader workaround: -1 means the system property has not
	 * been read yet, 1 means enabled and 0 means disabled.
	 */
	private static int workaroundFlag = -1;
	/**
	 * Cached wrapper loader, reused for as long as the thread's context loader is the loader it
	 * wraps.
	 */
	private static DelegatingClassLoader workaroundClassLoader = null;
	
	/**
	 * Supplies the log, throttle and transaction, and receives every error passed to reportError.
	 */
	private final Adapter session;
	protected final MetaContext tableMetadata;
	protected JoinMetadata resultMetadata;
	public final TraceLogger2 logger;

	/**
	 * Starts true and changes only through setActive.
	 */
	protected boolean active = true;
	
	/**
	 * Assigned once in the constructor from createConnectionInfo; checkRowLimit and
	 * validateNonNegative build their exceptions from it.
	 */
	protected final ErrorFactory errorFactory;
	/**
	 * Starts null and is not assigned anywhere in this class.
	 */
	protected ConnectionProperties properties = null;
	protected final AbstractApiDriver settings;
	
	
	public AbstractConnection(AbstractApiDriver settings, Adapter session, MetaContext tableMetadata) {
		this.session = session;
		this.settings = settings;
		// Dereferences session here, so a null session fails at construction with a
		// NullPointerException.
		this.logger =  new TraceLogger2(session.getLog());
		this.tableMetadata = tableMetadata;
		// createConnectionInfo runs during construction, before any subclass field initializers. An
		// override must not depend on subclass fields.
		this.errorFactory = createConnectionInfo();
	}

	public abstract ErrorFactory createConnectionInfo();
	/**
	 * Returns true when adding one more row would pass the throttle limit, after reporting error
	 * 9088 to the session. A batch size of 1 turns the check off. Example: with limit 100, count
	 * 99 gives 100 > 100, which is false, so it returns false; count 100 gives 101 > 100, so the
	 * error is reported and it returns true.
	 */
	public boolean checkRowLimit() {
		Throttle thrCtrl = this.session.getThrottle() ;
		if ( thrCtrl.batchSize == 1 ) return false;
		if ( thrCtrl.count + 1 > thrCtrl.limit ) {
			this.reportError(this.errorFactory.newException(9088));
			return true; 
		}
		return false;		
	}
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getActive() { return this.active; }
	public void setResultMetadata(JoinMetadata join) { this.resultMetadata = join; }
	public JoinMetadata getResultMetadata() { return this.resultMetadata; }
	/**
	 * Returns the same Throttle object that checkRowLimit reads.
	 */
	public Throttle getRowCounter() {
		return this.session.getThrottle();
	}
	
	public SessionContext getSqlContext() {
		return this.session.getTransaction();
	}
	
	
	public Adapter getSession() {
		return this.session;
	}
	
	/**
	 * Passes the error to the session instead of throwing it, so the caller decides whether to go
	 * on.
	 */
	public void reportError(ConversionException ce)  {
		this.session.reportError(ce);
	}
	
	public abstract void open() throws ConversionException;
	
	public abstract void close() throws ConversionException ;

	
	public abstract ConnectionFactory describeColumns() ;
	
	public abstract ConnectionProperties getConfigProperties();
	
	public abstract ConnectionProperties getDefaultProperties();
	
	public abstract ResultCursor executeQuery(QueryBlock query, long nProtectRows, boolean bProtect) throws ConversionException ;
	
	public abstract String translateQuery(QueryBlock query) throws ConversionException ;
	
	/**
	 * Accepts every query by default; subclasses narrow this.
	 */
	public boolean supportsQuery(QueryBlock query) throws ConversionException  { return true; }
	
	public abstract long countRows(TableMeta table) ;
	
	public boolean supportsBatch() { return false; }
	
	public abstract ColumnMetadataSource executeStatement(dratalix.phoenix6_00_1096.api.metadata.Operation operation, Parameter[] inputs, Object[] paramVector) throws ConversionException ;
	
	public abstract dratalix.phoenix6_00_1096.api.metadata.Operation[] getTables() throws ConversionException;
	
	public abstract void registerTable(dratalix.phoenix6_00_1096.api.metadata.Operation table) throws ConversionException ;
	
	public abstract int executeBatch(Batch batch) throws ConversionException ;
	
	/**
	 * executeChunks calls this with -1 and passes the result straight to Batch.split.
	 */
	public abstract int getChunkCount(int nSize);
	
	/**
	 * executeChunks opens one pipe per batch through this method and drives it with start, apply,
	 * fetch and getParameters.
	 */
	public abstract Operation openPipe(Operation.Options properties) throws ConversionException ;
	
	public abstract HashMap<String,Integer> mapNamesToIndexes(AbstractColumnSet rows) throws ConversionException ;
	
	public abstract HashMap<String,Integer> getColumnMap(TableMeta table, boolean b) throws ConversionException ;
	
	public abstract HashMap<String,Integer> getColumnMapFor(TableMeta table, AbstractReader filter, int nLimit) throws ConversionException ;

	public abstract HashMap<String,Integer> getIndexMap(ColumnMetadata column) throws ConversionException ;
	
	public abstract HashMap<String,Integer> getKeyMap(TableMeta table, ColumnMetadata column, BaseTableMeta connection) throws ConversionException ;
	
	public abstract long currentTime() throws ConversionException ;
	
	public abstract ResultCursor queryRows(TableMeta table, Expression expression, long size) throws ConversionException ;

	public abstract String getVersion( ) ;
	
	public abstract String getDriverName();

	/**
	 * Throws the runtime error for code 5581 with the argument "NATIVE DDL" unless a subclass
	 * overrides it.
	 */
	public Result executeNativeDdl(SessionContext session,QueryStatement query,  String sql) {
		throw ErrorFactory.runtimeErrorWithArgs(5581, new Object[]{"NATIVE DDL"});
	}	
	/**
	 * This method and executeSqlScript throw the runtime error for code 9956 unless overridden.
	 */
	public Result executeSqlBatch( SessionContext cxt, QueryStatement st, String sql ) {
		throw ErrorFactory.runtimeError(9956);
	}
	
	public Result executeSqlScript( SessionContext stx, QueryStatement st, String sql ) {
		throw ErrorFactory.runtimeError(9956);		
	}
	
	  /**
	   * Returns null by default, so callers must handle a missing plan.
	   */
	  public QueryStatement planQuery(SqlQuery description)
	  {
	    return null;
	  }
	  
	  /**
	   * The pushdown checks below report no support by default; supportsCaching is the one that
	   * answers true.
	   */
	  public boolean supportsIndexLookup(QueryBlock query, Expression filter)
	  {
	    return false;
	  }
	  
	  public boolean supportsFilter(QueryBlock query, Expression[] filters)
	  {
	    return false;
	  }
	  
	  public boolean supportsOrder(QueryBlock query, Expression[] sorters)
	  {
	    return false;
	  }
	  
	  public boolean supportsFilterWith(QueryBlock query, Expression[] filters, Expression sorter)
	  {
	    return false;
	  }
	  
	  public boolean supportsCaching(QueryBlock query)
	  {
	    return true;
	  }
	  
	  public boolean supportsClauses(QueryBlock parser, Clause[] metadata)
	  {
	    return false;
	  }

	  /**
	   * Unlike the other defaults, this one throws UnsupportedOperationException, so every
	   * subclass has to override it.
	   */
	  public void setFetchRange(QueryBlock query, int size, int offset)
	  {
	    throw new UnsupportedOperationException("This method must be implemented in the adapter layer, even if the data source does not support it --");
	  }
	  
	  public boolean supportsStreaming()
	  {
	    return false;
	  }

	  public boolean supportsAsync()
	  {
	    return false;
	  }

	  /**
	   * Indexed by batch.tableId - 1, so tableId values 1 to 4 map to these names in order; any
	   * other value throws ArrayIndexOutOfBoundsException in the logging methods.
	   */
	  static private String[] opNames = {
	      "INSERT", 
	      "DELETE",
	      "UPDATE",
	      "UPSERT"};

	  /**
	   * Writes one log entry per row for batch.rows[size] through batch.rows[size + nTotalLength -
	   * 1], numbering rows from 1 within that range. Example: size 10 and nTotalLength 2 log rows
	   * 10 and 11 as Row#:1 and Row#:2.
	   */
	  public void logChunk(Level level, Batch batch, int size, int nTotalLength)
	  {
	    // Returns early so that no strings are built when the level is disabled.
	    if (!logger.isLoggable(level)) return;
	    TraceLogger2 logStr = this.logger;
	    String opName = opNames[batch.tableId-1];
	    for( int i = 0; i < nTotalLength; i++ ) {
	      logStr.begin();
	      Object[] columns = batch.rows[i+size];
	      logStr.appendPair(opName , batch.table.getSpec().getName());
	      logStr.appendText(")-Row#:"+(i+1));
	      for (int nCount = 0; nCount < (batch.columns).length; nCount++) {
	        // For tableId 1, only columns whose index is in keyIndexes are logged.
	        // Arrays.binarySearch needs keyIndexes sorted ascending, or its result is undefined.
	        if (batch.tableId == 1 && Arrays.binarySearch(batch.keyIndexes, nCount) < 0) continue;
	        ColumnMetadata cmd = (batch.columns)[nCount];
	        logStr.appendPair(cmd.getDefinition().getName(), String.valueOf(columns[nCount])).appendChar(',');
	      }
	      logStr.end();
	      logStr.log(level, "opChunk");
	    }
	  }

	  /**
	   * Logs one line per failed row; rownum is zero-based and is printed plus one.
	   */
	  protected void logFailure(Level level,Batch batch, int rownum, RowError error)
	  {
	    if (!logger.isLoggable(level)) return;
	    TraceLogger2 logStr = this.logger;
	    String opName = opNames[batch.tableId-1];
	    logStr.begin().appendText(opName)
	           .appendValue("Row#:",rownum+1).appendPair("FAILED:",error.getMessage())
	           .appendPair(" SQLSTATE",error.getSqlState()).appendValue("ERROR NO", error.getErrorCode())
	           .end().log(level, "opFailure");
	  }
	  
	  /**
	   * Runs a batch in chunks through a single pipe: each chunk's row errors are collected first,
	   * then the errors the pipe reports, and for parameterized operations the key values are
	   * written back into batch.rows. Returns the value of fetch(1, errors).
	   */
	  protected int executeChunks( Batch batch) throws ConversionException 
	  {
	    int rc = 0;
	    ArrayList errors = new ArrayList();
	    int[] keys = batch.keyIndexes;

	    // split batch into chunk(s)
	    Batch[] split = batch.split(getChunkCount(-1));

	    // Key values are requested only when there are key columns and tableId is 1 or 4, which
	    // opNames maps to INSERT and UPSERT.
	    boolean parameterized = (keys.length > 0 && ((batch.tableId == 1) || (batch.tableId == 4)));

	    Operation opPipe = this.openPipe(
	      new Operation.Options(
	        batch.table,
	        batch.columns,
	        batch.index,
	        null,
	        batch.tableId,
	        -1,
	        parameterized,
	        0));
	    // The pipe is started before any chunk is applied. The finally block calls fetch(2,
	    // errors) whenever isStarted is true, even when apply or fetch(1) throws, and that call
	    // may add to errors as well.
	    opPipe.start();
	    try {
	      // apply incoming batch chunks to pipe
	      for( int i = 0; i < split.length; i++ ) {
	        Batch chunk = split[i];
	        opPipe.apply(chunk);
	        int nTotalLength = chunk.getErrorCount();
	        for( int j = 0; j < nTotalLength; j++ ) {
	          // offset row num using current chunk offset
	          RowError error = chunk.getError(j);
	          // Chunks after the first are wrapped with the first chunk's row count as the offset.
	          // Example: with 100-row chunks, an error in chunk index 1 is rebuilt as new
	          // RowError(100, error).
	          if( i > 0 ) error = new RowError(split[0].rows.length,error);
	          batch.addError(error);
	        }
	      }
	      // The pipe appends its own row errors to the errors list; they are merged into the batch
	      // after the chunk errors.
	      rc = opPipe.fetch(1,errors);
	    } finally {
	      if( opPipe.isStarted() ) 
	        opPipe.fetch(2,errors);
	    }

	    // add the errors reported by the pipe to the batch
	    int rows = errors.size();
	    for( int i = 0; i < rows; i++ ) {
	      RowError error = (RowError)errors.get(i);
	      batch.addError(error);  
	    }

	    // copy key values back into the incoming rows
	    if( parameterized ) {
	      // retrieve key values from the operation
	      Object[] ids = opPipe.getParameters();
	      // The pipe must return one entry per row of the whole batch, not per chunk.
	      Checks.check(ids.length == batch.rows.length);
	      for( int i = 0; i < ids.length; i++ ) {
	        Object[] columns = batch.rows[i];
	        Object[] identity = (Object[])ids[i];
	        // A null entry leaves that row unchanged. Otherwise identity[j] is written to column
	        // keys[j], so each entry needs at least keys.length values, in key order.
	        if( identity != null ) {
	          for( int j = 0; j < keys.length; j++ ) {
	            columns[keys[j]] = identity[j];
	          }
	        }
	      }
	    }
	    return rc;
	  }

	/*
	 * Class loader that asks the primary loader first and falls back to the second one.
	 */
	public static class DelegatingClassLoader extends ClassLoader {
		/**
		 * Consulted first and also passed to super as the parent, which is what getParent returns.
		 */
		private final ClassLoader primaryLoader;
		private final ClassLoader fallbackLoader;

		public DelegatingClassLoader(ClassLoader primaryLoader,
				ClassLoader fallbackLoader) {
			super(primaryLoader);
			this.primaryLoader = primaryLoader;
			this.fallbackLoader = fallbackLoader;
		}

		/**
		 * Assertion-status calls are forwarded to both wrapped loaders rather than changing this
		 * loader's own settings.
		 */
		@Override
		public synchronized void clearAssertionStatus() {
			this.primaryLoader.clearAssertionStatus();
			this.fallbackLoader.clearAssertionStatus();
		}

		/**
		 * A null result or any Throwable from the primary loader leads to the fallback loader;
		 * exceptions from the fallback loader propagate.
		 */
		@Override
		public URL getResource(String name) {
			URL resource = null;
			try {
				resource = this.primaryLoader.getResource(name);
				if (resource != null) {
					return resource;
				}
			} catch (Throwable ignore) {
			}
			return this.fallbackLoader.getResource(name);
		}

		@Override
		public InputStream getResourceAsStream(String name) {
			InputStream stream = null;
			try {
				stream = this.primaryLoader.getResourceAsStream(name);
				if (stream != null) {
					return stream;
				}
			} catch (Throwable ignore) {
			}
			return this.fallbackLoader.getResourceAsStream(name);
		}

		/**
		 * An empty enumeration from the primary loader also leads to the fallback. The two results
		 * are never merged.
		 */
		@Override
		public Enumeration<URL> getResources(String name) throws IOException {
			Enumeration<URL> results = null;
			try {
				results = this.primaryLoader.getResources(name);
				if (results != null && results.hasMoreElements()) {
					return results;
				}
			} catch (Throwable ignore) {
			}
			return this.fallbackLoader.getResources(name);
		}

		/**
		 * Only the one-argument loadClass is overridden; the class returned is the one defined by
		 * whichever loader found it first.
		 */
		@Override
		public Class<?> loadClass(String name) throws ClassNotFoundException {
			Class result = null;
			try {
				result = this.primaryLoader.loadClass(name);
				if (result != null) {
					return result;
				}
			} catch (Throwable ignore) {
			}
			return this.fallbackLoader.loadClass(name);
		}

		@Override
		public synchronized void setClassAssertionStatus(String className,
				boolean enabled) {
			this.primaryLoader.setClassAssertionStatus(className, enabled);
			this.fallbackLoader.setClassAssertionStatus(className, enabled);
		}

		@Override
		public synchronized void setDefaultAssertionStatus(boolean enabled) {
			this.primaryLoader.setDefaultAssertionStatus(enabled);
			this.fallbackLoader.setDefaultAssertionStatus(enabled);
		}

		@Override
		public synchronized void setPackageAssertionStatus(String packageName,
				boolean enabled) {
			this.primaryLoader.setPackageAssertionStatus(packageName, enabled);
			this.fallbackLoader.setPackageAssertionStatus(packageName, enabled);
		}

		/**
		 * installClassLoaderWorkaround compares this with the current context loader to decide
		 * whether the cached wrapper can be reused.
		 */
		public ClassLoader getParentLoader() {
			return this.primaryLoader;
		}
	}
	
	/**
	 * Installs the workaround first, because newInstance looks up the implementation through the
	 * context class loader. DTD support and external entities are then turned off on the returned
	 * factory.
	 */
	public static XMLInputFactory createXmlInputFactory() { 
		installClassLoaderWorkaround(); 
		XMLInputFactory result = XMLInputFactory.newInstance();
		result.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		result.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return result;
	}

	  /**
	   * The output and event factories get the same loader workaround but no property changes.
	   */
	  public static XMLOutputFactory createXmlOutputFactory() { installClassLoaderWorkaround(); return XMLOutputFactory.newInstance(); }

	  public static XMLEventFactory createXmlEventFactory() { installClassLoaderWorkaround(); return XMLEventFactory.newInstance(); }
	  
	  /**
	   * Sets a context class loader that falls back to this class's loader, so the JAXP
	   * factories can be found. Enabled unless the system property
	   * DDTEK.enableClassLoaderWorkaround is false.
	   */
	  public static void installClassLoaderWorkaround() {
		  // The system property is read only once; later changes to it have no effect.
		  if (workaroundFlag == -1) {
			    boolean workaroundEnabled = readBooleanProperty("DDTEK.enableClassLoaderWorkaround", true);
			    workaroundFlag = workaroundEnabled ? 1 : 0;
			  }
			  if (1 == workaroundFlag)
			    try {
			      ClassLoader ctxLoader = Thread.currentThread().getContextClassLoader();
			      DelegatingClassLoader wrapper = workaroundClassLoader;
			      // Nothing changes when the context loader is already the cached wrapper or is
			      // this class's own loader, since the fallback would add nothing.
			      if ((ctxLoader != wrapper) && 
			        (ctxLoader != AbstractConnection.class.getClassLoader())) {
			        // A new wrapper is built only when none is cached or the cached one wraps a
			        // different loader.
			        if ((wrapper == null) || (wrapper.getParentLoader() != ctxLoader)) {
			          // Compares class names instead of using instanceof, so a wrapper defined by
			          // another loader is still recognised; it is unwrapped to its primary loader
			          // so wrappers do not nest.
			          if (ctxLoader.getClass().getName().equals(DelegatingClassLoader.class.getName()))
			          {
			            ctxLoader = ctxLoader.getParent();
			          }
			          wrapper = new DelegatingClassLoader(ctxLoader, AbstractConnection.class.getClassLoader());
			          workaroundClassLoader = wrapper;
			        }

			        // Replaces the current thread's context loader and does not restore it
			        // afterwards. Any Throwable above is swallowed, leaving the thread's loader as
			        // it was at that point.
			        Thread.currentThread().setContextClassLoader(wrapper);
			      }
			    } catch (Throwable localThrowable) { }
	  }

	  /**
	   * Reads the property inside doPrivileged. An absent property gives defaultValue; otherwise
	   * Boolean.parseBoolean applies, so only a case-insensitive "true" gives true, and "yes"
	   * gives false.
	   */
	  static boolean readBooleanProperty(final String name, final boolean defaultValue)
	  {
	    return ((Boolean)AccessController.doPrivileged(new PrivilegedAction() {
	      public Boolean run() {
	        String value = System.getProperty(name);
	        if (null == value) return Boolean.valueOf(defaultValue);
	        return Boolean.valueOf(Boolean.parseBoolean(value));
	      }
	    }))
	      .booleanValue();
	  }
	  
	  /**
	   * Zero means use the configured default; any other value, including a negative one, is
	   * returned unchanged. Example: 0 returns configuration.getDefaultFetchSize(), and 50 returns
	   * 50.
	   */
	  public int resolveFetchSize(int fetchSize, CoreConfig configuration) 
	  {
	    if (  fetchSize == 0 )  {
	      return configuration.getDefaultFetchSize();
	    }
	    return fetchSize;
	  }

	  /**
	   * Returns null by default, and setSchema below ignores its argument unless a subclass
	   * overrides it.
	   */
	  public String getSchemaName() {
	    return null; }

	  public TraceLogger2 getLogger() { return this.logger; }

	  public void setSchema(String mixedCaseStr) throws ConversionException {
	  }


	  /**
	   * Throws error 9093 for a negative value; zero and positive values are returned as given.
	   */
	  public int validateNonNegative(int nCode) throws ConversionException {
	    if (nCode < 0) throw errorFactory.newException(9093);
	    return nCode;
	  }
	  public ErrorFactory getErrorFactory() {
		return this.errorFactory;
	}
	/**
	 * Every catalog method from here on throws the runtime error for code 9956 unless a subclass
	 * overrides it.
	 */
	public Result getSchemas ()  throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getPrimaryKeys (String str,String str1)   throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getTypeInfo   ()   throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getCatalogs   ()   throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getTables (String str,String fq,String str2,String[] list)   throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getColumns (String str,String fq,String str2,String str3)   throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getIndexInfo (String str,String fq,String str2,String str3)   throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getProcedures    (String str,String str1,String str2)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getProcedureColumns (String str,String str1,String str2)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getBestRowIdentifier (String str,String str1,String str2,boolean b, boolean b1)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getSuperTypes      (String str,String str1,String str2 )        throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getSuperTables     (String str,String str1,String str2)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getFunctionColumns (String str,String str1,String str2,String str3,String str4,String str5)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getVersionColumns   (String str,String str1,String str2)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getExportedKeys     (String str,String str1,String str2,String str3)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getImportedKeys    (String str,String str1,String str2)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getCrossReference (String str,String str2, String str3, String cls)  throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getIndexInfoByType (String str,String str1,String str2, int n, boolean b)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }
	public Result getTablePrivileges (String str,String str1,String str2)    throws java.sql.SQLException { throw ErrorFactory.runtimeError(9956); }

	  /**
	   * Returns null by default.
	   */
	  public QueryStatement resolveSchema(String sql) {
	     return null;
	  }
	  
	  /**
	   * The transaction hooks do nothing by default.
	   */
	  public void setAutoCommit(boolean cond) {
	  }
	  
	  public void rollback() {
	  }

	  public void commit() {
	  }
  
}
