package dratalix.phoenix6_00_1096.api;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;

import javax.xml.stream.XMLStreamException;

import org.apache.http.client.methods.HttpRequestBase;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.ErrorBuilder;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.zephyr.EndpointSpec;
import dratalix.phoenix6_00_1096.sql.ClientSqlException;
import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.result.Result;

/**
 * Creates {@link ConversionException}s from error codes. The text of a code, with {0}, {1} ...
 * filled from the arguments, and its SQL state come from {@link SqlErrors}. An instance belongs
 * to a session and also has the builders of {@link ErrorBuilder}.
 * <p>
 * Vendor codes: the forms that take only a code (and arguments) report -code, like the engine's
 * errors; the forms (message, cause, code[, arguments]) report +code. Where a cause is given without
 * arguments, the cause's message is argument {0}.
 */
public class ErrorFactory extends ErrorBuilder {

	protected final String name;
	/** The session's logger, the same as {@link #log}. */
	protected final TraceLogger2 logger;

	/**
	 * @param name what the errors are about (a URL), may be null
	 * @param logger the session's logger
	 */
	public ErrorFactory(String name, TraceLogger2 logger) {
		super(logger);
		this.name = name;
		this.logger = logger;
	}

	/**
	 * The logger of the current engine session, or null outside one.
	 */
	public static TraceLogger2 getLogger() {
		return PhoenixErrors.getLogger();
	}

	public String sqlState(int code) {
		return SqlErrors.getStateString(code);
	}

	// ---- code (+ arguments): vendor code -code

	/**
	 * The base form: cause, error code, SQL code (when 11 or more, it is the vendor code instead of
	 * the error code) and arguments.
	 */
	public static ConversionException create(Throwable cause, int code, int sqlCode, Object[] args) {
		return SqlErrors.error(cause, code, sqlCode, args == null ? causeArgs(cause) : args);
	}

	public static ConversionException create(int code) {
		return create(null, code, 0, null);
	}

	public static ConversionException create(int code, Object[] args) {
		return create(null, code, 0, args);
	}

	/**
	 * An error about a server response: the arguments are the status code, the reason and the detail.
	 */
	public static ConversionException create(int code, ApiResponse response, Object detail) {
		return create(null, code, 0, response == null ? new Object[] {null, null, detail}
			: new Object[] {response.getStatusCode(), response.getReasonPhrase(), detail});
	}

	public static ConversionException create(int code, ApiResponse response) {
		return create(code, response, null);
	}

	public static ConversionException codedError(int code) {
		return create(code);
	}

	public static ConversionException fromCode(int code) {
		return create(code);
	}

	public static ConversionException newException(int code) {
		return create(code);
	}

	public static ConversionException runtimeError(int code) {
		return create(code);
	}

	public static ConversionException createError(int code) {
		return create(code);
	}

	public static ConversionException createException(int code) {
		return create(code);
	}

	public static ConversionException error(int code) {
		return create(code);
	}

	public static ConversionException error(int code, Object[] args) {
		return create(code, args);
	}

	public static ConversionException error(int code, String arg) {
		return create(code, new Object[] {arg});
	}

	public static ConversionException errorWithArgs(int code, Object[] args) {
		return create(code, args);
	}

	public static ConversionException createError(int code, Object[] args) {
		return create(code, args);
	}

	public static ConversionException createError(int code, String arg) {
		return create(code, new Object[] {arg});
	}

	public static ConversionException createErrorWithArgs(int code, Object[] args) {
		return create(code, args);
	}

	public static ConversionException createException(int code, Object[] args) {
		return create(code, args);
	}

	public static ConversionException runtimeErrorWithArgs(int code, Object[] args) {
		return create(code, args);
	}

	public static ConversionException createException(Throwable cause, int code, Object[] args) {
		return create(cause, code, 0, args);
	}

	/**
	 * Error code with a cause and one argument, the detail (for example a file name); without a
	 * detail, the cause's message as in wrap.
	 */
	public static ConversionException wrapError(Throwable cause, int code, String detail) {
		return create(cause, code, 0, detail == null ? null : new Object[] {detail, cause.getMessage()});
	}

	public static ConversionException ioError(IOException cause, int code, String detail) {
		return wrapError(cause, code, detail);
	}

	/**
	 * Cause and error code; the detail, when not null, is argument {0} instead of the cause's message.
	 */
	public static ConversionException wrap(Throwable cause, int code, String detail) {
		return create(cause, code, 0, detail == null ? null : new Object[] {detail});
	}

	// ---- (message, cause, code[, arguments]): vendor code +code

	/**
	 * @param message the text, or null for the text of code
	 */
	public static ConversionException create(String message, Throwable cause, int code, Object[] args) {
		if (args == null)
			args = causeArgs(cause);
		return new ConversionException(cause, message != null ? message : SqlErrors.getText(code, args),
			SqlErrors.getStateString(code), code);
	}

	public static ConversionException create(String message, Throwable cause, int code) {
		return create(message, cause, code, null);
	}

	public static ConversionException createError(String message, Throwable cause, int code, Object[] args) {
		return create(message, cause, code, args);
	}

	public static ConversionException createError(String message, Throwable cause, int code) {
		return create(message, cause, code, null);
	}

	public static ConversionException newException(String message, Throwable cause, int code, Object[] args) {
		return create(message, cause, code, args);
	}

	public static ConversionException wrap(String message, Throwable cause, int code, Object[] args) {
		return create(message, cause, code, args);
	}

	public static ConversionException wrap(String message, Throwable cause, int code) {
		return create(message, cause, code, null);
	}

	/**
	 * Throws the error; it never returns normally.
	 */
	public static void raise(String message, Throwable cause, int code) {
		throw create(message, cause, code, null);
	}

	// ---- errors with their own codes

	/** 9900: the message of an exception. */
	public static ConversionException wrap(Exception e) {
		return create(e, 9900, 0, new Object[] {e.getMessage() != null ? e.getMessage() : e.toString()});
	}

	public static ConversionException create(Exception e) {
		return wrap(e);
	}

	public ConversionException fromCause(Exception e) {
		return wrap(e);
	}

	/** 9900: the given message, with the exception (may be null) as the cause. */
	public static ConversionException wrap(Exception e, String message) {
		return create(e, 9900, 0, new Object[] {message});
	}

	public ConversionException fromException(Exception e, String message) {
		return wrap(e, message);
	}

	/** 9901: connecting to the service failed. */
	public static ConversionException connectFailure(IOException e, String message) {
		return create(e, 9901, 0, new Object[] {message});
	}

	/** 9903: a request failed, with a reason and the exception (may be null). */
	public static ConversionException failure(Exception e, String reason) {
		return create(e, 9903, 0, new Object[] {reason, e == null ? null : e.getMessage()});
	}

	/** 9904: the service answered with an error status. */
	public static ConversionException httpFailure(HttpRequestBase request, ApiResponse response, String message) {
		return create(null, 9904, 0, new Object[] {response.getStatusCode(), response.getReasonPhrase(),
			request.getMethod() + ' ' + request.getURI(), message});
	}

	public ConversionException fromResponse(HttpRequestBase request, ApiResponse response, String message) {
		return httpFailure(request, response, message);
	}

	/**
	 * 9905: an I/O failure, described by a text and a detail (the URI).
	 *
	 * @param withStack whether the trace shows the exception's stack
	 */
	public static ConversionException ioFailure(IOException e, String text, String detail, boolean withStack) {
		return create(e, 9905, 0, new Object[] {text, detail});
	}

	public ConversionException fromIoException(IOException e, String text, String detail, boolean withStack) {
		return ioFailure(e, text, detail, withStack);
	}

	public static ConversionException wrap(IOException e, String text, String detail, boolean withStack) {
		return ioFailure(e, text, detail, withStack);
	}

	/** 9905: an I/O failure and what it concerned. */
	public static ConversionException ioError(IOException e, String detail) {
		return ioFailure(e, e.getMessage(), detail, false);
	}

	/** 9906: a URL that cannot be parsed. */
	public static ConversionException createError(MalformedURLException e, Object location) {
		return create(e, 9906, 0, new Object[] {location, e.getMessage()});
	}

	public static ConversionException createError(URISyntaxException e) {
		return create(e, 9906, 0, new Object[] {e.getInput(), e.getReason()});
	}

	public static ConversionException wrap(URISyntaxException e) {
		return createError(e);
	}

	/** 9517: XML that cannot be read. */
	public static ConversionException xmlError(XMLStreamException e) {
		return create(e, 9517, 0, new Object[] {e.getMessage()});
	}

	public static ConversionException wrap(XMLStreamException e) {
		return xmlError(e);
	}

	/** 9907: a required request parameter is missing. */
	public static ConversionException missingParameter(String parameter) {
		return create(9907, new Object[] {parameter});
	}

	/** 9916: a required connection property is missing. */
	public static ConversionException missingProperty(String property) {
		return create(9916, new Object[] {property});
	}

	/** 9134: an operation that is not supported. */
	public static ConversionException notSupported(String operation) {
		return create(9134, new Object[] {operation});
	}

	public static ConversionException unsupported(String operation) {
		return create(9134, new Object[] {operation});
	}

	/** 9917: a value beyond a limit. */
	public static ConversionException outOfRange(Object value, long limit) {
		return create(9917, new Object[] {value, limit});
	}

	/** 9918: an option value outside min..max. */
	public static ConversionException outOfRange(String option, int min, int max) {
		return create(9918, new Object[] {option, min, max});
	}

	/** 9924: a request URL longer than the limit. */
	public ConversionException urlTooLong(int maxLength) {
		return create(9924, new Object[] {maxLength});
	}

	/** 9926: a warning that an option value was replaced. */
	public static ConversionException createOptionWarning(String option, int requested, int used) {
		return create(9926, new Object[] {option, requested, used});
	}

	/** 9927: a column value that cannot be converted. */
	public static ConversionException create(RestSession session, Column column, Exception e, String value) {
		return create(e, 9927, 0, new Object[] {column.getName(), value != null ? value : e.getMessage()});
	}

	public static ConversionException conversionError(RestSession session, Column column, Exception e, String value) {
		return create(session, column, e, value);
	}

	public static ConversionException conversionFailed(RestSession session, Column column, Exception e, String value) {
		return create(session, column, e, value);
	}

	/** 9525: {0} has a version of {1}, but version {2} is required. */
	public static ConversionException versionMismatch(String what, int version, int required) {
		return create(9525, new Object[] {what, version, required});
	}

	public static ConversionException versionMismatch(int required, int version) {
		return versionMismatch("The client protocol", version, required);
	}

	/** 9532: a syntax error at a position. */
	public ConversionException syntaxError(int position) {
		return create(9532, new Object[] {position});
	}

	/** 9902: no endpoint of the table fits the request. */
	public ConversionException endpointNotFound(MetaObject table, EndpointSpec[] endpoints) {
		return create(null, null, 9902, new Object[] {table.getQualifiedName(), uris(endpoints)});
	}

	/** 9920: a mandatory column has no value; the message, when not null, replaces the text. */
	public ConversionException mandatoryValueMissing(String message, String column) {
		return create(message, null, 9920, new Object[] {column});
	}

	/** 9928: a request URI still has template parameters without values. */
	public ConversionException unresolvedParameters(MetaObject table, EndpointSpec[] endpoints) {
		return create(null, null, 9928, new Object[] {table.getQualifiedName(), uris(endpoints)});
	}

	/** The error that an error result of the engine reports. */
	public static ConversionException fromResult(Result result) {
		return new ClientSqlException(result);
	}

	private static String uris(EndpointSpec[] endpoints) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; endpoints != null && i < endpoints.length; i++)
			sb.append(i == 0 ? "" : ", ").append(endpoints[i].uri());
		return sb.toString();
	}

	private static Object[] causeArgs(Throwable cause) {
		return cause == null ? null : new Object[] {cause.getMessage()};
	}
}
