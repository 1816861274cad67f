package dratalix.phoenix6_00_1096.sql.types;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.convert.DateTimeParser;
import dratalix.phoenix6_00_1096.sql.SqlContext;
import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * A column type of the SQL engine: an internal SQL type code (the codes of
 * {@link DataType2#getSqlType()}) with precision and scale. The code's {@link DataType2} gives the
 * JDBC type and the value class; values are Long, Integer, Double, BigDecimal, Boolean, String,
 * {@link BinaryValue}, {@link TimestampValue} and {@link TimeValue}.
 */
public class ColumnType extends BaseColumnType implements SqlType {

  /** length of character and binary types declared without one */
  static final long MAX_LENGTH = 16777215;

  private static final Map<Integer, ColumnType> DEFAULTS = new ConcurrentHashMap<Integer, ColumnType>();

  public static final ColumnType STRING = fromSqlType(12);
  /** type of the row keys of cached tables: BIGINT */
  public static final ColumnType ROW_KEY = fromSqlType(25);
  public static final DefaultTypeInfo defaultFactory = DefaultTypeInfo.defaultInfo;

  public final long precision;
  public final int scale;
  /** id of the adapter's type this type was made from (TypeInfo.getTypeId), -1 for none */
  public int typeId = -1;

  public ColumnType(int typeCode, long precision, int scale) {
    super(typeCode);
    this.precision = precision;
    this.scale = scale;
  }

  /**
   * @return the shared type of the code with its default precision and scale: the DataType2
   *         precision, 16777215 for character and binary types, 38 for decimals; scale 6 for
   *         timestamps and 0 otherwise
   */
  public static ColumnType fromSqlType(int sqlType) {
    return DEFAULTS.computeIfAbsent(sqlType, code -> {
      DataType2 t = DataType2.fromSqlType(code);
      char c = t == null ? ' ' : t.getTypeChar();
      long precision = c == 'c' || c == 'x' ? MAX_LENGTH : c == 'n' ? 38 : t == null ? 0 : t.getPrecision();
      return new ColumnType(code, precision, c == 'z' ? 6 : 0);
    });
  }

  public static ColumnType forSqlType(int sqlType) {
    return fromSqlType(sqlType);
  }

  /**
   * @return the JDBC type code of the internal code, Types.OTHER for an unknown one
   */
  public static int toJdbcType(int sqlType) {
    DataType2 t = DataType2.fromSqlType(sqlType);
    return t == null ? Types.OTHER : t.getJdbcType();
  }

  /**
   * Builds the type of an internal type code with the given size. The JDBC type code follows from
   * the internal one, and the handler and info are the engine defaults.
   */
  public static ColumnType build(int jdbcType, DataTypeHandler handler, DefaultTypeInfo info, long precision, int scale,
      int typeCode) {
    return new ColumnType(typeCode, precision, scale);
  }

  @Override
  public int getSqlType() {
    return typeCode;
  }

  @Override
  public int getTypeCode() {
    return typeCode;
  }

  @Override
  public int getPrecision() {
    return (int) Math.min(precision, Integer.MAX_VALUE);
  }

  @Override
  public int getScale() {
    return scale;
  }

  private char typeChar() {
    DataType2 t = DataType2.fromSqlType(typeCode);
    return t == null ? ' ' : t.getTypeChar();
  }

  /**
   * @return true for the untyped code 0: values of such a type are taken as they are
   */
  public boolean isRaw() {
    return typeCode == 0;
  }

  public boolean isBinary() {
    return typeChar() == 'x';
  }

  public boolean isCharacter() {
    return typeChar() == 'c';
  }

  public boolean isDateTime() {
    char c = typeChar();
    return c == 'd' || c == 't' || c == 'z';
  }

  /**
   * @return true for the interval types, whose literals are quoted
   */
  public boolean isQuotedLiteral() {
    return typeChar() == 'v';
  }

  /**
   * Orders two values of this type, nulls first; VARCHAR_IGNORECASE (100) ignores case.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public int compare(SqlContext session, Object a, Object b) {
    if (a == null || b == null) {
      return a == b ? 0 : a == null ? -1 : 1;
    }
    if (typeCode == 100) {
      return ((String) a).compareToIgnoreCase((String) b);
    }
    return ((Comparable) a).compareTo(b);
  }

  /**
   * Converts a value of type from to a value of this type. Text is parsed; numbers are narrowed
   * or widened.
   *
   * @throws SqlException -3401 (22001) when text is longer than this type, -3438 (22018) when text
   *           is not a number or boolean, -3407 (22007) when it is not a date or time
   */
  public Object convert(SqlContext session, Object value, ColumnType from) throws SqlException {
    if (value == null) {
      return null;
    }
    String s = value.toString().trim();
    try {
      switch (typeChar()) {
        case 'c':
          if (value.toString().length() > precision) {
            throw new SqlException(null, "string data, right truncation", "22001", -3401);
          }
          return value.toString();
        case 'l':
          return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(s);
        case 'i':
        case 's':
        case 'a':
          return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(s);
        case 'e':
        case 'f':
          return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(s);
        case 'n':
          return value instanceof BigDecimal ? value : new BigDecimal(s);
        case 'b':
          if (value instanceof Boolean) {
            return value;
          }
          if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            return Boolean.valueOf(s);
          }
          throw new NumberFormatException(s);
        case 'd':
        case 'z':
          if (value instanceof String) {
            long[] f = DateTimeParser.parseDateTime(s, typeCode == 91 ? DateTimeParser.DATE : DateTimeParser.DATE_AND_TIME, 0);
            return new TimestampValue(f[0], (int) f[1]);
          }
          return value;
        case 't':
          if (value instanceof String) {
            long[] f = DateTimeParser.parseDateTime(s, DateTimeParser.TIME, 0);
            return new TimeValue((int) f[0], (int) f[1]);
          }
          return value;
        default:
          return value;
      }
    } catch (NumberFormatException e) {
      throw new SqlException(e, "invalid character value for cast: " + s, "22018", -3438);
    } catch (ParseException e) {
      throw new SqlException(e, "invalid datetime format: " + s, "22007", -3407);
    }
  }
}
