/*
 * Pairs a column's metadata with a flag marking it as outer; the one-argument constructor sets the
 * flag to false.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

public class ColumnSpec
{
    static String footprint = "$Revision$";

    private final ColumnMetadata metadata;
    private final boolean outer;

    public ColumnSpec(ColumnMetadata metadata, boolean outer)
    {
	this.metadata = metadata;
	this.outer = outer;
    }

    /**
     * The copy shares the same ColumnMetadata object; clone returns this copy as well.
     */
    public ColumnSpec copy()
    {
	return new ColumnSpec(metadata, outer);
    }

    public ColumnSpec(ColumnMetadata metadata)
    {
	this.metadata = metadata;
	outer = false;
    }

    public ColumnMetadata getMetadata()
    {
	return metadata;
    }

    public boolean isOuter()
    {
	return outer;
    }

    public Object clone() throws CloneNotSupportedException
    {
	return copy();
    }
}
