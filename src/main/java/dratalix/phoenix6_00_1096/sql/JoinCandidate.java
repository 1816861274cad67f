/*
 * Finds association-backed join candidates for a joinable comparison between two remote tables,
 * and lets a caller pull them out again by pivot view. buildJoins checks that both sides are
 * column references from the same schema, then asks that schema's join metadata for associations
 * linking the two columns. Each hit becomes an OUTER candidate with the joined column flagged in
 * matched. removeMatch later removes and returns the first candidate whose navigation direction
 * and end view fit a pivot, while the merging constructor and isSameJoin combine and compare
 * candidates by their flags.
 */
package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import dratalix.phoenix6_00_1096.api.metadata.Association;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;

public class JoinCandidate {

	static String footprint = "$Revision$";

	/**
	 * Only OUTER is assigned by buildJoins, and removeMatch ignores candidates of any other kind.
	 */
	final int kind;
	static final int LOCAL = 0;
	static final int OUTER = 1;
	static final int INNER = 2;

	final BaseTable leftRef;
	final BaseTable rightRef;
	final ColumnTerm condition;

	final int size;
	/**
	 * One flag per column of the view passed as l, set for each column the condition joins on;
	 * null when built by the constructor that takes no position.
	 */
	final boolean[] matched;

	public CachedView leftTable;
	public Association relation;
	public CachedView rightTable;

	static public ArrayList<JoinCandidate> buildJoins(final SessionContext ctx, final BaseTable a, final BaseTable b,
			final ColumnTerm condition) {
		// Stays null on every early exit, whereas an empty list means the metadata found no
		// association, so callers must tell the two apart.
		ArrayList<JoinCandidate> joins = null;

		final boolean validCondition = condition.isComparison && condition.isJoinable;
		if (!a.isRemote() || !b.isRemote() || !validCondition || !(condition.args[0] instanceof ColumnReference)
				|| !(condition.args[1] instanceof ColumnReference))
			return joins;

		final ColumnReference colA = (ColumnReference) condition.args[0];
		final ColumnReference colB = (ColumnReference) condition.args[1];

		final CachedView tableA = (CachedView) colA.table;
		final CachedView tableB = (CachedView) colB.table;

		final NameFactory.Identifier dbA = tableA.getDescriptor().tableName;
		final NameFactory.Identifier dbB = tableB.getDescriptor().tableName;
		// Identifier equality compares serial numbers rather than text, so two separately created
		// identifiers naming the same schema do not count as equal.
		if (!dbA.schema.equals(dbB.schema))
			return joins;

		final String schemaName = dbA.schema.name;
		Entity schema = ctx.database.metadataStore.findEntity(schemaName);
		if (null == schema)
			return joins;

		final JoinMetadata joinCatalog = schema.getJoin();

		final TableMeta tableAMeta = ((MetadataTable2) tableA.getDescriptor()).table;
		final ColumnMetadata colAMeta = tableAMeta.findColumn(colA.getColumnName());

		final TableMeta tableBMeta = ((MetadataTable2) tableB.getDescriptor()).table;
		final ColumnMetadata colBMeta = tableBMeta.findColumn(colB.getColumnName());

		final ArrayList<Association> candidates = joinCatalog.findAssociations(tableAMeta, colAMeta, tableBMeta, colBMeta);
		if (null == candidates)
			return joins;

		joins = new ArrayList<JoinCandidate>();

		for (Association candidate : candidates) {
			final int pos;

			CachedView L;
			CachedView R;

			// The association's source table fixes the orientation: for a condition B.x = A.y
			// where A is the source, L is A's view and the column index is looked up source column
			// first.
			if (candidate.getSourceTable() == tableAMeta) {
				L = tableA;
				R = tableB;
				pos = candidate.getColumnIndex(colAMeta, colBMeta);
			} else {
				L = tableB;
				R = tableA;
				pos = candidate.getColumnIndex(colBMeta, colAMeta);
			}

			joins.add(new JoinCandidate(a, b, L, R, condition, candidate, pos, OUTER));
		}

		return joins;
	}

	/**
	 * Scans in list order and removes only the first fitting OUTER candidate; null entries are
	 * skipped. With outer set, it needs downward navigation and rightTable to be the pivot.
	 * Otherwise it needs upward navigation, leftTable to be the pivot, and neither
	 * leftTable.leftOuter nor rightTable.rightOuter set. Returns null when nothing fits.
	 */
	static public JoinCandidate removeMatch(final ArrayList<JoinCandidate> candidates, final CachedView pivot,
			final boolean outer) {
		for (int i = 0; i < candidates.size(); ++i) {
			final JoinCandidate candidate = candidates.get(i);
			if (null == candidate || candidate.kind != OUTER)
				continue;

			boolean match;
			if (outer) {
				match = candidate.relation.canNavigateDown();
			} else {
				match = candidate.relation.canNavigateUp();
			}

			if (match) {
				if (candidate.leftTable.leftOuter && pivot == candidate.leftTable && !outer) {
					match = false;
				} else if (candidate.rightTable.rightOuter && pivot == candidate.leftTable && !outer) {
					match = false;
				}
			}

			if (match) {
				CachedView returned;

				if (outer) {
					returned = candidate.rightTable;
				} else {
					returned = candidate.leftTable;
				}
				if (returned == pivot) {
					// Returning right after the removal means the shifted indices are never
					// visited.
					return candidates.remove(i);
				}
			}
		}
		return null;
	}

	JoinCandidate(final BaseTable a, final BaseTable b, CachedView l, CachedView r, final ColumnTerm condition,
			Association relation, int pos, int kind) {
		this.kind = kind;
		this.relation = relation;
		this.leftRef = a;
		this.rightRef = b;
		this.condition = condition;
		this.rightTable = l;
		this.leftTable = r;
		this.size = l.getDescriptor().getColumns().length;
		this.matched = new boolean[this.size];

		this.matched[pos] = true;
	}

	JoinCandidate(final BaseTable a, final BaseTable b, CachedView l, CachedView r, final ColumnTerm condition,
			Association relation, int kind) {
		this.kind = kind;
		this.relation = relation;
		this.leftRef = a;
		this.rightRef = b;
		this.condition = condition;
		this.rightTable = l;
		this.leftTable = r;
		this.size = l.getDescriptor().getColumns().length;
		this.matched = null;
	}

	/**
	 * Relation, tables and size come from x, and the condition becomes a BooleanCondition over
	 * both conditions. A column is flagged if either input flags it, e.g. {T,F,F} and {F,F,T} give
	 * {T,F,T}. Both matched arrays must be non-null.
	 */
	JoinCandidate(final JoinCandidate x, final JoinCandidate y) {
		this.kind = x.kind;
		this.relation = x.relation;
		this.leftRef = x.leftRef;
		this.rightRef = x.rightRef;
		this.condition = new BooleanCondition(49, x.condition, y.condition);
		this.rightTable = x.rightTable;
		this.leftTable = x.leftTable;
		this.size = x.size;
		this.matched = new boolean[x.size];

		for (int i = 0; i < this.size; ++i) {
			this.matched[i] = x.matched[i] || y.matched[i];
		}
	}

	/**
	 * Checks identity on relation and both statement tables, then requires an exact flag-by-flag
	 * match, so candidates on one association that join different columns are not the same join.
	 */
	public boolean isSameJoin(JoinCandidate other) {
		if (this.relation != other.relation)
			return false;
		if (this.leftRef != other.leftRef)
			return false;
		if (this.rightRef != other.rightRef)
			return false;

		for (int i = 0; i < size; ++i) {
			if (this.matched[i] != other.matched[i])
				return false;
		}

		return true;
	}
}
