/*
 * Turns a DataElement tree into text. convertValue hands off to convert, which returns "null" for
 * a missing or Null-typed element and otherwise walks the tree through dispatch. UDTs are wrapped
 * in braces and lists in brackets, with items separated by ", ". Items inside a container get a
 * "name=" prefix unless their name is empty, while the top-level container gets none. Scalars go
 * through simple, which always writes "name=". For example, a top-level UDT holding BigInt a=1 and
 * VarChar b="x" gives "{a=1, b=x}".
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.math.BigDecimal;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.DataList;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.data.UdtValue;
import dratalix.phoenix6_00_1096.api.data.VarCharValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.TimeValue;
import dratalix.phoenix6_00_1096.convert.ValueConverter;

/**
 * Converts data elements, lists and UDTs into name=value text
 */
class GoogleBigQueryUnsafeKeyValueJsonifier implements ValueConverter
{

	/**
	 * The class has no fields, so this one shared instance can serve every call.
	 */
	static final GoogleBigQueryUnsafeKeyValueJsonifier INSTANCE = new GoogleBigQueryUnsafeKeyValueJsonifier();
	
	@Override
	public Object convertValue(RestSession session, ColumnMetadata col, DataElement el, long batchNr, int rowNr)
	{
		return convert(session, col, el, batchNr, rowNr);
	}

	public String convert(RestSession session, ColumnMetadata col, DataElement el, long batchNr, int rowNr)
	{
		if (el == null || el.getType() == DataType2.Null)
			return "null";
		StringBuilder builder = new StringBuilder();
		dispatch(builder, el, false);
		return builder.toString();
	}

	/**
	 * The name flag is false only on the first call from convert, and every nested call passes
	 * true. A null item inside a container becomes a bare "null" with no name in front.
	 */
	private void dispatch(StringBuilder builder, DataElement el, boolean name)
	{
		if (el == null || el.getType() == DataType2.Null)
			builder.append("null");
		else {
			switch (el.getType()) {
			case UDT:
				udt(builder, el, name);
				break;
			case List:
				list(builder, el, name);
				break;
			default:
				simple(builder, el);
				break;
			}
		}
	}

	private void list(StringBuilder builder, DataElement el, boolean name)
	{
		if (name && !el.getName().isEmpty())
			builder.append(el.getName()).append('=');
		DataList list = (DataList) el;
		builder.append('[');
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				builder.append(", ");
			dispatch(builder, list.get(i), true);
		}
		builder.append(']');
	}

	private void udt(StringBuilder builder, DataElement el, boolean name)
	{
		if (name && !el.getName().isEmpty())
			builder.append(el.getName()).append('=');
		UdtValue v = (UdtValue) el;
		builder.append('{');
		for (int i = 0; i < v.getFieldCount(); i++) {
			if (i > 0)
				builder.append(", ");
			dispatch(builder, v.getField(i), true);
		}
		builder.append('}');
	}

	/**
	 * Unlike list and udt, this ignores the name flag, so a scalar passed straight to convert
	 * still comes out as "name=value".
	 */
	private void simple(StringBuilder builder, DataElement el)
	{
		builder.append(el.getName()).append('=');
		switch (el.getType()) {
		case VarChar:
			appendString(builder, (VarCharValue) el);
			break;
		case Boolean: {
			Object v = ((TypedValue<?>) el).getData();
			builder.append(v);
			break;
		}
		case BigInt: {
			Object i = ((TypedValue<?>) el).getData();
			builder.append(i);
			break;
		}
		case Double: {
			// Casts to TypedValue<Double> and unboxes the value to a primitive double before the
			// NaN and infinity checks.
			double d = ((TypedValue<Double>) el).getData();
			// BigDecimal.valueOf goes through Double.toString: 1.50 gives "1.5" and 1e20 gives all
			// 21 digits. NaN and infinities are written as Double.toString gives them.
			String s = Double.isNaN(d) || Double.isInfinite(d) ? Double.toString(d)
					: BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
			builder.append(s);
			break;
		}
		// stripTrailingZeros drops zeros after the point and toPlainString avoids exponent form.
		// For example, 1.500 gives "1.5", and 100 strips to 1E+2 but still prints as "100".
		case Decimal: {
			BigDecimal d = ((TypedValue<BigDecimal>) el).getData();
			String s = d.stripTrailingZeros().toPlainString();
			builder.append(s);
			break;
		}
		case Date:
			el.appendTo(builder, false);
			break;
		case Time: {
			TimeValue d = ((TypedValue<TimeValue>) el).getData();
			builder.append(d.toString());
			break;
		}
		case Timestamp: {
			DateValue dv = ((TypedValue<DateValue>)el).getData();
			String s = dv.format();
			builder.append(s);
			break;
		}
		case VarBinary:
			el.appendTo(builder, false);
			break;
		// Any type not handled above, including Null reached directly, raises error 10603 with the
		// type name and element name.
		default:
			throw ErrorFactory.create(10603, new Object[] {
					el.getType().toString(), el.getName() });
		}
	}

	/**
	 * Appends the string as it is, with no quotes or escaping. The method is protected, so a
	 * subclass can change how string values are written.
	 */
	protected void appendString(StringBuilder builder, VarCharValue data)
	{
		builder.append(data.getData());
	}

}
