package dratalix.jdbc.googlebigquery.syntax;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.io.DataSourceType;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.io.StatementCategory;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.ComplexTypeAction;
import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.dbinfo.SchemaViewFilter;

/**
 * Sorts a query into statement type, dialect and target table, or returns null when it is not
 * handled here.
 */
public class SyntaxParser
{

	private SyntaxParser()
	{
		// utility class
	}

	/**
	 * utility method to create a statement class out of all identified parts 
	 * 
	 * @param query the whole sql query string
	 * @return the statement holding the statement type, table, schema and parameters, or null if it is not handled here
	 */
	public static QueryStatement parse(RestSession session, String query)
	{
		// Syntax 1 makes legacy SQL the default; a marker on the statement overrides it below.
		boolean legacy = session.getConfigProperties().getInteger("Syntax") == 1;
		QueryStatement stmt = session.resolveSchema(query);
		if (stmt.getDataSourceType() != null) {
			switch (stmt.getDataSourceType()) {
			case GoogleBigQueryLegacy:
				legacy = true;
				break;
			case GoogleBigQueryStandard:
				legacy = false;
				break;
			default:
				break;
			}
		}
		Token[] tokens = SqlTokenizer.tokenize(session, stmt.getQuery(), legacy);
		// No tokens, or a first token with code 0, gives null.
		if (tokens.length != 0 && tokens[0].code != 0) {
			for (Token token : tokens) {
				// Named parameters keep their name without the '@'; positional ones are added as
				// null, in order.
				if (token.type == TokenType.PARAMETER)
					stmt.addParameter(token.value.charAt(0) == '@' ? token.value.substring(1) : null);
			}
			// A plain "SELECT cols FROM table" whose table is native and whose columns all resolve
			// ends here; otherwise parsing goes on.
			if (isPreviewSelect(tokens)) {
				TableMeta t = findNativeTable(tokens, session);
				if (t != null)
					if (bindPreviewColumns(tokens, t, stmt))
						return stmt;
			}
			int where = 0;
			switch (tokens[0].code) {
			case 4:
			case 55:	// CREATE
			case 88:	// DROP
				// A second token coded 569 leaves the statement unhandled; one coded 902 is
				// dropped before the type is set.
				if (tokens.length >= 2 && tokens[1].code == 569)
					return null;
				if (tokens.length >= 2 && tokens[1].code == 902)
					tokens = withoutToken(tokens, 1);
				stmt.setStatementType(tokens[0].code);
				break;
			case 79:	// DELETE
				stmt.setStatementType(79);
				where = 1;
				// where ends on the token naming the table, past an optional FROM (INTO for INSERT
				// and MERGE).
				if (where < tokens.length && tokens[where].code == 115)	// DELETE FROM
					where++;
				break;
			case 135:	// INSERT
				stmt.setStatementType(135);
				where = 1;
				if (where < tokens.length && tokens[where].code == 141)	// INSERT INTO
					where++;
				break;
			case 166:	// MERGE
				stmt.setStatementType(166);
				where = 1;
				if (where < tokens.length && tokens[where].code == 141)	// MERGE INTO
					where++;
				break;
			case 251:	// SELECT
				{
					stmt.setStatementType(251);
					// an UNNEST means standard SQL, else the table follows FROM
					for (int i = 0; i < tokens.length; i++) {
						// Only an UNNEST before the first FROM forces standard SQL; the loop stops
						// at that FROM.
						if (tokens[i].code == 301) {
							stmt.setDataSourceType(DataSourceType.GoogleBigQueryStandard);
							return stmt;
						}
						else if (tokens[i].code == 115) {
							where = i + 1;
							break;
						}
					}
					// FROM cannot be token 0, so where 0 means no FROM was found.
					if (where == 0) {
						stmt.setDataSourceType(legacy ? DataSourceType.GoogleBigQueryLegacy : DataSourceType.GoogleBigQueryStandard);
						return stmt;
					}
				}
				break;
			case 303:	// UPDATE
				stmt.setStatementType(303);
				where = 1;
				break;
			case 319:	// WITH
				{
					stmt.setStatementType(319);
					// WITH is always standard SQL and needs no table lookup.
					stmt.setDataSourceType(DataSourceType.GoogleBigQueryStandard);
				}
				return stmt;
			default:
				return null;
			}
			// DML and DDL stop here and keep any dialect already set; a SELECT whose FROM ends the
			// query gives null.
			if (stmt.getCategory() == StatementCategory.DML || stmt.getCategory() == StatementCategory.DDL) {
				stmt.setDataSourceTypeIfUnset(legacy ? DataSourceType.GoogleBigQueryLegacy : DataSourceType.GoogleBigQueryStandard);
				return stmt;
			}
			else if (where >= tokens.length)
				return null;
			String dataset = null;
			String table = tokens[where].value;
			int dot = table.indexOf ('.'); 
			// A colon plus a dot means "project:dataset.table", which only legacy SQL accepts.
			if (table.indexOf (':') != -1 && dot != -1) {
				stmt.setDataSourceType(DataSourceType.GoogleBigQueryLegacy);
				return stmt;
			}
			else if (dot == -1)
				dataset = "";
			else if (dot != table.lastIndexOf('.')) {
				// Two or more dots, as in "project.dataset.table", take the configured dialect
				// without a table lookup.
				stmt.setDataSourceType(legacy ? DataSourceType.GoogleBigQueryLegacy : DataSourceType.GoogleBigQueryStandard);
				return stmt;
			}
			else {
				// "d.t" splits into dataset d and table t.
				dataset = table.substring(0, dot);
				table = table.substring (dot + 1);
			}
			stmt.setTableName(table);
			if (dataset == null || dataset.isEmpty())
				dataset = session.getConfigProperties().getString("Dataset");
			stmt.setSchemaName(dataset);
			// Only the lookup name is upper-cased, and only for unquoted identifiers; the
			// statement keeps the name as written.
			if (tokens[where].type == TokenType.IDENTIFIER && !tokens[where].isQuoted) {
				table = table.toUpperCase();
			}
			if (dataset.equals("INFORMATION_SCHEMA") || dataset.equals("SYSTEM_LOBS"))
				return null;
			// without a dataset, use the configured one or else the only native schema
			if (dataset.isEmpty()) {
				String defDataset = session.getConfigProperties().getString("Dataset");
				if (StringUtils.isEmpty(defDataset)) {
					// take the first native schema only if there is no second one
					Entity firstNative = null, secondNative = null;
					for (Entity e : session.getJoinMetadata().entities) {
						if (e.isNative()) {
							if (firstNative == null)
								firstNative = e;
							else if (secondNative == null)
								secondNative = e;
							else
								break;
						}
					}
					// Two or more native schemas leave the dataset empty, so below only the
					// default schema can match.
					if (firstNative != null && secondNative == null)
						dataset = firstNative.getName();
				}
				else
					dataset = defDataset;
			}
			// a table found in a visible non-native schema is not handled here
			int schemaView = session.getConfigProperties().getInteger ("schemaview");
			JoinMetadata joined = session.getJoinMetadata();
			Entity trySchema;
			// i = -1 checks the default schema first; it is skipped later so it is not checked
			// twice.
			for (int i = -1; i < joined.getSchemaCount(); i++) {
				if (i == -1)
					trySchema = joined.getDefaultSchema();
				else {
					trySchema = joined.getSchema(i);
					if (trySchema == joined.getDefaultSchema())
						continue;
				}
				if (!SchemaViewFilter.isHidden(schemaView, trySchema) && !trySchema.isNative()) {
					// An empty dataset matches only the default schema.
					if ((dataset.isEmpty() && trySchema.isDefault()) || dataset.equals(trySchema.getName())) {
						if (trySchema.getTableByName(table) != null)
							return null;
					}
				}
			}
			stmt.setDataSourceType(legacy ? DataSourceType.GoogleBigQueryLegacy : DataSourceType.GoogleBigQueryStandard);
		}
		else
			return null;
		return stmt;
	}

	/** does the query have the form "SELECT columns FROM table" ? */
	private static boolean isPreviewSelect(Token[] tokens)
	{
		// "SELECT a FROM t" is the shortest form, four tokens.
		if (tokens.length <= 3)
			return false;
		if (tokens[0].code != 251)
			return false;
		if (tokens[tokens.length - 2].code != 115)
			return false;
		if (tokens[tokens.length - 1].type != TokenType.IDENTIFIER)
			return false;
		return true;
	}

	/** returns a native table, or null if no such table exists or it is not native */
	private static TableMeta findNativeTable(Token[] tokens, RestSession session)
	{
		String name = tokens[tokens.length - 1].value;
		TableMeta t = resolveTableRef(session, name);
		if (t != null && t.getOptions() == ComplexTypeAction.NATIVE)
			return t;
		return null;
	}

	/** try to find & MUST find all columns preceding the table reference */
	private static boolean bindPreviewColumns(Token[] tokens, TableMeta tm, QueryStatement stmt)
	{
		// Columns sit at odd indexes before FROM: "SELECT a , b FROM t" has 6 tokens and 6/2-1 = 2
		// slots.
		ColumnMetadata[] cm = new ColumnMetadata[tokens.length / 2 - 1];
		for (int i = 0; i < tokens.length - 3 && tm != null; i += 2) {	// if the tm is null, 1st move out of loop
			// Between columns only a comma is accepted.
			if (i > 0 && !",".equals(tokens[i].value))
				return false;
			if (tokens[i + 1].type != TokenType.IDENTIFIER)
				return false;
			ColumnMetadata t = findPreviewColumn(tm, tokens[i + 1].value);
			// One unknown column drops the preview, and parse goes on with the general rules.
			if (t == null)
				return false;
			// Slots follow i/2, so i = 0, 2, 4 fill slots 0, 1, 2.
			cm[i > 0 ? i / 2 : 0] = t;
		}
		stmt.setStatementType(251);
		stmt.setDataSourceType(DataSourceType.GoogleBigQueryPreview);
		stmt.setMetadata(tm, cm);
		return true;
	}

	/** utility, splits the names of table */
	private static TableMeta resolveTableRef(RestSession session, String name)
	{
		String prj = session.getConfigProperties().getString ("Project");
		String dataset = session.getConfigProperties().getString ("Dataset");
		String tbl = name;	// supports prj:dataset.table, prj.dataset.table, dataset.table and table
		int tblNdx = tbl.indexOf (':');
		if (tblNdx > -1) {
			prj = tbl.substring (0, tblNdx);
			tbl = tbl.substring (tblNdx + 1);
		}
		int d1 = tbl.indexOf('.');
		int d2 = tbl.lastIndexOf('.');
		// With no colon, two dots make the first part the project: "p.d.t" leaves "d.t" with
		// project p.
		if (tblNdx == -1 && d1 != -1 && d2 != -1 && d1 != d2) {	// project separated by a dot
			prj = tbl.substring(0, d1);
			tbl = tbl.substring (d1 + 1);
		}
		d1 = tbl.indexOf('.');
		d2 = tbl.lastIndexOf('.');
		if (d1 != -1 && d2 != -1) {
			// "a.b.c.d" still has two dots here and finds no table.
			if (d1 != d2)
				return null;	// too many dots
			dataset = tbl.substring (0, d1);
			tbl = tbl.substring (d1 + 1);
		}
		// Schemas are looked up as "project:dataset"; missing parts come from the Project and
		// Dataset settings.
		Entity schema = session.getJoinMetadata().entitiesByName.get(prj + ':' + dataset);
		if (schema != null && schema.isNative())
			return schema.getTableByName(tbl);
		return null;
	}

	/** utility, finds the column named by the last dotted part */
	private static ColumnMetadata findPreviewColumn(TableMeta tm, String cName)
	{
		int ndx = cName.lastIndexOf('.');
		// "t.col" and "col" both look up "col"; with no dot lastIndexOf gives -1 and the whole
		// name is used.
		String c = cName.substring (ndx + 1);
		return tm.findColumn(c);
	}

	/** utility, clones array excluding ndx  */
	private static Token[] withoutToken(Token[] tokens, int ndx)
	{
		// ndx must lie in 0..length-1; removing 1 from [a, b, c] gives [a, c].
		Token[] r = new Token[tokens.length - 1];
		if (ndx > 0)
			System.arraycopy(tokens, 0, r, 0, ndx);
		if (ndx < r.length)
			System.arraycopy(tokens, ndx + 1, r, ndx, r.length - ndx);
		return r;
	}
	
}
