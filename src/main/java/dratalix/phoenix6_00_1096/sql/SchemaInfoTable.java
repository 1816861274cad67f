/*
 * Fills metadata result rows about remote-table storage and procedure parameters. Two writers walk
 * the schema manager's object iterator and skip objects whose storage definition does not apply or
 * has no configuration. One writes a row per remote table with its load, storage and status
 * settings; the other writes a row per entry of the configuration's relations map. The third
 * locates one procedure from the query's conditions and writes a row per value of each parameter.
 * Each writer marks the table populated when done, even if it wrote no rows.
 */
package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import dratalix.phoenix6_00_1096.api.PhoenixErrors;
import dratalix.phoenix6_00_1096.api.core.CoreConfig;
import dratalix.phoenix6_00_1096.api.core.StorageDefinition;
import dratalix.phoenix6_00_1096.api.metadata.Association;
import dratalix.phoenix6_00_1096.api.metadata.Operation;
import dratalix.phoenix6_00_1096.api.metadata.Parameter;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.dbinfo.ObjectNameBuilder;
import dratalix.phoenix6_00_1096.sql.lib.ObjectIterator;
import dratalix.phoenix6_00_1096.sql.lib.TermList;
import dratalix.phoenix6_00_1096.sql.persist.RowWriter;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;
import dratalix.phoenix6_00_1096.sql.types.TimestampValue;

public class SchemaInfoTable extends MetadataTable {

	public SchemaInfoTable(final SessionOptions options, final NameFactory.Identifier name) {
		super(options, name, 1);
	}

	public void writeRemoteTables(SessionContext ctx, RowWriter out) {
		ObjectIterator it = database.schemaManager.getObjectIterator(3);
		ObjectNameBuilder bName = new ObjectNameBuilder();
		while (it.hasNext()) {
			MetadataTable tableDesc = (MetadataTable) it.next();

			StorageDefinition storage = tableDesc.getStorage();
			CoreConfig coreConfig = storage.getConfig();

			if (!storage.appliesTo(tableDesc) || coreConfig == null)
				continue;
			bName.setTable(tableDesc);
			Object[] row = newRow();
			row[0] = database.getCatalog().name;
			row[1] = tableDesc.getSchema().name;
			row[2] = bName.getName();
			// Tables with a relations map report as REMOTE RELATIONAL, and these are the tables
			// writeRemoteProperties expands.
			row[3] = coreConfig.getRelations() != null ? "REMOTE RELATIONAL" : "REMOTE TABLE";
			row[4] = coreConfig.getSourceName();
			row[5] = coreConfig.getLoadMode() == 1 ? "FIRSTUSE" : "ONFIRSTCONNECT";
			final String storageModeStr;
			switch (coreConfig.getStorageMode()) {
			case 1:
				storageModeStr = "TEMPORARY";
				break;
			case 2:
				storageModeStr = "MEMORY";
				break;
			default:
				storageModeStr = "DISK";
			}
			row[6] = storageModeStr;
			row[7] = coreConfig.enabled;
			row[8] = coreConfig.getRefreshMode();
			row[9] = coreConfig.getConnectionName();
			row[10] = coreConfig.description;

			StorageDefinition.StorageStatus status = storage.getStatus();
			long t;
			if (status != null)
				t = status.lastLoadTime;
			else
				t = 0;
			// The load time is divided by 1000 before wrapping. With no status or a zero time,
			// column 11 keeps whatever newRow put there.
			if (t != 0) {
				t /= 1000l;
				row[11] = new TimestampValue(t);
			}

			String statusStr;
			// A missing status reads as code 0 and so reports new; codes outside 0 to 4 report
			// unknown.
			int statusCode = status == null ? 0 : status.status;

			switch (statusCode) {
			case 0:
				statusStr = "new";
				break;
			case 3:
				statusStr = "invalid";
				break;
			case 1:
				statusStr = "initialized";
				break;
			case 4:
				statusStr = "dirty";
				break;
			case 2:
				statusStr = "load aborted";
				break;
			default:
				statusStr = "unknown";
			}

			row[12] = statusStr;
			addRow(ctx, out, row);
		}
		setPopulated(true);
	}

	public void writeRemoteProperties(SessionContext ctx, RowWriter out) {
		ObjectIterator it = database.schemaManager.getObjectIterator(3);
		ObjectNameBuilder bName = new ObjectNameBuilder();
		while (it.hasNext()) {
			MetadataTable tableDesc = (MetadataTable) it.next();
			StorageDefinition storage = tableDesc.getStorage();
			CoreConfig config = storage.getConfig();

			if (!storage.appliesTo(tableDesc) || config == null)
				continue;
			HashMap columnProperties = config.getRelations();
			if (columnProperties == null)
				continue;

			// One row per map entry, naming the key as a TableMeta and the value as an
			// Association; the raw map is cast entry by entry.
			for (Object col : columnProperties.entrySet()) {
				Map.Entry entry = (Map.Entry) col;
				TableMeta column = (TableMeta) entry.getKey();
				Association property = (Association) entry.getValue();

				bName.setTable(tableDesc);
				Object[] row = newRow();
				row[0] = database.getCatalog().name;
				row[1] = tableDesc.getSchema().name;
				row[2] = bName.getName();
				row[3] = column.getName();
				row[4] = property.getName();
				addRow(ctx, out, row);
			}
		}
		setPopulated(true);
	}

	public void writeProcedureParameters(SessionContext ctx, RowWriter out) {
		// This table's own identifier name is the column name that findProcedure matches
		// conditions against.
		ProcedureCommand proc = findProcedure(ctx, getIdentifier().name);
		if (proc != null) {
			Operation meta = proc.getMetadata();
			int parameterCount = meta.getParameterCount();
			// A parameter with several values yields several rows with the same name, one per
			// value; a procedure with no parameters yields none.
			for (int groupIndex = 0; groupIndex < parameterCount; groupIndex++) {
				Parameter group = meta.getParameter(groupIndex);
				int actualCount = group.getValueCount();
				for (int actualIndex = 0; actualIndex < actualCount; actualIndex++) {
					Object[] row = newRow();
					row[0] = database.getCatalog().name;
					row[1] = proc.getSchema().name;
					row[2] = proc.getIdentifier().name;
					row[3] = group.getName();
					row[4] = group.getValue(actualIndex);
					addRow(ctx, out, row);
				}
			}
		}

		setPopulated(true);
	}

	private ProcedureCommand findProcedure(SessionContext ctx, String columnName) {
		ProcedureCommand proc = null;
		String proc_name = null;
		String proc_schem = null;

		RoutineSource call_src;
		// Conditions attached to the first table of a routine call source are tried first. The
		// query's own conditions are used only when that gives no procedure name.
		call_src = (ctx.query.fromSource instanceof RoutineSource) ? (RoutineSource) ctx.query.fromSource : null;
		if (call_src != null) {
			RoutineInfo call_proc = call_src.routine;
			if (call_proc != null) {
				BaseTable[] tables = call_proc.getTables();
				if (tables != null && tables.length > 0) {
					proc_name = resolveProcedureName(ctx, columnName, "PROCEDURE_NAME", tables[0]);
					proc_schem = resolveProcedureName(ctx, columnName, "PROCEDURE_SCHEM", tables[0]);
				}
			}
		}
		if (proc_name == null) {
			TermList terms = ctx.query.getConditions();
			if (terms != null) {
				ArrayList order_terms = new ArrayList();
				for (int t = 0; t < terms.size(); ++t) {
					ColumnTerm ct = (ColumnTerm) terms.get(t);
					ct.collectConditions(columnName, "PROCEDURE_NAME", order_terms);
				}
				proc_name = findFirstStringValue(ctx, columnName, "PROCEDURE_NAME", order_terms);
				order_terms.clear();
				for (int t = 0; t < terms.size(); ++t) {
					ColumnTerm ct = (ColumnTerm) terms.get(t);
					ct.collectConditions(columnName, "PROCEDURE_SCHEM", order_terms);
				}
				proc_schem = findFirstStringValue(ctx, columnName, "PROCEDURE_SCHEM", order_terms);
			}
		}

		// Without a procedure name the lookup cannot proceed, so error 9269 is raised; a missing
		// schema instead defaults to the session's current schema.
		if (proc_name == null) {
			throw PhoenixErrors.createCodedError(9269, new Object[] { columnName, "PROCEDURE_NAME" });
		}
		if (proc_schem == null) {
			proc_schem = ctx.currentSchema.name;
		}

		CatalogEntry proc_match;
		// Only the first routine of a matching container is used, and only when it is a
		// ProcedureCommand; its unresolved metadata is resolved through session 0. Otherwise null
		// is returned and writeProcedureParameters writes no rows.
		proc_match = database.schemaManager.findObject(proc_name, proc_schem, 17);
		if (proc_match != null) {
			ProcedureContainer proc_container = (ProcedureContainer) proc_match;
			ProcedureNode cmd = proc_container.getRoutines()[0];
			if (cmd instanceof ProcedureCommand) {
				proc = (ProcedureCommand) cmd;
				Operation meta = proc.getMetadata();
				if (!meta.isResolved()) {
					ctx.sessionStack.getSession(0).resolveOperation(meta);
				}
			}
		}
		return proc;
	}

	private String resolveProcedureName(SessionContext ctx, String columnName, String memberName, BaseTable tab)
			throws SqlException {
		ArrayList order_terms = new ArrayList();
		tab.collectConditions(columnName, memberName, order_terms);
		return findFirstStringValue(ctx, columnName, memberName, order_terms);
	}

	/**
	 * Returns the value of the first collected term that has one operand of type 2 matching the
	 * column and member and one of type 1, in either order, read as a string. Terms of other
	 * shapes, or with a null value, are passed over.
	 */
	private String findFirstStringValue(SessionContext ctx, String columnName, String memberName,
			ArrayList order_terms) {
		for (Iterator it = order_terms.iterator(); it.hasNext();) {
			ColumnTerm ct = (ColumnTerm) it.next();
			ColumnTerm[] terms = (ColumnTerm[]) ((ColumnTerm[]) ct.getOperands());
			int col = -1;
			int val = -1;
			if (terms[0].getType() == 2 && terms[1].getType() == 1) {
				col = 0;
				val = 1;
			} else if (terms[1].getType() == 2 && terms[0].getType() == 1) {
				col = 1;
				val = 0;
			}

			if (col != -1 && val != -1 && terms[col].matchesColumn(columnName, memberName)) {
				String value = (String) terms[val].getValue(ctx.sessionStack.getSession(0), ColumnType.STRING);
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}
}
