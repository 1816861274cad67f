/*
 * Resolves a metadata request by first asking the adapter connection of the session's current
 * schema through ask, which maps each method name to the matching AbstractConnection call and
 * returns null for names it does not map. A non-null adapter answer is reordered by sorted; an
 * error carrying code 9956 in either sign falls through to the engine's own answer, and any other
 * error is rethrown, with an SQLException wrapped as SqlException. The engine builds its answers
 * as Table objects from the layout strings, filling rows from the MetaContext join metadata for
 * schemas, tables, columns and keys, and from the driver's type list for type info. Most other
 * methods get their layout with no rows, and getTableTypes gets a single TABLE row.
 */
package dratalix.phoenix6_00_1096.sql;

import java.util.regex.Pattern;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.sql.navigator.ResultBuffer;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.result.ResultCallback;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;
import dratalix.phoenix6_00_1096.sql.types.SqlTypeUtil;

/**
 * Answers a DatabaseMetaData request (Result.GETMETADATA: the method name and its arguments).
 * The adapter's own answer comes first; when the adapter has none (error 9956), the engine answers
 * from the connection's catalogue and type list in the standard JDBC column layout. Catalog
 * arguments are ignored: the schemas are the adapter's packages and there are no catalogs.
 */
class MetadataRequest {

    // column layouts; ":n" gives a column's internal type code, VARCHAR (12) otherwise
    static final String CATALOGS = "TABLE_CAT";
    /**
     * Each layout is split on commas by table, so a column's position here is the index its value
     * must take in every row added to that table.
     */
    static final String SCHEMAS = "TABLE_SCHEM,TABLE_CATALOG";
    static final String TABLE_TYPES = "TABLE_TYPE";
    /**
     * The tables method fills these ten columns in order, with TABLE_CAT and everything from
     * REMARKS on left null and TABLE_TYPE always TABLE.
     */
    static final String TABLES = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,"
            + "TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION";
    /**
     * The columns method supplies 24 values per row; ORDINAL_POSITION is the 17th column, which is
     * why sorted uses 17 as the last getColumns key.
     */
    static final String COLUMNS = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:4,TYPE_NAME,"
            + "COLUMN_SIZE:4,BUFFER_LENGTH:4,DECIMAL_DIGITS:4,NUM_PREC_RADIX:4,NULLABLE:4,REMARKS,COLUMN_DEF,"
            + "SQL_DATA_TYPE:4,SQL_DATETIME_SUB:4,CHAR_OCTET_LENGTH:4,ORDINAL_POSITION:4,IS_NULLABLE,"
            + "SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:5,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN";
    /**
     * KEY_SEQ is filled with a short holding the 1-based key position.
     */
    static final String PRIMARY_KEYS = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:5,PK_NAME";
    /**
     * The typeInfo method adds 18 values per row to match these 18 columns; sorted orders them by
     * column 2, DATA_TYPE.
     */
    static final String TYPE_INFO = "TYPE_NAME,DATA_TYPE:4,PRECISION:4,LITERAL_PREFIX,LITERAL_SUFFIX,"
            + "CREATE_PARAMS,NULLABLE:5,CASE_SENSITIVE:16,SEARCHABLE:5,UNSIGNED_ATTRIBUTE:16,"
            + "FIXED_PREC_SCALE:16,AUTO_INCREMENT:16,LOCAL_TYPE_NAME,MINIMUM_SCALE:5,MAXIMUM_SCALE:5,"
            + "SQL_DATA_TYPE:4,SQL_DATETIME_SUB:4,NUM_PREC_RADIX:4";
    /**
     * This layout and every one below it back answers that carry column names only; the engine
     * adds no rows to them.
     */
    static final String KEYS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,"
            + "FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:5,UPDATE_RULE:5,DELETE_RULE:5,FK_NAME,"
            + "PK_NAME,DEFERRABILITY:5";
    static final String INDEX_INFO = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE:16,INDEX_QUALIFIER,"
            + "INDEX_NAME,TYPE:5,ORDINAL_POSITION:5,COLUMN_NAME,ASC_OR_DESC,CARDINALITY:25,PAGES:25,"
            + "FILTER_CONDITION";
    static final String PROCEDURES = "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,"
            + "RESERVED3,REMARKS,PROCEDURE_TYPE:5,SPECIFIC_NAME";
    static final String PROCEDURE_COLUMNS = "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,"
            + "COLUMN_TYPE:5,DATA_TYPE:4,TYPE_NAME,PRECISION:4,LENGTH:4,SCALE:5,RADIX:5,NULLABLE:5,REMARKS,"
            + "COLUMN_DEF,SQL_DATA_TYPE:4,SQL_DATETIME_SUB:4,CHAR_OCTET_LENGTH:4,ORDINAL_POSITION:4,"
            + "IS_NULLABLE,SPECIFIC_NAME";
    static final String ROW_COLUMNS = "SCOPE:5,COLUMN_NAME,DATA_TYPE:4,TYPE_NAME,COLUMN_SIZE:4,"
            + "BUFFER_LENGTH:4,DECIMAL_DIGITS:5,PSEUDO_COLUMN:5";
    static final String PRIVILEGES = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE";
    static final String SUPER_TYPES = "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME";
    static final String SUPER_TABLES = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME";
    static final String FUNCTION_COLUMNS = "FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,"
            + "COLUMN_TYPE:5,DATA_TYPE:4,TYPE_NAME,PRECISION:4,LENGTH:4,SCALE:5,RADIX:5,NULLABLE:5,REMARKS,"
            + "CHAR_OCTET_LENGTH:4,ORDINAL_POSITION:4,IS_NULLABLE,SPECIFIC_NAME";

    /**
     * Its current schema picks the adapter connection, and its database supplies the catalogue and
     * the driver type list.
     */
    private final SessionContext session;

    MetadataRequest(SessionContext session) {
        this.session = session;
    }

    /**
     * Argument i as a string, or null when the array is null, too short or holds null there, so
     * missing trailing arguments act as null patterns.
     */
    private static String s(Object[] args, int i) {
        return args != null && i < args.length && args[i] != null ? args[i].toString() : null;
    }

    /**
     * True only when argument i is Boolean.TRUE; a missing, null or non-Boolean value reads as
     * false.
     */
    private static boolean b(Object[] args, int i) {
        return args != null && i < args.length && Boolean.TRUE.equals(args[i]);
    }

    /** The table types of getTables: a String[] or one comma-separated string; null for all. */
    private static String[] types(Object[] args) {
        // getTables passes its type filter as the fourth argument, index 3.
        Object types = args != null && args.length > 3 ? args[3] : null;
        // Example: "TABLE,VIEW" becomes {"TABLE", "VIEW"}; parts are not trimmed, so "TABLE, VIEW"
        // gives " VIEW" as its second entry.
        return types instanceof String[] ? (String[]) types : types == null ? null : types.toString().split(",");
    }

    /** The answer to the named request; its arguments are those of the JDBC method. */
    Result answer(String method, Object[] a) {
        AbstractConnection c = session.getConnection(session.currentSchema.name);
        try {
            Result r = ask(c, method, a);
            // An adapter answer also passes through sorted, so the row order is the same whichever
            // side answers.
            if (r != null)
                return sorted(method, r);
        } catch (ConversionException e) {
            // Math.abs accepts the code with either sign; an exception with any other code is
            // rethrown unchanged.
            if (Math.abs(e.getErrorCode()) != 9956)
                throw e;
        } catch (java.sql.SQLException e) {
            // The checked SQLException is rethrown as the engine's SqlException, keeping its
            // message, SQL state and code.
            if (Math.abs(e.getErrorCode()) != 9956)
                throw new SqlException(e, e.getMessage(), e.getSQLState(), e.getErrorCode());
        }
        // Reached only when ask returned null or the adapter reported the fallback code; argument
        // indexes follow the JDBC signatures, with index 0 being the ignored catalog.
        switch (method) {
        // With no catalogs, getCatalogs yields the one-column layout with no rows.
        case "getCatalogs": return table(CATALOGS).result();
        case "getSchemas": return sorted(method, schemas(s(a, 1)));
        case "getTables": return sorted(method, tables(s(a, 1), s(a, 2), types(a)));
        case "getTableTypes": {
            Table t = table(TABLE_TYPES);
            t.add("TABLE");
            return t.result();
        }
        case "getColumns": return sorted(method, columns(s(a, 1), s(a, 2), s(a, 3)));
        // Primary keys are not sorted, so rows follow schema order and then key position.
        case "getPrimaryKeys": return primaryKeys(s(a, 1), s(a, 2));
        case "getTypeInfo": return sorted(method, typeInfo());
        case "getImportedKeys": case "getExportedKeys": case "getCrossReference": return table(KEYS).result();
        case "getIndexInfo": case "getIndexInfoByType": return table(INDEX_INFO).result();
        case "getProcedures": return table(PROCEDURES).result();
        case "getProcedureColumns": return table(PROCEDURE_COLUMNS).result();
        case "getBestRowIdentifier": case "getVersionColumns": return table(ROW_COLUMNS).result();
        case "getTablePrivileges": return table(PRIVILEGES).result();
        case "getSuperTypes": return table(SUPER_TYPES).result();
        case "getSuperTables": return table(SUPER_TABLES).result();
        case "getFunctionColumns": return table(FUNCTION_COLUMNS).result();
        default:
            // An unknown method name raises a runtime error that carries the name.
            throw dratalix.phoenix6_00_1096.api.ErrorFactory.runtimeErrorWithArgs(5581, new Object[] { method });
        }
    }

    /**
     * Passes the JDBC arguments by position; getPrimaryKeys skips the catalog at index 0, and the
     * no-argument calls ignore the array. Unlisted names such as getTableTypes return null, so the
     * engine answers for them.
     */
    private static Result ask(AbstractConnection c, String m, Object[] a) throws java.sql.SQLException {
        switch (m) {
        case "getCatalogs": return c.getCatalogs();
        case "getSchemas": return c.getSchemas();
        case "getTables": return c.getTables(s(a, 0), s(a, 1), s(a, 2), types(a));
        case "getColumns": return c.getColumns(s(a, 0), s(a, 1), s(a, 2), s(a, 3));
        case "getPrimaryKeys": return c.getPrimaryKeys(s(a, 1), s(a, 2));
        case "getTypeInfo": return c.getTypeInfo();
        case "getIndexInfo": return c.getIndexInfo(s(a, 0), s(a, 1), s(a, 2), s(a, 3));
        case "getIndexInfoByType": return c.getIndexInfoByType(s(a, 0), s(a, 1), s(a, 2),
                a != null && a.length > 3 && a[3] != null ? ((Number) a[3]).intValue() : 0, b(a, 4));
        case "getProcedures": return c.getProcedures(s(a, 0), s(a, 1), s(a, 2));
        case "getProcedureColumns": return c.getProcedureColumns(s(a, 0), s(a, 1), s(a, 2));
        case "getBestRowIdentifier": return c.getBestRowIdentifier(s(a, 0), s(a, 1), s(a, 2), b(a, 3), b(a, 4));
        case "getSuperTypes": return c.getSuperTypes(s(a, 0), s(a, 1), s(a, 2));
        case "getSuperTables": return c.getSuperTables(s(a, 0), s(a, 1), s(a, 2));
        case "getFunctionColumns": return c.getFunctionColumns(s(a, 0), s(a, 1), s(a, 2), s(a, 3), s(a, 4), s(a, 5));
        case "getVersionColumns": return c.getVersionColumns(s(a, 0), s(a, 1), s(a, 2));
        case "getExportedKeys": return c.getExportedKeys(s(a, 0), s(a, 1), s(a, 2), s(a, 3));
        case "getImportedKeys": return c.getImportedKeys(s(a, 0), s(a, 1), s(a, 2));
        case "getCrossReference": return c.getCrossReference(s(a, 0), s(a, 1), s(a, 2), s(a, 3));
        case "getTablePrivileges": return c.getTablePrivileges(s(a, 0), s(a, 1), s(a, 2));
        default: return null;
        }
    }

    /**
     * The rows in the order JDBC gives for the method (the 1-based columns of its sort key):
     * nulls first, equal keys in the order the rows came.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Result sorted(String method, Result r) {
        // Keys are 1-based row positions: for getTables, 4,1,2,3 means TABLE_TYPE, TABLE_CAT,
        // TABLE_SCHEM, TABLE_NAME, and for getSchemas TABLE_CATALOG comes before TABLE_SCHEM.
        int[] key = method.equals("getSchemas") ? new int[] { 2, 1 }
                : method.equals("getTables") ? new int[] { 4, 1, 2, 3 }
                : method.equals("getColumns") ? new int[] { 1, 2, 3, 17 }
                : method.equals("getTypeInfo") ? new int[] { 2 } : null;
        // Methods without a key, and results without row data, are returned as they are.
        if (key == null || r.rowData == null)
            return r;
        java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
        // Rewinds the cursor first so that rows already read are still collected.
        r.rowData.beforeFirst();
        while (r.rowData.next())
            rows.add(r.rowData.getCurrent());
        rows.sort((x, y) -> {
            for (int k : key) {
                Comparable u = (Comparable) x[k - 1], v = (Comparable) y[k - 1];
                // A null key sorts below any value and two nulls tie, so the next key decides; for
                // example, with TABLE_TYPE equal and both TABLE_CAT null, TABLE_SCHEM "A" against
                // "B" gives -1.
                int d = u == null ? (v == null ? 0 : -1) : v == null ? 1 : u.compareTo(v);
                if (d != 0)
                    return d;
            }
            return 0;
        });
        // The sorted rows go into a new buffer built on the original row metadata, which replaces
        // rowData on the same Result that is returned.
        ResultBuffer buffer = new ResultBuffer(null, r.rowData.getMeta());
        for (Object[] row : rows)
            buffer.addRow(row);
        r.rowData = buffer;
        return r;
    }

    /** A JDBC LIKE pattern as a regular expression; null matches everything. */
    static boolean like(String pattern, String value) {
        if (pattern == null)
            return true;
        // Each % becomes .*, each _ becomes one character, and every other character is quoted
        // literally; for example, "T_B%" matches "TAB" and "TXB1" but not "TB".
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray())
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        // String.matches needs the whole value to match, case-sensitively, and a null value never
        // matches a non-null pattern.
        return value != null && value.matches(re.toString());
    }

    private JoinMetadata catalogue() {
        return session.database.getMetaContext().getJoinMetadata();
    }

    /**
     * Lists each catalogue schema whose name matches the pattern, with TABLE_CATALOG left null.
     */
    private Result schemas(String schemaPattern) {
        Table t = table(SCHEMAS);
        JoinMetadata j = catalogue();
        for (int i = 0; i < j.getSchemaCount(); i++)
            if (like(schemaPattern, j.getSchema(i).getName()))
                t.add(j.getSchema(i).getName(), null);
        return t.result();
    }

    private Result tables(String schemaPattern, String tablePattern, String[] types) {
        Table t = table(TABLES);
        // Every engine table is reported with type TABLE, so a filter without that exact entry
        // yields an empty table, while a null filter keeps all tables.
        if (types != null && !java.util.Arrays.asList(types).contains("TABLE"))
            return t.result();
        JoinMetadata j = catalogue();
        for (int i = 0; i < j.getSchemaCount(); i++) {
            Entity schema = j.getSchema(i);
            if (!like(schemaPattern, schema.getName()))
                continue;
            for (TableMeta table : schema.getTables())
                if (like(tablePattern, table.getName()))
                    t.add(null, schema.getName(), table.getName(), "TABLE", null, null, null, null, null, null);
        }
        return t.result();
    }

    /**
     * Walks schemas, then tables, then columns in catalogue order, filtering each level by its own
     * LIKE pattern.
     */
    private Result columns(String schemaPattern, String tablePattern, String columnPattern) {
        Table t = table(COLUMNS);
        JoinMetadata j = catalogue();
        for (int i = 0; i < j.getSchemaCount(); i++) {
            Entity schema = j.getSchema(i);
            if (!like(schemaPattern, schema.getName()))
                continue;
            for (TableMeta table : schema.getTables()) {
                if (!like(tablePattern, table.getName()))
                    continue;
                for (int k = 0; k < table.getColumnCount(); k++) {
                    ColumnMetadata col = table.getColumn(k);
                    if (!like(columnPattern, col.getName()))
                        continue;
                    // Converts the column's internal SQL type into the JDBC code reported in
                    // DATA_TYPE.
                    int type = ColumnType.toJdbcType(col.getSqlType());
                    // Precision fills both COLUMN_SIZE and CHAR_OCTET_LENGTH, the radix is 10,
                    // NULLABLE is 1 or 0, and isGenerated sets both IS_AUTOINCREMENT and
                    // IS_GENERATEDCOLUMN; ORDINAL_POSITION is k+1, so the third column gets 3.
                    t.add(null, schema.getName(), table.getName(), col.getName(), type, col.getTypeName(),
                            col.getPrecision(), null, col.getScale(), 10, col.isNullable() ? 1 : 0, null,
                            col.getDefaultValue(), null, null, col.getPrecision(), k + 1,
                            col.isNullable() ? "YES" : "NO", null, null, null, null,
                            col.isGenerated() ? "YES" : "NO", col.isGenerated() ? "YES" : "NO");
                }
            }
        }
        return t.result();
    }

    /**
     * Unlike the other lookups, schema and table are exact names rather than patterns: a null
     * schema searches every schema, and each schema is asked for the table through getTableByName.
     */
    private Result primaryKeys(String schema, String tableName) {
        Table t = table(PRIMARY_KEYS);
        JoinMetadata j = catalogue();
        for (int i = 0; i < j.getSchemaCount(); i++) {
            Entity s = j.getSchema(i);
            if (schema != null && !schema.equals(s.getName()))
                continue;
            TableMeta table = s.getTableByName(tableName);
            if (table == null)
                continue;
            ColumnMetadata[] keys = table.getKeyColumns();
            // Null key columns add no rows; for example, the second key column gets KEY_SEQ 2.
            for (int k = 0; keys != null && k < keys.length; k++)
                t.add(null, s.getName(), table.getName(), keys[k].getName(), (short) (k + 1), null);
        }
        return t.result();
    }

    /**
     * Adds one row per entry of the driver's type list, in list order; sorted then orders the rows
     * by DATA_TYPE.
     */
    private Result typeInfo() {
        Table t = table(TYPE_INFO);
        TypeInfoList<?> types = session.database.getMetaContext().getDriver().getTypeInfoList();
        for (int i = 0; i < types.getCount(); i++) {
            TypeInfo type = types.get(i);
            int jdbc = type.getDataType().getJdbcType();
            // Types with a JDBC code in this set count as text: they get a quote as literal prefix
            // and suffix and report CASE_SENSITIVE true.
            boolean text = jdbc == 1 || jdbc == 12 || jdbc == -1 || jdbc == -9 || jdbc == -15 || jdbc == 2005;
            // SEARCHABLE is 3 when SqlTypeUtil finds the type searchable and 0 otherwise; the
            // unsigned, fixed-precision and auto-increment flags are false, the minimum scale is 0
            // and the maximum is the type's scale.
            t.add(type.getName(), jdbc, type.getPrecision(), text ? "'" : null, text ? "'" : null, null,
                    (short) (type.isNullable() ? 1 : 0), text,
                    (short) (SqlTypeUtil.isSearchable(type.getSqlType()) ? 3 : 0), false, false, false,
                    type.getName(), (short) 0, (short) type.getScale(), null, null, 10);
        }
        return t.result();
    }

    static Table table(String layout) {
        return new Table(layout.split(","));
    }

    /** The rows of a metadata answer. */
    static final class Table {
        /**
         * The same column names and types back both the row buffer and the returned Result.
         */
        final ResultCallback meta;
        final ResultBuffer rows;

        Table(String[] columns) {
            meta = ResultCallback.forColumns(columns.length);
            for (int i = 0; i < columns.length; i++) {
                // Splits off an optional type code, so "KEY_SEQ:5" gives name KEY_SEQ with code 5,
                // and "TABLE_NAME" takes the default code 12.
                String[] nameType = columns[i].split(":");
                meta.columnNames[i] = nameType[0];
                meta.columnDataTypes[i] = ColumnType.fromSqlType(nameType.length > 1 ? Integer.parseInt(nameType[1]) : 12);
                // Each descriptor carries only the column name, with no catalog, schema or table,
                // plus the column's type.
                meta.columnDescriptors[i] = new ColumnDescriptor(null, null, null, nameType[0]);
                meta.columnDescriptors[i].setType(meta.columnDataTypes[i]);
            }
            rows = new ResultBuffer(null, meta);
        }

        void add(Object... row) {
            // Callers pass one value per layout column, in layout order.
            rows.addRow(row);
        }

        Result result() {
            // Each call wraps the same meta and buffer in a new DATA Result, so sorted can later
            // replace its rowData while the meta stays the same.
            Result r = new Result(Result.DATA);
            r.resultMeta = meta;
            r.rowData = rows;
            return r;
        }
    }
}
