/*
 * Groups a row's column values with an optional primary value and an optional error, and renders
 * them as semicolon-separated name=value text.
 */
package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Holds a row's primary column value, its other column values and an optional error.
 */
public class RowValue {

	private ColumnValue[] values;

	private ColumnValue primaryValue;

	private SqlException error;

	public RowValue( ColumnValue[] values ) {
		this.values =values;
	}

	public RowValue( ColumnValue primaryValue, ColumnValue[] values ) {
		setPrimaryValue( primaryValue );
		this.values =values;
	}

	/**
	 * Leaves values null, so getValues returns null and appendTo prints only the primary value.
	 */
	public RowValue( ColumnValue primaryValue ) {
		super();
		setPrimaryValue( primaryValue );
	}

	public ColumnValue[] getValues() {
		return values;
	}

	public void setPrimaryValue( ColumnValue primaryValue ) {
		this.primaryValue = primaryValue;
	}

	public ColumnValue getPrimaryValue() {
		return primaryValue;
	}

	/**
	 * Every extra value is preceded by a semicolon even when there is no primary value: primary
	 * id=7 with values a=1 and b=2 gives id=7;a=1;b=2, and without the primary it gives ;a=1;b=2.
	 */
	public void appendTo( StringBuilder sb ) {
		if ( this.primaryValue != null )
			this.primaryValue.appendTo(sb);
		if ( this.values != null ) {
			for ( int i = 0; i < this.values.length; i++ ) {
				ColumnValue columnValue = this.values[i];
				sb.append( ";" );
				columnValue.appendTo( sb );
			}
		}
	}

	public void setError( SqlException error ) {
		this.error = error;
	}

	public SqlException getError() {
		return error;
	}
}
