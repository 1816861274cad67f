/*
 * Hands out two shared option sets through static accessors.
 */
package dratalix.phoenix6_00_1096.api.type;

/**
 * The two {@link ColumnTypeSet} option sets.
 */
public final class ColumnTypes {

	/**
	 * Each set is created once; a new instance would match neither, because sets are compared by
	 * identity.
	 */
	private static final ColumnTypeSet CASE_SENSITIVE = new ColumnTypeSet();
	private static final ColumnTypeSet CASE_INSENSITIVE = new ColumnTypeSet();

	private ColumnTypes() {
	}

	public static ColumnTypeSet caseSensitive() {
		return CASE_SENSITIVE;
	}

	public static ColumnTypeSet caseInsensitive() {
		return CASE_INSENSITIVE;
	}
}
