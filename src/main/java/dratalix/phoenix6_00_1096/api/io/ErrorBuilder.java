/*
 * Builds ConversionException instances for coded errors. logError formats a message, traces it
 * with its cause at CONFIG level if possible, and wraps it in a SqlException. The many short
 * helpers pass a fixed error code and their arguments to PhoenixErrors or to factories inherited
 * from SqlErrors. The trace logger is fixed at construction, either given directly or wrapped
 * around a java.util.logging Logger, and when it is null nothing is traced.
 */
package dratalix.phoenix6_00_1096.api.io;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.PhoenixErrors;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public abstract class ErrorBuilder extends SqlErrors {

	static String footprint = "$Revision$";

	public final TraceLogger2 log;

	public ErrorBuilder(TraceLogger2 log) {
		this.log = log;
	}

	public ErrorBuilder(Logger log) {
		this.log = new TraceLogger2(log);
	}

	/**
	 * Passes no cause, no parameters and an SQL code of 0, which logError replaces, so
	 * errorFromCode(9501) yields a SqlException whose code is -9501.
	 */
	public ConversionException errorFromCode(int errorCode) {
		return logError(null, errorCode, 0, null);
	}

	public ConversionException logError(Throwable cause, int errorCode, int sqlCode, Object[] params) {

		String message = formatMessage(errorCode, sqlCode, params);

		// SQL codes below 11 are replaced by the error code
		if (sqlCode < 11)
			sqlCode = errorCode;

		// trace on log level CONFIG
		if (log != null && log.isLoggable(Level.CONFIG)) {
			// Tracing runs only when a logger exists and CONFIG is enabled, and it has no effect
			// on the exception returned.
			log.trace(message);
			if (cause != null)
				log.log(Level.CONFIG, "PhoenixError.error", cause);
			else
				log.log(Level.CONFIG, "PhoenixError.error");
		}

		// The formatted message must be at least six characters long. Its first five characters
		// become the state, the character at index 5 is dropped, and the rest becomes the text.
		// The code is negated, so sqlCode 42 becomes -42.
		return new SqlException(cause, message.substring(6), message.substring(0, 5), -sqlCode);
	}

	public ConversionException pairError(int f, int s) {
		return PhoenixErrors.createCodedError(9518, new Object[]{f, s});
	}

	public ConversionException codeError(int f) {
		return PhoenixErrors.createCodedError(9501, new Object[]{f});
	}

	public ConversionException stringError(String param) {
		return PhoenixErrors.createCodedError(9502, new Object[]{param});
	}

	public ConversionException unknownStringError(String param) {
		return PhoenixErrors.createCodedError(9503, new Object[]{param});
	}

	public ConversionException twoStringError(String a, String b) {
		return PhoenixErrors.createCodedError(9551, new Object[]{a, b});
	}

	public ConversionException stringIntError(String a, int b, int c) {
		return PhoenixErrors.createCodedError(9514, new Object[]{a, b, c});
	}

	/**
	 * Only the exception's message is passed on, not the exception itself, so the cause chain is
	 * not kept in the new error.
	 */
	public ConversionException exceptionError(Exception e) {
		String message = e.getMessage();
		return PhoenixErrors.createCodedError(9513, new Object[]{message});
	}

	/**
	 * Unlike the other helpers, keeps the XMLStreamException as the cause through the inherited
	 * createCausedError, with SQL code 0.
	 */
	public static ConversionException xmlStreamError(XMLStreamException e) {
		String message = e.getMessage();
		return createCausedError( e, 9517, 0, new Object[]{message} );
	}

	public ConversionException indexError(int index) {
		return PhoenixErrors.createCodedError(9509, new Object[]{index});
	}

	public ConversionException messageError(String message) {
		return createStringError(9510, message);
	}

	public ConversionException namedError(String name, String type) {
		return PhoenixErrors.createCodedError(9511, new Object[]{name, type});
	}

	public ConversionException conflictError(String f, String s) {
		return PhoenixErrors.createCodedError(9523, new Object[]{f, s});
	}

	public ConversionException duplicateError(String f, String s) {
		return PhoenixErrors.createCodedError(9524, new Object[]{f, s});
	}

	public static ConversionException rangeError(String label, int min, int max) {
		return PhoenixErrors.createCodedError(9525, new Object[]{label, min, max});
	}

	public static ConversionException objectError(Object object) {
		return PhoenixErrors.createCodedError(9526, new Object[]{object});
	}

	public ConversionException objectPairError(Object f, Object s) {
		return PhoenixErrors.createCodedError(9527, new Object[]{f, s});
	}

	public static ConversionException mismatchError(String call, String reg) {
		return PhoenixErrors.createCodedError(9537, new Object[]{call, reg});
	}

	public ConversionException positionError(int position) {
		return PhoenixErrors.createCodedError(9532, new Object[]{position});
	}

	public ConversionException offsetError(int offset) {
		return PhoenixErrors.createCodedError(9534, new Object[]{offset});
	}

	public ConversionException labelError(String name) {
		return PhoenixErrors.createCodedError(9536, new Object[]{name});
	}

	public ConversionException valueError(String param) {
		return PhoenixErrors.createCodedError(9540, new Object[]{param});
	}

	public static ConversionException nullValueError(String param) {
		return PhoenixErrors.createCodedError(9541, new Object[]{param});
	}

	/**
	 * Both padded-string helpers build the same error 9270 with an empty string as the second
	 * argument; one is static and the other an instance method.
	 */
	public static ConversionException paddedStringError(String s) {
		return PhoenixErrors.createCodedError(9270, new String[]{s, ""});
	}

	public ConversionException instancePaddedStringError(String s) {
		return PhoenixErrors.createCodedError(9270, new String[]{s, ""});
	}

	public static ConversionException numericError(int length, int scale) {
		return PhoenixErrors.createCodedError(9545, new Object[]{length, scale});
	}

	public static ConversionException genericError() {
		return createSimpleError(9552);
	}

	/**
	 * The expression is passed twice, once before each value, so the message arguments are
	 * expression, value1, expression, value2.
	 */
	public static ConversionException mixedError(String expression, Object value1, Object value2) {
		return PhoenixErrors.createCodedError(9554, new Object[]{expression, value1, expression, value2});
	}

	/**
	 * Throws instead of returning, so the declared return type is never produced and the exception
	 * propagates straight out of the call.
	 */
	@Deprecated
	public ConversionException throwError(Throwable e, String error_text, String error_code, int java_error_code) {
		throw new SqlException(e, error_text, error_code, java_error_code);
	}

}
