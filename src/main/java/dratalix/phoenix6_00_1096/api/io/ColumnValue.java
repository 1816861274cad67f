/*
 * Pairs one column's metadata with its value and renders the pair as text for a row.
 */
package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

/**
 * A column together with its value within a row.
 */
public class ColumnValue {

	private ColumnMetadata column;

	private Object value;

	public ColumnValue( ColumnMetadata column, Object value ) {
		this.column = column;
		this.value =value;
	}

	public ColumnMetadata getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	public void appendTo( StringBuilder sb ) {
		// A null value prints as the text null, and the name comes from the column's definition.
		sb.append( this.column.getDefinition().getName() ).append("=").append(this.value);
	}

}
