/*
 * Stand-in for BigQuery: the data side. Runs the SQL of BigQuery jobs on an embedded H2 database
 * (one H2 schema per dataset), keeps each job's result for paging and answers in the JSON that
 * BigQuery's REST API sends. It is not part of the driver.
 */
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import standin.BigQueryStandIn.Reply;

/**
 * Answers BigQuery REST job, listing and table requests from one in-memory H2 database, with one
 * schema per dataset. insertJob and query first rewrite the BigQuery SQL into H2's dialect with
 * translate, then, holding the instance lock, set the dataset schema and prepare, bind and run the
 * statement. run keeps the outcome (rows, an affected-row count or an error message) in the jobs
 * map under its job id. queryResults later pages those stored rows by startIndex or by a token
 * that holds the row offset in base 36, so a job can be read only after run has stored it. Schemas
 * and cells are built from H2 result metadata in the JSON shape of the REST API, and load must run
 * first to create the datasets and tables.
 */
final class Warehouse {
    private static final Pattern ARRAY = Pattern.compile("(.*) ARRAY(\\[\\d+\\])?");

    final String project;
    private final Connection db;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();

    Warehouse(String project) throws SQLException {
        this.project = project;
        db = DriverManager.getConnection(
                "jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
    }

    /** Runs the data file: plain H2 SQL that creates the datasets (schemas) and their tables. */
    synchronized void load(String script) throws SQLException {
        try (Statement statement = db.createStatement()) {
            statement.execute(script);
        }
    }

    /** The result of a job: rows for a query, a count for DML, or an error. */
    private static final class Job {
        final String id;
        final String statementType;
        final ArrayNode fields;
        final List<JsonNode> rows = new ArrayList<>();
        long affected;
        String error;

        Job(String id, String statementType, ArrayNode fields) {
            this.id = id;
            this.statementType = statementType;
            this.fields = fields;
        }
    }

    /** SQL turned into H2's dialect, with the names of its parameters in order (null for '?'). */
    private static final class Translation {
        final StringBuilder sql = new StringBuilder();
        final List<String> names = new ArrayList<>();
        String statementType;
    }

    /** jobs.insert: runs the query job (or only checks it, for a dry run). */
    Reply insertJob(JsonNode body) throws SQLException {
        JsonNode configuration = body.path("configuration");
        JsonNode query = configuration.path("query");
        String jobId = body.path("jobReference").path("jobId").asText(null);
        if (jobId == null) {
            jobId = "job_" + BigQueryStandIn.randomId(18);
        }
        String location = body.path("jobReference").path("location").asText("US");
        Translation translation = translate(query.path("query").asText());
        String dataset = query.path("defaultDataset").path("datasetId").asText(null);
        boolean dryRun = configuration.path("dryRun").asBoolean();

        ObjectNode job = BigQueryStandIn.JSON.createObjectNode().put("kind", "bigquery#job")
                .put("id", project + ":" + location + "." + jobId);
        job.putObject("jobReference").put("projectId", project).put("jobId", jobId).put("location", location);
        ObjectNode echo = job.putObject("configuration").put("jobType", "QUERY");
        echo.putObject("query").put("query", query.path("query").asText()).put("useLegacySql", false)
                .putObject("destinationTable").put("projectId", project).put("datasetId", "_anon")
                .put("tableId", "anon" + jobId);
        if (dryRun) {
            echo.put("dryRun", true);
        }
        // The job is reported DONE at once because the query has already run by the time of the
        // reply, whereas BigQuery's jobs.insert may return a job that is still PENDING or RUNNING
        // and must be polled.
        ObjectNode status = job.putObject("status").put("state", "DONE");
        ObjectNode statistics = job.putObject("statistics").putObject("query");
        if (dryRun) {
            synchronized (this) {
                try (PreparedStatement statement = prepare(translation, dataset)) {
                    // A dry run reports zero bytes here, while BigQuery's dry run reports an
                    // estimate of the bytes the query would process.
                    statistics.put("totalBytesProcessed", "0").put("statementType", translation.statementType);
                    ResultSetMetaData meta = statement.getMetaData();
                    if (meta != null) {
                        statistics.putObject("schema").set("fields", fields(meta));
                    }
                    ArrayNode parameters = statistics.putArray("undeclaredQueryParameters");
                    ParameterMetaData parameterMeta = statement.getParameterMetaData();
                    for (int i = 0; i < translation.names.size(); i++) {
                        ObjectNode parameter = parameters.addObject();
                        if (translation.names.get(i) != null) {
                            parameter.put("name", translation.names.get(i));
                        }
                        parameter.putObject("parameterType").put("type",
                                parameterType(parameterMeta.getParameterTypeName(i + 1)));
                    }
                } catch (SQLException e) {
                    return BigQueryStandIn.error(400, "INVALID_ARGUMENT", e.getMessage());
                }
            }
            return new Reply(200, job);
        }
        Job result = run(jobId, translation, dataset, query.path("queryParameters"));
        statistics.put("statementType", result.statementType);
        if (result.error != null) {
            status.putObject("errorResult").put("reason", "invalidQuery").put("message", result.error);
        }
        return new Reply(200, job);
    }

    /** jobs.query: runs the query and answers with its first page. */
    Reply query(JsonNode body) throws SQLException {
        // Only query, defaultDataset, queryParameters and maxResults are read from the request
        // body, so fields such as timeoutMs and location have no effect here, unlike in BigQuery's
        // jobs.query.
        String jobId = "job_" + BigQueryStandIn.randomId(18);
        Job job = run(jobId, translate(body.path("query").asText()),
                body.path("defaultDataset").path("datasetId").asText(null), body.path("queryParameters"));
        Map<String, String> paging = new ConcurrentHashMap<>();
        if (body.has("maxResults")) {
            paging.put("maxResults", body.path("maxResults").asText());
        }
        Reply reply = queryResults(job.id, paging);
        if (reply.body instanceof ObjectNode) {
            ((ObjectNode) reply.body).put("kind", "bigquery#queryResponse");
        }
        return reply;
    }

    /** jobs.getQueryResults: one page of a job's result, by pageToken or startIndex. */
    Reply queryResults(String jobId, Map<String, String> query) {
        Job job = jobs.get(jobId);
        if (job == null) {
            return BigQueryStandIn.error(404, "NOT_FOUND", "Not found: Job " + project + ":" + jobId);
        }
        if (job.error != null) {
            return BigQueryStandIn.error(400, "INVALID_ARGUMENT", job.error);
        }
        ObjectNode body = BigQueryStandIn.JSON.createObjectNode().put("kind", "bigquery#getQueryResultsResponse")
                .put("etag", Integer.toHexString(job.hashCode()));
        if (job.fields != null) {
            body.putObject("schema").set("fields", job.fields);
        }
        // The location is always US here, even for a job inserted with another location, whereas
        // BigQuery reports the job's actual location.
        body.putObject("jobReference").put("projectId", project).put("jobId", job.id).put("location", "US");
        if (job.fields != null) {
            int from = query.containsKey("pageToken") ? offsetOf(query.get("pageToken"))
                    : Integer.parseInt(query.getOrDefault("startIndex", "0"));
            int max = Integer.parseInt(query.getOrDefault("maxResults", String.valueOf(Integer.MAX_VALUE)));
            int to = (int) Math.min(job.rows.size(), (long) from + Math.max(max, 1));
            body.put("totalRows", String.valueOf(job.rows.size()));
            if (to < job.rows.size()) {
                body.put("pageToken", tokenOf(to));
            }
            if (from < to) {
                body.putArray("rows").addAll(job.rows.subList(from, to));
            }
            // totalBytesProcessed is always zero here, unlike BigQuery, which reports the bytes
            // the query read.
            body.put("totalBytesProcessed", "0");
        } else if (job.statementType.matches("INSERT|UPDATE|DELETE|MERGE")) {
            body.put("totalRows", "0").put("numDmlAffectedRows", String.valueOf(job.affected));
        }
        // The reply is always jobComplete true and cacheHit false; BigQuery can answer jobComplete
        // false with no rows while the job is still running, and reports cacheHit true when it
        // serves results from its cache.
        body.put("jobComplete", true).put("cacheHit", false);
        return new Reply(200, body);
    }

    static String tokenOf(int offset) {
        return "t" + Integer.toString(offset, 36);
    }

    static int offsetOf(String token) {
        return Integer.parseInt(token.substring(1), 36);
    }

    private Job run(String jobId, Translation translation, String dataset, JsonNode parameters) {
        Job job;
        synchronized (this) {
            try (PreparedStatement statement = prepare(translation, dataset)) {
                bind(statement, translation.names, parameters);
                if (translation.statementType.equals("SELECT")) {
                    try (ResultSet rs = statement.executeQuery()) {
                        job = new Job(jobId, "SELECT", fields(rs.getMetaData()));
                        while (rs.next()) {
                            job.rows.add(row(rs, job.fields));
                        }
                    }
                } else {
                    job = new Job(jobId, translation.statementType, null);
                    job.affected = statement.executeUpdate();
                }
            } catch (SQLException | RuntimeException e) {
                job = new Job(jobId, translation.statementType, null);
                job.error = e.getMessage();
            }
        }
        jobs.put(jobId, job);
        return job;
    }

    private PreparedStatement prepare(Translation translation, String dataset) throws SQLException {
        try (Statement statement = db.createStatement()) {
            statement.execute("SET SCHEMA " + quote(dataset == null || dataset.isEmpty() ? "PUBLIC" : dataset));
        }
        return db.prepareStatement(translation.sql.toString());
    }

    /** Binds the queryParameters: by name for @name parameters, else in order. */
    private static void bind(PreparedStatement statement, List<String> names, JsonNode parameters) throws SQLException {
        int next = 0;
        for (int i = 0; i < names.size(); i++) {
            JsonNode parameter = null;
            for (JsonNode candidate : parameters) {
                if (names.get(i) != null && names.get(i).equalsIgnoreCase(candidate.path("name").asText())) {
                    parameter = candidate;
                }
            }
            if (parameter == null) {
                parameter = parameters.path(next++);
            }
            JsonNode value = parameter.path("parameterValue").path("value");
            statement.setObject(i + 1, value.isMissingNode() || value.isNull() ? null
                    : parameterValue(parameter.path("parameterType").path("type").asText("STRING"), value.asText()));
        }
    }

    private static Object parameterValue(String type, String text) {
        switch (type) {
            case "INT64": return Long.parseLong(text);
            case "FLOAT64": return Double.parseDouble(text);
            case "NUMERIC":
            case "BIGNUMERIC": return new BigDecimal(text);
            case "BOOL": return Boolean.parseBoolean(text);
            case "BYTES": return Base64.getDecoder().decode(text);
            case "DATE": return LocalDate.parse(text);
            case "TIME": return LocalTime.parse(text);
            case "DATETIME": return LocalDateTime.parse(text.replace(' ', 'T'));
            case "TIMESTAMP":
                String[] parts = text.trim().split(" ");
                LocalDateTime local = LocalDateTime.parse(parts[0] + "T" + parts[1]);
                return parts.length > 2 && !parts[2].equals("UTC")
                        ? local.atOffset(ZoneOffset.of(parts[2])) : local.atOffset(ZoneOffset.UTC);
            default: return text;
        }
    }

    private static String parameterType(String h2Type) {
        switch (fieldType(h2Type)) {
            case "INTEGER": return "INT64";
            case "FLOAT": return "FLOAT64";
            case "BOOLEAN": return "BOOL";
            default: return fieldType(h2Type);
        }
    }

    /** The BigQuery (REST) type name of an H2 scalar type. */
    private static String fieldType(String h2Type) {
        String type = h2Type.replaceAll("\\(.*", "").trim();
        switch (type) {
            case "BIGINT": case "INTEGER": case "SMALLINT": case "TINYINT": return "INTEGER";
            case "DOUBLE PRECISION": case "REAL": case "FLOAT": case "DECFLOAT": return "FLOAT";
            case "DECIMAL": case "NUMERIC": return "NUMERIC";
            case "BOOLEAN": return "BOOLEAN";
            case "BINARY VARYING": case "BINARY": case "BINARY LARGE OBJECT": return "BYTES";
            case "DATE": return "DATE";
            case "TIME": return "TIME";
            case "TIMESTAMP": return "DATETIME";
            case "TIMESTAMP WITH TIME ZONE": return "TIMESTAMP";
            case "JSON": return "JSON";
            case "GEOMETRY": return "GEOGRAPHY";
            default: return "STRING";
        }
    }

    private static ArrayNode fields(ResultSetMetaData meta) throws SQLException {
        ArrayNode fields = BigQueryStandIn.JSON.createArrayNode();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            fields.add(field(meta.getColumnLabel(i), meta.getColumnTypeName(i),
                    meta.isNullable(i) != ResultSetMetaData.columnNoNulls));
        }
        return fields;
    }

    /** A schema field from an H2 type name: ROW(...) is a RECORD, "T ARRAY" a REPEATED T. */
    private static ObjectNode field(String name, String h2Type, boolean nullable) {
        ObjectNode field = BigQueryStandIn.JSON.createObjectNode().put("name", name);
        Matcher array = ARRAY.matcher(h2Type);
        String type = array.matches() ? array.group(1) : h2Type;
        if (type.startsWith("ROW(")) {
            field.put("type", "RECORD").put("mode", "NULLABLE");
            ArrayNode members = field.putArray("fields");
            int depth = 0;
            int start = 4;
            for (int i = 4; i < type.length(); i++) {
                char c = type.charAt(i);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                if ((c == ',' && depth == 0) || depth < 0) {
                    String member = type.substring(start, i).trim();
                    int split = member.startsWith("\"") ? member.indexOf('"', 1) + 1 : member.indexOf(' ');
                    members.add(field(member.substring(0, split).replace("\"", ""), member.substring(split).trim(), true));
                    start = i + 1;
                }
            }
        } else {
            field.put("type", fieldType(type)).put("mode", "NULLABLE");
        }
        field.put("mode", array.matches() ? "REPEATED" : nullable ? "NULLABLE" : "REQUIRED");
        return field;
    }

    private static JsonNode row(ResultSet rs, ArrayNode fields) throws SQLException {
        ObjectNode row = BigQueryStandIn.JSON.createObjectNode();
        ArrayNode cells = row.putArray("f");
        for (int i = 0; i < fields.size(); i++) {
            JsonNode field = fields.get(i);
            Object value;
            switch (field.path("mode").asText().equals("REPEATED") ? "" : field.path("type").asText()) {
                case "TIME": value = rs.getObject(i + 1, LocalTime.class); break;
                case "DATETIME": value = rs.getObject(i + 1, LocalDateTime.class); break;
                case "TIMESTAMP": value = rs.getObject(i + 1, OffsetDateTime.class); break;
                default: value = rs.getObject(i + 1);
            }
            cells.addObject().set("v", cell(value, field));
        }
        return row;
    }

    /** A value as BigQuery writes it in "v": text, {"f":[...]} for a RECORD, [{"v":...}] for an array. */
    private static JsonNode cell(Object value, JsonNode field) throws SQLException {
        if (value == null) {
            return NullNode.getInstance();
        }
        if (field.path("mode").asText().equals("REPEATED")) {
            ObjectNode element = ((ObjectNode) field.deepCopy()).put("mode", "NULLABLE");
            ArrayNode list = BigQueryStandIn.JSON.createArrayNode();
            for (Object item : (Object[]) ((Array) value).getArray()) {
                list.addObject().set("v", cell(item, element));
            }
            return list;
        }
        switch (field.path("type").asText()) {
            case "RECORD":
                ResultSet members = (ResultSet) value;
                members.next();
                ObjectNode record = BigQueryStandIn.JSON.createObjectNode();
                ArrayNode cells = record.putArray("f");
                for (int i = 0; i < field.path("fields").size(); i++) {
                    cells.addObject().set("v", cell(members.getObject(i + 1), field.path("fields").get(i)));
                }
                return record;
            case "FLOAT": return TextNode.valueOf(Double.toString(((Number) value).doubleValue()));
            case "NUMERIC":
                BigDecimal decimal = ((BigDecimal) value).stripTrailingZeros();
                return TextNode.valueOf(decimal.signum() == 0 ? "0" : decimal.toPlainString());
            case "BYTES": return TextNode.valueOf(Base64.getEncoder().encodeToString((byte[]) value));
            case "JSON": return TextNode.valueOf(value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString());
            case "DATE": return TextNode.valueOf(value instanceof java.sql.Date ? ((java.sql.Date) value).toLocalDate().toString() : value.toString());
            case "TIME": return TextNode.valueOf(time(value instanceof java.sql.Time ? ((java.sql.Time) value).toLocalTime() : (LocalTime) value));
            case "DATETIME":
                LocalDateTime local = value instanceof java.sql.Timestamp ? ((java.sql.Timestamp) value).toLocalDateTime() : (LocalDateTime) value;
                return TextNode.valueOf(local.toLocalDate() + "T" + time(local.toLocalTime()));
            case "TIMESTAMP":
                OffsetDateTime instant = (OffsetDateTime) value;
                return TextNode.valueOf(Double.toString(instant.toEpochSecond() + instant.getNano() / 1e9));
            default: return TextNode.valueOf(value.toString());
        }
    }

    /** hh:mm:ss, with six digits of fraction when there is one. */
    private static String time(LocalTime time) {
        String text = String.format("%02d:%02d:%02d", time.getHour(), time.getMinute(), time.getSecond());
        return time.getNano() == 0 ? text : text + String.format(".%06d", time.getNano() / 1000);
    }

    /**
     * Turns BigQuery standard SQL into H2's: `project.dataset`.`table` names become "dataset"."table",
     * "..." strings become '...', @name and ? parameters are collected, and BigQuery type names in DDL
     * and casts become H2 types.
     */
    Translation translate(String text) {
        String sql = text.replaceFirst("^\\s*#(standard|legacy)SQL\\s*", "");
        Translation t = new Translation();
        String[] words = sql.trim().split("[\\s(]+");
        String first = words[0].toUpperCase();
        boolean ddl = first.equals("CREATE") || first.equals("ALTER");
        t.statementType = first.equals("WITH") || first.equals("SELECT") || first.isEmpty() ? "SELECT"
                : first.matches("INSERT|UPDATE|DELETE|MERGE") ? first
                : words.length > 1 ? first + "_" + words[1].toUpperCase() : first;
        String previous = "";
        for (int i = 0; i < sql.length(); ) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = i + 1;
                StringBuilder literal = new StringBuilder("'");
                while (end < sql.length() && sql.charAt(end) != c) {
                    char d = sql.charAt(end);
                    if (d == '\\' && end + 1 < sql.length()) {
                        d = sql.charAt(++end);
                    }
                    literal.append(d == '\'' ? "''" : String.valueOf(d));
                    end++;
                }
                t.sql.append(literal).append('\'');
                i = end + 1;
            } else if (c == '`') {
                List<String> parts = new ArrayList<>();
                while (i < sql.length() && sql.charAt(i) == '`') {
                    int end = sql.indexOf('`', i + 1);
                    for (String part : sql.substring(i + 1, end).split("\\.")) {
                        parts.add(part);
                    }
                    i = end + 1;
                    if (i + 1 < sql.length() && sql.charAt(i) == '.' && sql.charAt(i + 1) == '`') {
                        i++;
                    }
                }
                if (parts.size() > 1 && (parts.get(0).equals(project) || parts.get(0).contains(":"))) {
                    parts.remove(0);
                }
                for (int p = 0; p < parts.size(); p++) {
                    t.sql.append(p > 0 ? "." : "").append(quote(parts.get(p)));
                }
                previous = "";
            } else if (c == '@' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
                int end = i + 1;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
                    end++;
                }
                t.names.add(sql.substring(i + 1, end));
                t.sql.append('?');
                i = end;
            } else if (c == '?') {
                t.names.add(null);
                t.sql.append('?');
                i++;
            } else if (Character.isJavaIdentifierStart(c)) {
                int end = i;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
                    end++;
                }
                String word = sql.substring(i, end);
                if (word.equals(project) && end < sql.length() && sql.charAt(end) == '.') {
                    i = end + 1;
                    continue;
                }
                boolean typed = ddl || previous.equalsIgnoreCase("AS");
                t.sql.append(h2Type(word.toUpperCase(), typed, end < sql.length() && sql.charAt(end) == '(', word));
                previous = word;
                i = end;
            } else {
                t.sql.append(c);
                if (!Character.isWhitespace(c)) {
                    previous = "";
                }
                i++;
            }
        }
        return t;
    }

    private static String h2Type(String upper, boolean typed, boolean sized, String word) {
        switch (upper) {
            case "INT64": return "BIGINT";
            case "FLOAT64": return "DOUBLE PRECISION";
            case "BOOL": return "BOOLEAN";
            case "BYTES": return "VARBINARY";
            case "DATETIME": return "TIMESTAMP";
            case "BIGNUMERIC": return sized ? "DECIMAL" : "DECIMAL(76,38)";
            case "NUMERIC": return typed ? (sized ? "DECIMAL" : "DECIMAL(38,9)") : word;
            case "STRING": return typed ? "VARCHAR" : word;
            case "TIMESTAMP": return typed ? "TIMESTAMP WITH TIME ZONE" : word;
            default: return word;
        }
    }

    static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    // Listing

    List<ObjectNode> projects() {
        ObjectNode item = BigQueryStandIn.JSON.createObjectNode().put("kind", "bigquery#project").put("id", project)
                .put("numericId", String.valueOf(Math.abs(project.hashCode())));
        item.putObject("projectReference").put("projectId", project);
        item.put("friendlyName", project);
        // Only the one configured project is listed, whereas BigQuery's projects.list returns
        // every project the caller can access.
        return List.of(item);
    }

    synchronized List<ObjectNode> datasets() throws SQLException {
        List<ObjectNode> items = new ArrayList<>();
        try (PreparedStatement statement = db.prepareStatement("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"
                + " WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', 'PUBLIC') ORDER BY SCHEMA_NAME");
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                ObjectNode item = BigQueryStandIn.JSON.createObjectNode().put("kind", "bigquery#dataset")
                        .put("id", project + ":" + rs.getString(1));
                item.putObject("datasetReference").put("projectId", project).put("datasetId", rs.getString(1));
                // Every dataset is reported in the US location, whatever it was created with,
                // unlike BigQuery, which reports each dataset's own location.
                item.put("location", "US");
                items.add(item);
            }
        }
        return items;
    }

    synchronized List<ObjectNode> tables(String dataset) throws SQLException {
        List<ObjectNode> items = new ArrayList<>();
        try (PreparedStatement statement = db.prepareStatement("SELECT TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME")) {
            statement.setString(1, dataset);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    ObjectNode item = BigQueryStandIn.JSON.createObjectNode().put("kind", "bigquery#table")
                            .put("id", project + ":" + dataset + "." + rs.getString(1));
                    item.putObject("tableReference").put("projectId", project).put("datasetId", dataset)
                            .put("tableId", rs.getString(1));
                    item.put("type", rs.getString(2).equals("VIEW") ? "VIEW" : "TABLE");
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** tables.get: the table's schema, read from H2's description of a query on it. */
    synchronized Reply table(String dataset, String table) throws SQLException {
        String type;
        String remarks;
        try (PreparedStatement statement = db.prepareStatement("SELECT TABLE_TYPE, REMARKS FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
            statement.setString(1, dataset);
            statement.setString(2, table);
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    return BigQueryStandIn.error(404, "NOT_FOUND", "Not found: Table " + project + ":" + dataset + "." + table);
                }
                type = rs.getString(1).equals("VIEW") ? "VIEW" : "TABLE";
                remarks = rs.getString(2);
            }
        }
        ObjectNode body = BigQueryStandIn.JSON.createObjectNode().put("kind", "bigquery#table")
                .put("id", project + ":" + dataset + "." + table);
        body.putObject("tableReference").put("projectId", project).put("datasetId", dataset).put("tableId", table);
        body.put("type", type);
        if (remarks != null && !remarks.isEmpty()) {
            body.put("description", remarks);
        }
        try (PreparedStatement statement = db.prepareStatement("SELECT * FROM " + quote(dataset) + "." + quote(table))) {
            body.putObject("schema").set("fields", fields(statement.getMetaData()));
        }
        return new Reply(200, body);
    }
}
