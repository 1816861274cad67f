package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.api.metadata.ParentRelationship;

/**
 * Result source that also supplies its column information.
 */
public interface ColumnInfoSource extends ResultSource {

	static String footprint =
		"$Revision$";

	/**
	 * Column details come back as one ParentRelationship, not as per-ordinal accessors.
	 */
	ParentRelationship getColumnInfo();

	ColumnInfoSource getChildSource(int index);

}
