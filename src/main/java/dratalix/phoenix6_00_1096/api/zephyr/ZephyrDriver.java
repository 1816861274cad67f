/*
 * Drives a REST source whose settings come from the connection context for its URL. The
 * constructor reads the "*"-prefixed settings once into final fields and finds an optional
 * expression visitor class. It also collects the "*default." entries and records the first
 * instance per URL in a static map used by forUrl. Sessions are RestConnection objects, metadata
 * is a ZephyrDatabaseMetaData, and type factories are cached per URL and shared by all instances.
 * Creating tables or columns through this driver throws an unsupported error.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.Database;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RequestPool;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.ConnectionContext;
import dratalix.phoenix6_00_1096.api.core.PagingInfo;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.AbstractColumnSet;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.AbstractReader;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.NativeMetaDatabase;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.query.QueryVisitor;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.util6_00_000303.BoolUtil;

public class ZephyrDriver extends AbstractApiDriver {

	/**
	 * Stays null when no visitor class is configured, in which case createQueryVisitor returns
	 * null.
	 */
	private Constructor<?> expressionVisitorConstructor = null;
	/**
	 * The first driver built for a URL stays registered; later instances for the same URL are not
	 * stored.
	 */
	private static final Map<String, ZephyrDriver> instancesByUrl = new HashMap<String, ZephyrDriver>();

	/**
	 * Holds the paging settings, which several getters below read.
	 */
	private PagingInfo connectionSettings;
	private final String baseUri;
	private final String oauthUri;

	private final String fields;
	private final boolean emptyFields;


	private final String results;
	private final boolean caseSensitive;
	private final String internal;
	private final int maxUrlLength;
	private final int maxParamCount;
	private final boolean bulkable;
	private final boolean csvHeaders;
	private final boolean patchUpdate;
	private final boolean putInsert;
	private final Map<String, String> defaults;

	public ZephyrDriver(String url) {
		super(url);

		Class<?> expressionVisitor = MetaContext.findParameterExpanderClass(url);

		if (expressionVisitor != null) {
			try {
				// The visitor class must have a public constructor that takes a RestSession;
				// otherwise the driver fails at construction with error 9936.
				this.expressionVisitorConstructor = expressionVisitor.getConstructor(RestSession.class);
			} catch (NoSuchMethodException|SecurityException e) {
				throw ErrorFactory.newException(null, e, 9936, new Object[]{"Something is wrong with the expression visitor " + expressionVisitor.getName()});
			}
		}

		ConnectionContext ctx = MetaContext.getConnectionContext(url);

		// Blank settings become null, so callers test for null rather than for empty text.
		this.baseUri = nonBlankOrNull(ctx.get("*base"));
		this.oauthUri = nonBlankOrNull(ctx.get("*oauth"));
		this.fields = nonBlankOrNull(ctx.get("*fields"));
		this.internal = nonBlankOrNull(ctx.get("*internal"));
		this.results = nonBlankOrNull(ctx.get("*results"));
		// bulkable and casesensitive are on only when explicitly true, while csvheaders is on
		// unless explicitly false.
		this.bulkable = BoolUtil.isTrue(ctx.get("*bulkable"));
		this.caseSensitive = BoolUtil.isTrue(ctx.get("*casesensitive"));
		this.csvHeaders = !BoolUtil.isFalse(ctx.get("*csvheaders"));

		String maxUrlLength = ctx.get("*maxurl");
		// A blank setting gives 4000; non-numeric text throws NumberFormatException from the
		// constructor.
		this.maxUrlLength = StringUtils.isBlank(maxUrlLength) ? 4000 : Integer.parseInt(maxUrlLength);

		String maxParamCount = ctx.get("*maxparam");
		this.maxParamCount = StringUtils.isBlank(maxParamCount) ? 0 : Integer.parseInt(maxParamCount);

		String emptyFields = ctx.get("*emptyfields");
		// A blank setting counts as true, so only an explicit non-true value such as "false" turns
		// empty fields off.
		this.emptyFields = StringUtils.isBlank(emptyFields) || BoolUtil.isTrue(emptyFields);

		String patchUpdate = ctx.get("*httpupdate");
		// Only "PATCH", in any case, turns this on; any other value, for example "PUT", leaves it
		// false.
		this.patchUpdate = !StringUtils.isBlank(patchUpdate) && patchUpdate.equalsIgnoreCase("PATCH");

		String putInsert = ctx.get("*httpinsert");
		// Only "PUT", in any case, turns this on.
		this.putInsert = !StringUtils.isBlank(putInsert) && putInsert.equalsIgnoreCase("PUT");

		this.defaults = new HashMap();

		this.connectionSettings = new PagingSettings(this, "");
		Iterator i = ctx.entrySet().iterator();

		while(i.hasNext()) {
			Entry e = (Entry)i.next();

			if (((String)e.getKey()).startsWith("*default.")) {
				((Map)this.defaults).put(((String)e.getKey()).substring(9), e.getValue());
			}
		}

		// Registration is synchronized because the map is static and shared by all drivers.
		synchronized (instancesByUrl) {
			if (!instancesByUrl.containsKey(url)) {
				instancesByUrl.put(url, this);
			}
		}

	}

	@Override
	public String getVersion() {
		return "2";
	}

	@Override
	public RestSession newStatement(Adapter context, ConnectionProperties dialect,
			ConnectionProperties tuning, MetaContext meta) {
		return new RestConnection(this, context, dialect, tuning, meta);
	}

	@Override
	public RequestPool createHelper() {
		return new RestSessionFactory();
	}

	@Override
	public NativeMetaDatabase describeSchema(MetaContext owner, ConnectionProperties extParams) {
		return new ZephyrDatabaseMetaData(owner, this, extParams);
	}

	@Override
	public AbstractColumnSet createTable(Entity definition) {
		throw ErrorFactory.unsupported("");
	}

	@Override
	public AbstractReader createColumn() {
		throw ErrorFactory.unsupported("");
	}

	@Override
	public QueryVisitor createQueryVisitor(RestSession executor) {
		if (this.expressionVisitorConstructor == null) {
			return null;
		} else {
			try {
				// Builds a new visitor for each executor; any construction failure is rethrown
				// through the executor's error factory with code 9940.
				return (QueryVisitor)this.expressionVisitorConstructor.newInstance(executor);
			} catch (Exception e) {
				throw executor.getErrorFactory().createException(e, 9940, new Object[]{this.expressionVisitorConstructor.getName(), e.getMessage()});
			}
		}
	}

	@Override
	public PagingInfo getHandler() {
		return connectionSettings;
	}

	public static ZephyrDriver forUrl(String dburl) {
		// Returns null when no driver has been built for the URL.
		return (ZephyrDriver)instancesByUrl.get(dburl);
	}

	// returns null if the string is blank
	private static String nonBlankOrNull(String s) {
		return StringUtils.isBlank(s) ? null : s;
	}

	final void processViews(DriverBase base, Database schema, TraceLogger2 logger) {
		// Takes the pending views from the schema's metadata, a map of table names to view values;
		// nothing happens when that map is null.
		Map pendingViews = ((ZephyrDatabaseMetaData)schema.getSchema()).getExtraProperties();
		if (logger.isLoggable(Level.FINE)) {
			logger.startRecord();
			logger.addField("zi", Long.toHexString(base.getInstanceId()));
			logger.addField("pendingViews", describe(pendingViews));
			logger.log(Level.FINE, getClass().getName() + ".processViews");
		}
		if (pendingViews == null) {
			return;
		}
		else {
			for(Object tbl : pendingViews.entrySet()) {
				Entry<String,String> tblView = (Entry)tbl;
				String key = tblView.getKey();
				if (logger.isLoggable(Level.FINE)) {
					logger.startRecord();
					logger.addField("zi", Long.toHexString(base.getInstanceId()));
					logger.addField("key", describe(key));
					logger.addField("pendingViews", describe(pendingViews));
					logger.log(Level.FINE, getClass().getName() + ".processViews");
				}
				// A name with no matching table is only logged, at FINE, and then skipped; a
				// matching table copies its fields using the view value.
				TableMetadata table = (TableMetadata)schema.getObjectByName(key);
				if (table == null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.startRecord();
						logger.addField("zi", Long.toHexString(base.getInstanceId()));
						logger.addField("table", describe(key));
						logger.setMessage("missing_pseudo_table");
						logger.log(Level.FINE, getClass().getName() + ".processViews");
					}
				}
				else {
					table.copyFieldsFrom(schema, this, tblView.getValue());
				}
			}
		}
	}

	/**
	 * Renders values for the trace log. null becomes "null", and empty text becomes empty. A map
	 * becomes its keys in angle brackets, for example "<a,b>", and an empty map gives just ">".
	 * Other text is quoted, and any other object is wrapped in braces.
	 */
	private static String describe(Object o) {
		if (o == null) {
			return "null";
		}
		else if (o instanceof String && ((String)o).length() == 0) {
			return "";
		}
		else if (o instanceof Map) {
			StringBuilder sb = new StringBuilder();

			for(Object key : ((Map)o).keySet()) {
				sb.append(sb.length() == 0 ? '<' : ',').append(key);
			}
			return sb.append('>').toString();
		}

		return o instanceof CharSequence ? '"' + o.toString() + '"' : '{' + o.toString() + '}';
	}

	public String getBaseUri() {
		return baseUri;
	}

	public String getOauthUri() {
		return oauthUri;
	}

	public String getCatalogName() {
		return this.connectionSettings.getPageSizeParameter();
	}

	public String getSchemaName() {
		return this.connectionSettings.getRowOffsetParameter();
	}

	public String getCatalogSeparator() {
		return this.connectionSettings.getPageNumberParameter();
	}

	int getMaxColumnNameLength() {
		return this.connectionSettings.getFirstRowNumber();
	}

	int getMaxTableNameLength() {
		return this.connectionSettings.getFirstPageNumber();
	}

	int getMaxCursorLength() {
		return this.connectionSettings.getMaximumPageSize();
	}

	String getIdentifierQuote() {
		return this.connectionSettings.getNextPageParameter();
	}

	String getSearchStringEscape() {
		return this.connectionSettings.getPageSizeElement();
	}

	String getExtraNameChars() {
		return this.connectionSettings.getTotalRowsElement();
	}

	String getNumericFunctions() {
		return this.connectionSettings.getTotalPagesElement();
	}

	String getFields() {
		return this.fields;
	}

	String getResults() {
		return this.results;
	}

	int getMaxUrlLength() {
		return this.maxUrlLength;
	}

	int getMaxParamCount() {
		return this.maxParamCount;
	}

	boolean isEmptyFields() {
		return this.emptyFields;
	}

	public Map<String, String> getDefaults() {
		// Returns a copy, so callers cannot change the driver's defaults.
		Map<String, String> defaults = new HashMap(this.defaults.size());
		defaults.putAll(this.defaults);
		return defaults;
	}

	String getInternal() {
		return this.internal;
	}

	boolean isPatchUpdate() {
		return this.patchUpdate;
	}

	boolean isPutInsert() {
		return this.putInsert;
	}

	boolean isBulkable() {
		return this.bulkable;
	}

	boolean isCsvHeaders() {
		return this.csvHeaders;
	}

	/**
	 * Static and keyed by URL, so every driver for a URL shares one type factory.
	 */
	private static final Map<String, ZephyrTypeFactory> typeCache = new HashMap();
	
	public ZephyrTypeFactory getTypeDescriptor() {
		synchronized (typeCache) {
			// The factory is created lazily and under the lock, so concurrent callers for the same
			// URL get a single instance.
			ZephyrTypeFactory result = (ZephyrTypeFactory)typeCache.get(this.getUrl());
			if (result == null) {
				result = new ZephyrTypeFactory(this.getConfig());
				typeCache.put(this.getUrl(), result);
			}

			return result;
		}
	}

	@Override
	public void onPropertiesLoaded(Properties properties) {
		// Case-insensitive SQL is the default; only a true casesensitive setting turns it off.
		properties.setProperty("sql.ignore_case", caseSensitive ? "false" : "true");
	}

	@Override
	public TypeInfoList getTypes() {
		return this.getTypeDescriptor();
	}

	@Override
	public AbstractConnection openSession(Adapter context, ConnectionProperties dialect,
			ConnectionProperties tuning, MetaContext meta) throws SqlException {
		// Opening a session and creating a statement both produce the same kind of RestConnection.
		return this.newStatement(context, dialect, tuning, meta);
	}
}
