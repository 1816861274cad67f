/*
 * Records a failed row by its batch index and row number. Its message, SQL state and error code
 * are mutable and stay null or 0 until they are set.
 */
package dratalix.phoenix6_00_1096.api.io;

public class RowError {

	static String footprint =
		"$Revision$";

	private final int batchIndex;
	private final int rowNumber;
	private String message;
	private String sqlState;
	private int errorCode;

	public RowError( int batchIndex, int rowNumber ) {
		this.batchIndex = batchIndex;
		this.rowNumber = rowNumber;
	}

	/**
	 * Flattens a batched position into one row number and sets the batch index to 0, using int
	 * arithmetic: batchSize 100, batchIndex 2 and rowNumber 5 give row 205. The message, state and
	 * code are copied from the given error.
	 */
	public RowError( int batchSize, RowError rowError ) {
		int rn = batchSize * rowError.batchIndex + rowError.rowNumber;
		batchIndex = 0;
		rowNumber = rn;
		message = rowError.message;
		sqlState = rowError.sqlState;
		errorCode = rowError.errorCode;
	}

	public int getBatchIndex() {
		return batchIndex;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setMessage( String message ) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setSqlState( String sqlState ) {
		this.sqlState = sqlState;
	}

	public String getSqlState() {
		return sqlState;
	}

	public void setErrorCode( int errorCode ) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
