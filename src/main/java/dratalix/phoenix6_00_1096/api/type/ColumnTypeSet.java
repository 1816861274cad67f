package dratalix.phoenix6_00_1096.api.type;

/**
 * The options of character column types: case sensitive or not. The two sets are the instances
 * of {@link ColumnTypes}, told apart by identity.
 */
public final class ColumnTypeSet {

	ColumnTypeSet() {
	}
}
