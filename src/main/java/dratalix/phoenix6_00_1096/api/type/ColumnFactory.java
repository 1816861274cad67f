/*
 * Routes the default conversions of a column type into a few abstract methods that a converter
 * must supply. These are the typed formatObject and toTextObject on V, C and S, and asBoolean,
 * asInt, asLong, asDouble and asDecimal on Object, Column and RestSession. Each numeric toX
 * default calls its asX method unchanged, so overriding asX changes both. The formatting and
 * plain-value defaults reach the typed formatObject, either directly or through the untyped
 * overload. The text defaults go through toTextObject, and parse hands back its input.
 */
package dratalix.phoenix6_00_1096.api.type;

import java.math.BigDecimal;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * The conversions of a column type's values between their Java form, their text and the forms a
 * request carries them in (V value, C column, S session). Implemented by the type converters; the
 * forms a converter does not define itself fall back to formatting or text conversion.
 */
public interface ColumnFactory<V, C, S> {

	Object formatObject(V value, C column, S session) throws ConversionException;

	Object toTextObject(V value, C column, S session) throws ConversionException;

	boolean asBoolean(Object value, Column column, RestSession session) throws ConversionException;

	int asInt(Object value, Column column, RestSession session) throws ConversionException;

	long asLong(Object value, Column column, RestSession session) throws ConversionException;

	double asDouble(Object value, Column column, RestSession session) throws ConversionException;

	BigDecimal asDecimal(Object value, Column column, RestSession session) throws ConversionException;

	default boolean toBoolean(Object value, Column column, RestSession session) throws ConversionException {
		return asBoolean(value, column, session);
	}

	default int toInt(Object value, Column column, RestSession session) throws ConversionException {
		return asInt(value, column, session);
	}

	default long toLong(Object value, Column column, RestSession session) throws ConversionException {
		return asLong(value, column, session);
	}

	default double toDouble(Object value, Column column, RestSession session) throws ConversionException {
		return asDouble(value, column, session);
	}

	default BigDecimal toDecimal(Object value, Column column, RestSession session) throws ConversionException {
		return asDecimal(value, column, session);
	}

	/**
	 * The casts to V, C and S are unchecked because the type variables are erased, so a mismatched
	 * argument passes here and fails only where the typed implementation uses it.
	 */
	@SuppressWarnings("unchecked")
	default Object formatObject(Object value, Column column, RestSession session) throws ConversionException {
		return formatObject((V) value, (C) column, (S) session);
	}

	/**
	 * This and the next three defaults take Object arguments, so they resolve to the untyped
	 * formatObject overload above and get its casts.
	 */
	default Object formatLiteralValue(Object value, Column column, RestSession session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object formatPlainValue(Object value, Column column, RestSession session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object toPlainObject(Object value, Column column, RestSession session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object serialize(Object value, Column column, RestSession session) throws ConversionException {
		return formatObject(value, column, session);
	}

	/**
	 * Arguments of type C are not Column, so only the typed overload applies here; the V, C, S
	 * defaults reach it without any cast.
	 */
	default Object format(V value, C column, S session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object formatNullable(V value, C column, S session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object formatLiteral(V value, C column, S session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object toLiteral(V value, C column, S session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object toPlain(V value, C column, S session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object toPlainValue(V value, C column, S session) throws ConversionException {
		return formatObject(value, column, session);
	}

	default Object toText(V value, C column, S session) throws ConversionException {
		return toTextObject(value, column, session);
	}

	/**
	 * A null text object gives null, not the string "null" that String.valueOf would give.
	 */
	default String toDisplayString(V value, C column, S session) throws ConversionException {
		Object text = toTextObject(value, column, session);
		return text == null ? null : text.toString();
	}

	/**
	 * Parsing gives the value itself unless the converter parses text of its own.
	 */
	default Object parse(V value, C column, S session) throws ConversionException {
		return value;
	}

	/**
	 * Overriding parse alone also changes parseObject.
	 */
	default Object parseObject(V value, C column, S session) throws ConversionException {
		return parse(value, column, session);
	}
}
