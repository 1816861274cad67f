/*
 * Runs one SQL statement as a Google BigQuery query job over HTTP and turns the reply into a
 * driver Result. executeNativeQuery posts a job request built by buildRequestJSON. It retries
 * rate-limit errors with backoff. When a SessionContext is given, it then opens a streaming GET of
 * the job's results and hands the stream to the statement. Without a context it sends a dry run,
 * which only records the parameter types and the result schema. The statement category then picks
 * buildResultForDQL, which builds column metadata from the schema JSON, or buildResultForDML,
 * which reports an update count.
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import dratalix.jdbc.googlebigquery.syntax.GoogleBigQueryTypeName;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.DataSourceType;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.io.StatementCategory;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.ComplexField;
import dratalix.phoenix6_00_1096.api.metadata.ComplexTypeAction;
import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.metadata.MetaPackage;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.sql.ColumnDescriptor;
import dratalix.phoenix6_00_1096.sql.NameFactory;
import dratalix.phoenix6_00_1096.sql.MetadataTable2;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.SessionOptions;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.result.ResultCallback;
import dratalix.phoenix6_00_1096.sql.types.BinaryValue;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;
import dratalix.phoenix6_00_1096.sql.types.TimeValue;
import dratalix.phoenix6_00_1096.sql.types.TimestampValue;
import dratalix.util6_00_000303.ByteUtils;

/**
 * Job for a single statement execution; the statement, schema and row counts it holds are filled
 * in while executeNativeQuery runs and are read back at its end.
 */
public class GoogleBigQueryJob implements GoogleBigQueryResponse {

	/**
	 * Supplies connection properties, the HTTP request execution, the logger, driver type
	 * information and the warning list.
	 */
	private final GoogleBigQuerySession session;

	/**
	 * Set at the start of executeNativeQuery and cleared at its end, so setPageToken can only be
	 * used while a call is in progress.
	 */
	private GoogleBigQueryStatement statement = null;
	/**
	 * JSON text of the result's field list, taken from the dry-run response or passed in through
	 * setSchema; the DQL branch parses it back into an array.
	 */
	private String schema = null;
	/**
	 * Character stream over the body of the results GET; once scanning succeeds it is passed to
	 * the statement rather than closed here.
	 */
	private BufferedReader reader = null;
	/**
	 * Assigned only through setAffectedRows and used as the DML update count.
	 */
	private long affectedRows;
	/**
	 * Assigned only through setTotalRows and passed to the statement together with the reader.
	 */
	private long totalRows;

	private TraceLogger2 logger;

	/**
	 * Creates a job for the given session.
	 * 
	 * @param session The session this job belongs to.
	 */
	GoogleBigQueryJob (GoogleBigQuerySession session)
	{
		this.session = session;
		logger = session.getLogger();
	}

	@Override
	public boolean isReader ()
	{
		return false;
	}

	@Override
	public void setSchema (String schema)
	{
		// Stores the field list text that buildResultForDQL later requires for a DQL statement.
		this.schema = schema;
	}
	
	@Override
	public int getFetchSize ()
	{
		// A job does not report a fetch size here, so we just return -1
		return -1;
	}

	/**
	 * A job is no reader, so the scanner reads every header field for it whatever the mode.
	 */
	@Override
	public int getPagingMode ()
	{
		return 0;
	}

	@Override
	public void setJobId (String jobId)
	{
		// nothing needs to be done here
	}

	/**
	 * Forwards to the statement held for the current call; with no call in progress the statement
	 * field is null.
	 */
	@Override
	public void setPageToken (String pageToken)
	{
		statement.setPageToken(pageToken);
	}

	/**
	 * Kept until executeNativeQuery hands the reader to the statement.
	 */
	@Override
	public void setTotalRows (long totalRows)
	{
		this.totalRows = totalRows;
	}

	@Override
	public void setAffectedRows (long affectedRows)
	{
		this.affectedRows = affectedRows;
	}
	
	/**
	 * Posts the job, handles retries, optionally fetches results, then builds the Result. A null
	 * sessionContext means a dry run, used for prepared statements. In that case no results are
	 * fetched, and parameter types are captured for the later execution.
	 */
	public Result executeNativeQuery (QueryStatement queryStatement, SessionContext sessionContext) {
		this.statement = (GoogleBigQueryStatement) queryStatement;

		ConnectionProperties props = this.session.getConfigProperties();
		Integer jsonFormat = props.getInteger("JSONFormat");
		// A missing JSONFormat property becomes 0, which makes complex columns use the raw JSON
		// converter.
		int jsonFormatIndex = jsonFormat == null ? 0 : jsonFormat.intValue(); 
		String projectId = props.getString("Project");
		
		// 1. Perform the query starting the job 
        HttpPost httpPost = new HttpPost("https://www.googleapis.com/bigquery/v2/projects/" + projectId + "/jobs");
        httpPost.setHeader("User-Agent", "Acme Data GoogleBigQuery Driver (gzip)");

		// The same project id serves as both the job's project and the default project for dataset
		// and table references.
		ObjectNode json = this.buildRequestJSON(this.statement, projectId, projectId, sessionContext);
		StringEntity requestEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
		httpPost.setEntity(requestEntity);
		JsonNode contents = null;
		ApiResponse result = null;

		/**
		 * Rate limiting errors may be transient, so the request is retried
		 * with exponential backoff.
		 */
		int retryCount = Math.max(5, this.session.getConfigProperties().getInteger("wsretrycount"));
		int backoffInteger = 1000;
		SecureRandom random = new SecureRandom();
		
		for (int i = 0; i < retryCount; i++) {
			result = this.session.executeRequestWithMode(httpPost, queryStatement.getOperation(), null, ResponseFormat.JSON, "native");
			contents = result.getJson();
			
			List<String> parameterizedTypes = new ArrayList<>();
			// The dry-run reply lists the types of undeclared query parameters. They are stored on
			// the statement through setColumnNames, and buildRequestJSON reads them back through
			// getColumnNames as parameter types at execution time.
			if (sessionContext == null) {
				// The dry run describes the SQL text, so we can tell how many parameters to allow
				Iterator<JsonNode> it = contents.path("statistics").path("query").path("undeclaredQueryParameters").elements();		
				while (it.hasNext()) {
					JsonNode itNode = it.next();
					String type = itNode.path("parameterType").path("type").asText();
					parameterizedTypes.add(type);
				}
				this.statement.setColumnNames(parameterizedTypes);
				if (logger.isFineLoggable())
					logger.begin().message("Prepare Call")
					.value("Parameterized columns count", parameterizedTypes.size())
					.log(Level.FINE, "GoogleBigQueryJob.executeNativeQuery");
				// Keeps the result's field list as JSON text so buildResultForDQL can rebuild
				// column metadata without another request.
				schema = contents.path("statistics").path("query")
					.path("schema")
					.path("fields")
					.toString();
			}
			
			try {
				// Retrying is allowed on every attempt but the last. On the last attempt a
				// rateLimitExceeded reason is raised as error 10605 instead, so the loop does not
				// end with a retry still pending.
				boolean needsRetry = handleResponseandRetry(result.getStatusCode(), contents, i != retryCount - 1);
				if (!needsRetry) {
					// If there is no error, just proceed
					break;
				} else {
					// Rate limiting is handled with exponential backoff
					backoffInteger = Math.max(backoffInteger << 1, 64); 
					int sleepVal = backoffInteger + random.nextInt(1000);
					if (logger.isFineLoggable()) {
						logger.begin();
						logger.value("Exponential backoff for attempt ", i + 1);
						logger.value("sleep ", sleepVal);
						logger.log(Level.FINE, "GoogleBigQueryJob.executeNativeQuery");
					}
					// Wait before attempting again.
					Thread.sleep(sleepVal);
				}
			} catch (IOException e) {
				throw ErrorFactory.wrap(e);
			} catch (InterruptedException e) {
				// Restore interrupted state 
				Thread.currentThread().interrupt();
				throw ErrorFactory.wrap(e);
			}
		}
		
		// Taken from the POST response and used both in the results URL and as the statement's job
		// id.
		String jobId = contents.path("jobReference").path("jobId").asText();
		if (sessionContext != null) {		
			// The GET request for the results is also retried up to wsretrycount times
			
			// 2. We execute a GET request of the job to get the query results.
	        Integer wsfetchsize = this.session.getConfigProperties().getInteger("wsfetchsize");
	        // wstimeout is configured in seconds and converted to milliseconds here, so 30 becomes
	        // 30000.
	        Integer wstimeout = this.session.getConfigProperties().getInteger("wstimeout") * 1000;
	        // Non-positive values fall back to 1,000,000 rows per page and a 120000 ms wait.
	        if(wsfetchsize == null || wsfetchsize <= 0) {
	        	wsfetchsize = 1000000;
	        }
	        if(wstimeout == null || wstimeout <= 0) {
	        	wstimeout = 120000;
	        }
	        
	        if (logger.isFineLoggable()) {
	        	logger.begin().message("JOBS QUERY request").value("WSFETCHSIZE", wsfetchsize).value("WSTIMEOUT", wstimeout)
	        	.text("PROJECTID", projectId).text("JOBID", jobId)
	        	.log(Level.FINE, "GoogleBigQueryJob.executeNativeQuery");
	        }
	        
	        String convertJobToQuery = "https://www.googleapis.com/bigquery/v2/projects/" + projectId + 
	        		"/queries/" + jobId;
	        // With the defaults, the final URL ends in
	        // "/queries/<jobId>?pp=0&maxResults=1000000&timeoutMs=120000".
	        convertJobToQuery = convertJobToQuery + "?" + "pp" + "=0" + "&" + "maxResults" +
	    			"=" + wsfetchsize + "&" + "timeoutMs" + "=" + wstimeout;
        	int[] loc = null;
        	try {
        		int attempts = retryCount;
		        // Makes at most retryCount attempts and stops as soon as the scanner returns a
		        // location.
		        while (attempts-- >0 && loc == null ) {
	        		HttpGet httpGet = new HttpGet(convertJobToQuery);
	        		httpGet.setHeader("User-Agent", "Acme Data GoogleBigQuery Driver (gzip)");
	        		result = this.session.executeRequestWithMode(httpGet, queryStatement.getOperation(), null, ResponseFormat.STREAM_JSON, "job");
	   				this.reader = new BufferedReader(new InputStreamReader(result.getContentStream(), StringUtils.CHARSET));
		        	// For statements other than DQL, error statuses 400, 404 and 409 are checked
		        	// first. handleResponseandRetry then parses the body from the reader and
		        	// throws its error message.
		        	if (this.statement.getCategory() != StatementCategory.DQL) { // We need to read in all of the result in here for DML operations
		        		handleResponseandRetry(result.getStatusCode(), null, false);
		        	}
		        	// Passing this job gives the scanner access to the setters above. totalRows
		        	// and affectedRows are only ever assigned through those setters. A null result
		        	// means the expected position was not reached, so the stream is closed and the
		        	// GET is sent again.
		        	loc = new GoogleBigQueryContext().skipToBracket(this, this.reader, this.statement.getCategory() == StatementCategory.DQL ? false : true);
		        	if (loc == null) {
		        		StringUtils.closeQuietly(this.reader);
		        	}
		        }
	        	// Error 10604 is raised with the attempt count and the names of the two properties
	        	// that govern retries and waiting.
	        	if ( loc == null ) {
	        		throw ErrorFactory.create(10604, new Object[] {retryCount, "wsretrycount", "wstimeout"});
	        	}
	        } catch (IOException e) {
	        	ErrorFactory.raise(null, e, 10602);
			} finally {
				// The stream is closed only on failure. On success it must stay open for the
				// statement to read rows from.
				if (loc == null) {
					StringUtils.closeQuietly(this.reader);
				}
			}
	        // set up to read results
        	statement.setReader(this.reader, totalRows);
        	statement.setJobId(jobId);
		} else {
			// i.e. if (sessionContext == null), this is the cached prepare code
			// disconnect underlying HTTP connection
			StringUtils.closeQuietly(this.reader);
		}

		// 3. We process the response of the query and return the Result object
		Result result2;
		// DQL needs the field list, so error 10614 is raised when none was captured. DDL and other
		// categories report an update count of 0.
		switch(this.statement.getCategory()) {
			case DQL:
				if (this.schema == null) {
					throw ErrorFactory.fromCode(10614);
				}
				result2 = buildResultForDQL(this.schema, contents, this.statement, jsonFormatIndex);
				break;
			case DML:
				result2 = buildResultForDML(affectedRows);
				break;
			default:
				result2 = buildResultForDML(0);
				break;
		}
		// Dropping the statement ends the window in which setPageToken can forward page tokens.
		statement = null; // no longer needed
		return result2;
	}
	
	/**
	 * Handle response status code and error reasons
	 * 
	 * @param statusCode the HTTP status code of the response
	 * @param contents the response body, if already read
	 * @param retry whether a rate limit error may be retried
	 * @return true if the request should be retried
	 * @throws IOException
	 */
	private boolean handleResponseandRetry(int statusCode, JsonNode contents, boolean retry) throws IOException {
		if (statusCode == 200) {
			// An empty reason counts as absent, because defaultIfEmpty turns it into null.
			String reason = StringUtils.defaultIfEmpty(StringUtils.findText(contents, ("status" + "/" + "errorResult" + "/" + "reason")), null);
            if(reason != null) {
            	if(retry && reason.equals("rateLimitExceeded")) {
            		return true;
            	}
            	String errMsg = contents.path("status").path("errorResult").path("message").asText();
                throw ErrorFactory.create(10605, new Object[]{errMsg});
            }
		} else if (statusCode == 400 || statusCode == 404 || statusCode == 409) {
            try {
    			// Error bodies of a streamed GET are not parsed yet, so they are read from the
    			// reader here. When the reader is null, the contents passed in are used.
    			if (this.reader != null) {
        			contents = StringUtils.MAPPER.readValue(this.reader, JsonNode.class);
    			}
			} catch (IOException e) {
				throw ErrorFactory.wrap(e);
			}
    		String errMsg = StringUtils.defaultIfEmpty(StringUtils.findText(contents, "error" + "/" + "message"), null);
            if(errMsg != null) {
                throw ErrorFactory.create(10605, new Object[]{errMsg});
            }
    	}
		return false;
	}
	
	/**
	 * Build a GoogleBigQuery json request body.  
	 * 
	 * @param queryStatement The SQL query to issue.
	 * @param projectId The Google Project Id.
	 * @param billingProjectId The Project Id used for dataset and table references.
	 * @param sessionContext The execution context, or null for a dry run.
	 * @return The json request as an object
	 */
	ObjectNode buildRequestJSON (GoogleBigQueryStatement queryStatement, String projectId, String billingProjectId, SessionContext sessionContext)
	{
		ConnectionProperties props = this.session.getConfigProperties();
		String dataset = props.getString("Dataset");
		ObjectNode json = StringUtils.MAPPER.createObjectNode();
		ObjectNode jsonConfig = StringUtils.MAPPER.createObjectNode();
		ObjectNode jsonQuery = StringUtils.MAPPER.createObjectNode();
		json.set("configuration", jsonConfig);
		jsonConfig.set("query", jsonQuery);
		jsonQuery.put("query", queryStatement.getQuery());
		
		if (sessionContext == null) {
			// A dry run makes the service validate the query and describe its parameters and
			// schema without running it.
			jsonConfig.put("dryRun", true); // for prepared statements, there's no need to do more actual work on BigQuery
		}

		long jobTimeout = props.getLong("JobTimeout");
		if (jobTimeout > 0) {
			jsonConfig.put("jobTimeoutMs", jobTimeout);
		}
		
		if (!StringUtils.isNullOrEmpty(dataset)) {
			// A dataset written as "proj:ds" overrides the project. A plain "ds" uses
			// billingProjectId.
			jsonQuery.set("defaultDataset", target(billingProjectId, dataset, null));
		};
		
		// When a location is set, the request carries its own job reference. That reference holds
		// a prefixed random UUID with the dashes removed, plus the location and project.
		String location = props.getString("Location");
		if(!StringUtils.isNullOrEmpty(location)) {
			String prefix="acme_";
			String jobId=prefix+StringUtils.removeChar(UUID.randomUUID().toString(), '-');
			ObjectNode jsonJobReference = StringUtils.MAPPER.createObjectNode();
			jsonJobReference.put("jobId",jobId);
			jsonJobReference.put("location",location);
			jsonJobReference.put("projectId",projectId);
			json.set("jobReference",jsonJobReference);
		}
		
		boolean legacyOn = queryStatement.getDataSourceType() == DataSourceType.GoogleBigQueryLegacy;
		jsonQuery.put("useLegacySql", legacyOn); // if legacySql is true, allowLargeResults may be optionally set to true
		if (legacyOn) { 
			boolean allowLargeResults = props.getBooleanValue("AllowLargeResults");
			jsonQuery.put("allowLargeResults" , allowLargeResults);  
			// The destination dataset is chosen in order from LegacyDataset, then Dataset, then
			// "_queries_". A destination table is added only when LegacyTable is set.
			if (allowLargeResults) {  // if allowLargeResults is true, a legacy dataset and a destination table are used
				String legacyDataset = props.getString("LegacyDataset");
				if (StringUtils.isNullOrEmpty(legacyDataset)) { // i.e. has not been set, use same dataset as queries
					legacyDataset = dataset;
				}
				if (StringUtils.isNullOrEmpty(legacyDataset)) { // i.e. still has not been set at the connection level
					legacyDataset = "_queries_";
				}
				
				String legacyTable = props.getString("LegacyTable");
				if (!StringUtils.isNullOrEmpty(legacyTable)) {
					jsonQuery.set("destinationTable",  target(billingProjectId, legacyDataset, legacyTable));
				}
			}

		}
		int maximumBillingTier = props.getInteger("MaximumBillingTier");
		if (maximumBillingTier > 0) {
			jsonQuery.put("maximumBillingTier", maximumBillingTier);
		}
		
		long maximumBytesBilled = props.getLong("MaximumBytesBilled");
		if (maximumBytesBilled > 0) {
			jsonQuery.put("maximumBytesBilled", maximumBytesBilled);
		}

		String kmsKeyName = props.getString("KMSKeyName");
		// The encryption key applies to query output tables, so it is left out for DDL statements.
		if (!StringUtils.isNullOrEmpty(kmsKeyName) && queryStatement.getCategory() != StatementCategory.DDL) {
			ObjectNode destinationEncryptionConfiguration = StringUtils.MAPPER.createObjectNode();
			jsonQuery.set("destinationEncryptionConfiguration", destinationEncryptionConfiguration);
			destinationEncryptionConfiguration.put("kmsKeyName", kmsKeyName);
			if (logger.isFineLoggable())
				logger.begin().message("Setting the customer managed encryption key in the job configuration")
				.log(Level.FINE, "GoogleBigQueryJob.buildRequestJSON");
		}
		
		// Left out entirely when the property is unset, rather than sent as false.
		Boolean useQueryCache = props.getBoolean("UseQueryCache");
		if (useQueryCache != null) {
			jsonQuery.put("useQueryCache", useQueryCache.booleanValue());
		}
		
		// The parameters array is always present, even when empty. The positional mode is declared
		// only for standard SQL.
		ArrayNode jsonQueryParameters = StringUtils.MAPPER.createArrayNode();
		jsonQuery.set("queryParameters", jsonQueryParameters);
		if (!legacyOn) {
			jsonQuery.put("parameterMode", "POSITIONAL"); // for positional
		}
		
		List<String> types = queryStatement.getColumnNames();
		// Parameters are sent only when executing and when types were recorded. values must hold
		// at least as many entries as there are types, because values[i] is read for each type.
		if (types.size() > 0 && sessionContext != null) {
			Object[] values = sessionContext == null ? null : sessionContext.parameters.getValues();
			Iterator<String> names = queryStatement.getParameters();
			for (int i = 0; i < queryStatement.getColumnNames().size(); i++) {
				String parameterName = null;
				// Names come from the statement's parameter iterator when it has one. Otherwise
				// the parameter is purely positional and gets no "name" key.
				if (names != null && names.hasNext())
					parameterName = names.next();
				
				ObjectNode jsonParameter = StringUtils.MAPPER.createObjectNode();
				ObjectNode jsonParameterType = StringUtils.MAPPER.createObjectNode();
				ObjectNode jsonParameterValue = StringUtils.MAPPER.createObjectNode();
				String type = types.get(i);
				jsonParameter.set("parameterType", jsonParameterType);
				jsonParameter.set("parameterValue", jsonParameterValue);
				jsonParameterType.put("type", type);
				// Each value is converted to the text form matching its declared type.
				String parameterValue = safe(values[i], type);
				jsonParameterValue.put("value", parameterValue);
				if (logger.isFineLoggable())
					logger.begin().message("Assigning parameter values and parameter types")
					.text("Parameter Value", parameterValue)
					.text("Parameter Type", type)
					.log(Level.FINE, "GoogleBigQueryJob.buildRequestJSON");
				if (parameterName != null)
					jsonParameter.put("name", parameterName);
				jsonQueryParameters.add(jsonParameter);
			}
		}
		
		jsonQuery.put("priority", "INTERACTIVE");
			
		return json;
	}
	
	/**
	 * TimestampValue is formatted by the target type, TimeValue uses its time string, and
	 * BinaryValue is encoded through ByteUtils. Other objects use toString, and null stays null.
	 */
	private static String safe(Object object, String type) {
		String result;
		if (object instanceof TimestampValue) {
			TimestampValue dbObject = (TimestampValue) object;
			// The whole seconds are converted to milliseconds here; any fraction comes back later
			// through getNanos.
			long millis = dbObject.getSeconds() * 1000L;
			if (type.equals(GoogleBigQueryTypeName.DATE.getSqlName())) {
				// Subtracting the default zone's offset makes the default-zone date equal the UTC
				// date. In UTC+2 at 86400 seconds, 86400000 - 7200000 formats as 1970-01-02, the
				// UTC calendar day.
				int offset = TimeZone.getDefault().getOffset(millis);
				Date date = new Date(millis - offset);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				result = formatter.format(date);
			} else { // TIMESTAMP or DATETIME
				int nanos = dbObject.getNanos();
				// The Timestamp prints in the default zone as "yyyy-mm-dd hh:mm:ss.f...". Setting
				// nanos replaces the whole fractional part, so 5 s plus 250000000 ns prints with
				// ".25".
				Timestamp ts = new Timestamp(millis);
				if (nanos != 0)
					ts.setNanos(nanos);
				result = ts.toString();
			}
		} else if (object instanceof TimeValue) {
			result = ((TimeValue) object).toTimeString();
		} else if (object instanceof BinaryValue) {
			byte[] bytes = ((BinaryValue) object).getBytes();
			result = ByteUtils.encode(bytes, bytes.length);
		} else {
			result = object == null ? null : object.toString();
		}
		return result;
	}

	/**
	 * Parses the field list and names the metadata after the job's destination table. It maps each
	 * field's type to driver type information, and gives complex fields a RECORD type with a JSON
	 * converter. Finally it attaches the resulting table layout to the statement.
	 */
	private Result buildResultForDQL(String grid, JsonNode contents, GoogleBigQueryStatement queryStatement, int jsonFormatIndex) {
		
		ArrayNode schemaNode = null;
		try {
			schemaNode = StringUtils.MAPPER.readValue(grid, ArrayNode.class);
		} catch (IOException e) {
			ErrorFactory.raise(null, e, 10602);
		}
		SessionOptions sCtx = this.session.getSqlContext().getSessionOptions();
		// These read from the POST response's configuration, so the metadata names follow whatever
		// destination the job reports.
		String destProject = StringUtils.getText(contents, "configuration/query/destinationTable/projectId");
		String destDataset = StringUtils.getText(contents, "configuration/query/destinationTable/datasetId");
		String destTable = StringUtils.getText(contents, "configuration/query/destinationTable/tableId");

		boolean legacy = queryStatement.getDataSourceType() == DataSourceType.GoogleBigQueryLegacy;

		GoogleBigQueryMetaData catalog = (GoogleBigQueryMetaData) sCtx.rootContext.getConnection().getMetaData();
		MetaPackage databaseSchema = catalog.createPackage();
		// Legacy SQL joins project and dataset with ':' and standard SQL with '.', so project p
		// and dataset d become "p:d" or "p.d".
		databaseSchema.setName(destProject + (legacy? ':' : '.') + destDataset);
		
		Entity sc = new Entity(sCtx.getCurrentContext().getConnection(), databaseSchema, true);
		sc.setName(databaseSchema.getName());
		
		MetaObject table = databaseSchema.createObject();
		table.setName(destTable);
		TableMeta tableMeta = new TableMeta(table.getName(), sc, table, ComplexTypeAction.NATIVE);

		// The schema identifier is created at level 2 and the table identifier as its child at
		// level 3.
		NameFactory.Identifier schemaIdentifier = sCtx.nameFactory.newName(destProject + (legacy? ':' : '.') + destDataset, true, 2);
		NameFactory.Identifier tableIdentifier = sCtx.nameFactory.createChildQuotable(schemaIdentifier, destTable, true, 3);

		MetadataTable2 tableMetadata = new MetadataTable2(sCtx, tableIdentifier, tableMeta);

		TypeInfoList typeInformation = this.session.getDriver().getTypeInfoList();
		TypeInfo intType = typeInformation.getType("INT64");
		TypeInfo doubleType = typeInformation.getType("FLOAT64");
		TypeInfo booleanType = typeInformation.getType("BOOL");

		TypeInfo recordType = typeInformation.getType("RECORD");
		// Text-like types are resized to the catalog's varchar length and BYTES to its binary
		// length, so reported column sizes match the catalog's.
		if (recordType.getLength() != catalog.varcharLength) {
			recordType = typeInformation.createType(recordType.getTypeId(), recordType.getTypeId(), catalog.varcharLength, null, "");
		}
		final TypeInfo recordFinalType = recordType;

		TypeInfo stringType = typeInformation.getType("STRING");
		if (stringType.getLength() != catalog.varcharLength) {
			stringType = typeInformation.createType(stringType.getTypeId(), stringType.getTypeId(), catalog.varcharLength, null, "");
		}

		TypeInfo geographyType = typeInformation.getType("GEOGRAPHY");
		if (geographyType.getLength() != catalog.varcharLength) {
			geographyType = typeInformation.createType(geographyType.getTypeId(), geographyType.getTypeId(), catalog.varcharLength, null, "");
		}

		TypeInfo arrayType = typeInformation.getType("ARRAY");
		if (arrayType.getLength() != catalog.varcharLength) {
			arrayType = typeInformation.createType(arrayType.getTypeId(), arrayType.getTypeId(), catalog.varcharLength, null, "");
		}

		TypeInfo bytesType = typeInformation.getType("BYTES");
		if (bytesType.getLength() != catalog.binaryLength) {
			bytesType = typeInformation.createType(bytesType.getTypeId(), bytesType.getTypeId(), catalog.binaryLength, null, "");
		}

		// Parallel arrays indexed by schema position. tags[i] is i, so column i maps to field i.
		ColumnType types[] = new ColumnType[schemaNode.size()];
		String[] names = new String[schemaNode.size()];
		int[] tags = new int[schemaNode.size()];
		int[] columnTypes = new int[schemaNode.size()];

		ColumnDescriptor[] descriptors = new ColumnDescriptor[schemaNode.size()];
		ArrayList<ColumnMetadata> columns = new ArrayList<>(schemaNode.size());

		tableMetadata.setColumnCount(schemaNode.size());

		for (int i = 0; i < schemaNode.size(); i++) {

			names[i] = schemaNode.get(i).get("name").asText();

			String type = schemaNode.get(i).get("type").asText();
			String mode = schemaNode.get(i).get("mode").asText();

			TypeInfo typeInfo = null;
			// Legacy type names from the schema are mapped to their standard counterparts: INTEGER
			// to INT64, FLOAT to FLOAT64 and BOOLEAN to BOOL. Names with no case here are looked
			// up unchanged.
			if (type.equals("INTEGER")) {
				typeInfo = intType;
			} else if (type.equals("STRING")) {
				typeInfo = stringType;
			} else if (type.equals("FLOAT")) {
				typeInfo = doubleType;
			} else if (type.equals("BOOLEAN")) {
				typeInfo = booleanType;
			} else if (type.equals("RECORD")) {
				typeInfo = recordType;
			} else if (type.equals("GEOGRAPHY")) {
				typeInfo = geographyType;
			} else if (type.equals("BYTES")) {
				typeInfo = bytesType;
			} else if (type.equals("ARRAY")) {
				typeInfo = arrayType;
			} else {
				typeInfo = typeInformation.getType(type);
			}
			
			// Each schema node becomes a field of the table. Any field reported as complex is
			// typed as RECORD, whatever its declared type.
			MetaField field = GoogleBigQueryMetaData.addField(table, schemaNode.get(i), i, null, catalog.varcharLength);
			if ( field.isComplex() ) {
				typeInfo = recordFinalType;  // collection or struct types we just say they're RECORDs for now
			}
			types[i] = (ColumnType) typeInfo.getColumnType();
			tags[i] = i;
			columnTypes[i] = typeInfo.getSqlType();
			descriptors[i] = new ColumnDescriptor(null, null, null, names[i]);
			descriptors[i].setType((ColumnType) typeInfo.getColumnType());
			// Only mode "NULLABLE" marks a column nullable. "REQUIRED" and "REPEATED" columns are
			// reported as not nullable.
			descriptors[i].setNullable(mode.equals("NULLABLE") ? true : false);
			ColumnMetadata columnMetadata;
			if(field.isComplex()) {
				// Complex values are flattened to JSON text. They are exposed through a read-only,
				// nullable, non-sortable, non-filterable RECORD field that wraps the original
				// complex field.
				AbstractField bthrowaway = field.getSchema().createField((ComplexField)field, "RECORD");
				((ComplexField)field).setFlattenMode(ComplexTypeAction.JSONIFY, 0);
				bthrowaway.setName(field.getName());
				bthrowaway.setSortable(false);
				bthrowaway.setFilterable(0);
				bthrowaway.setReadOnly(true);
				bthrowaway.setUpdateable(false);
				bthrowaway.setNullable(true);
				columnMetadata = new ColumnMetadata(field.getName(), tableMeta, bthrowaway, (ComplexField)field, bthrowaway.getKind(), null);
				// JSONFormat 1 selects pretty JSON, 2 safe key-value text and 3 unsafe key-value
				// text. Any other value, including the default 0, selects raw JSON.
				switch(jsonFormatIndex) { 
				default: // raw json
					columnMetadata.setConverter(GoogleBigQueryRawJsonifier.instance);
					break;
				case 1: // pretty
					columnMetadata.setConverter(GoogleBigQueryPrettyJsonifier.instance);
					break;
				case 2: // safe formatted
					columnMetadata.setConverter(GoogleBigQuerySafeKeyValueJsonifier.instance);
					break;
				case 3: // unsafe formatted
					columnMetadata.setConverter(GoogleBigQueryUnsafeKeyValueJsonifier.INSTANCE);
					break;
				}
			} else {
				columnMetadata = new ColumnMetadata(((AbstractField)field).getName(), tableMeta, (AbstractField)field, i, null);
			}
			columns.add(columnMetadata);
			tableMetadata.addColumn(sCtx, tableIdentifier, columnMetadata);
		}

		tableMeta.initColumns(columns);

		// The column count is passed twice, once for each count parameter.
		ResultCallback cb = ResultCallback.of(types, tags, types.length, types.length);
		cb.columnTypes = columnTypes;
		cb.columnNames = names;
		cb.columnDescriptors = descriptors;

		queryStatement.setTableLayout(tableMetadata);
		
		Result result = new Result(Result.DATA);
		result.resultCallback = cb;
		result.resultInfo = queryStatement.getResultFormat();
		
		return result;
	}

	/**
	 * Zero or negative counts add a NO_DATA warning and return the shared zero result. A count of
	 * 1 uses the shared one result. Larger counts are capped at Integer.MAX_VALUE, so 3000000000
	 * becomes 2147483647.
	 */
	private Result buildResultForDML(long rowsAffected) {

		Result result = null;
		if (rowsAffected <= 0) {
			this.session.addWarning(SqlException.NO_DATA);
			result = Result.UPDATE_COUNT_ZERO;
		} else if (rowsAffected == 1) {
			result = Result.UPDATE_COUNT_ONE;
		} else {
			result = new Result(Result.UPDATECOUNT, rowsAffected > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) rowsAffected);
		}
		result.resultCallback = ResultCallback.withColumnCount(0);

		return result;
	}
	
	/**
	 * Build a target destination table service reference.
	 * 
	 * @param projectId the id of the project
	 * @param defaultDataset a dataset, possibly prefixed with "projectId:"
	 * @param tableName an optional table name
	 * @return the table reference node
	 */
	public static ObjectNode target (String projectId, String defaultDataset, String tableName)
	{
		// The first ':' splits the dataset. "other:ds" gives project "other" and dataset "ds",
		// while "ds" keeps the projectId given.
		int idx = defaultDataset.indexOf(':');
		ObjectNode obj = StringUtils.MAPPER.createObjectNode();
		if (idx == -1) {
			obj.put("datasetId", defaultDataset);
			obj.put("projectId", projectId);
		} else {
			obj.put("datasetId", defaultDataset.substring(idx + 1));
			obj.put("projectId", defaultDataset.substring(0, idx));
		}
		
		if (!StringUtils.isNullOrEmpty(tableName)) {
			// we add a tag to the table name that will allow automatic population
			// by substituting the time and date where the * or the # sign is located in the tableName
			int loc = tableName.indexOf('*');
			if (loc > -1) { // '*' substituted by date and time
				String timestamp = new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS").format(System.currentTimeMillis());
				tableName = tableName.substring(0, loc) + timestamp + tableName.substring(loc + 1);
			} else {
				loc = tableName.indexOf('#');
				// The first '#' becomes the current epoch milliseconds, so "run#" becomes "run"
				// followed by those digits.
				if (loc > -1) { // '#' substituted by just time as a long
					String timestamp = Long.toString(System.currentTimeMillis());
					tableName = tableName.substring(0, loc) + timestamp + tableName.substring(loc + 1);
				}
			}
			obj.put("tableId", tableName);
		}
		return obj;
	}
}
