/*
 * Acts as the fixed type catalogue, plus three lookup tables built once during class
 * initialization. The ordinal fields are filled first, then sqlTypeToDataType and
 * jdbcToSqlTypeCode, then commonTypeTable. jdbcToSqlTypeCode starts as a copy derived from
 * sqlTypeToDataType and can later be extended or overwritten through registerJdbcSqlType.
 * commonType checks Null and identical types first, then looks up the pair table, and uses VarChar
 * for anything left. Declaration order carries meaning: the composite/simple split and the cached
 * ordinals both come from where a constant sits in the list.
 */
package dratalix.phoenix6_00_1096.api.type;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import dratalix.phoenix6_00_1096.convert.BigIntConverter;
import dratalix.phoenix6_00_1096.convert.BinaryConverter;
import dratalix.phoenix6_00_1096.convert.BooleanConverter;
import dratalix.phoenix6_00_1096.convert.DateConverter;
import dratalix.phoenix6_00_1096.convert.DecimalConverter;
import dratalix.phoenix6_00_1096.convert.DoubleConverter;
import dratalix.phoenix6_00_1096.convert.GenericConverter;
import dratalix.phoenix6_00_1096.convert.GuidConverter;
import dratalix.phoenix6_00_1096.convert.IntegerConverter;
import dratalix.phoenix6_00_1096.convert.TimeConverter;
import dratalix.phoenix6_00_1096.convert.TimestampConverter;
import dratalix.phoenix6_00_1096.convert.ValueConverter;
import dratalix.phoenix6_00_1096.convert.VarCharConverter;

/**
 * The data types known to the API. Each value carries an internal SQL type code, a JDBC type code,
 * a precision, a display size, a type group character and the converter used for its values.
 * <p>
 * Values declared before {@link #Simple} are composite types; all others are simple types.
 * {@link #commonType(DataType2, DataType2)} determines the type two values are combined to.
 */
public enum DataType2 implements TypeInfo2 {
	// Types declared before Simple are composite types
	Row         (0,     Types.NULL,             0,  8, 'R',  GenericConverter.getInstance()),
	/**
	 * UDT, Variant and List have nonzero internal codes (17, -150, 50), but none of them is put
	 * into sqlTypeToDataType. fromSqlType therefore never returns any of the three.
	 */
	UDT         (17,    Types.STRUCT,           0,  8, 'U',  GenericConverter.getInstance()),
	Variant     (-150,  Types.STRUCT,           0,  8, 'V',  GenericConverter.getInstance()),
	/**
	 * Row, Tuple, Set, Map, Simple and Position all use internal code 0. The only entry under key
	 * 0 is Null, so fromSqlType(0) returns Null and never one of these.
	 */
	Tuple       (0,     Types.NULL,             0,  8, 'T',  GenericConverter.getInstance()),
	Set         (0,     Types.NULL,             0,  8, 'S',  GenericConverter.getInstance()),
	List        (50,    Types.ARRAY,            0,  8, 'L',  GenericConverter.getInstance()),
	Map         (0,     Types.NULL,             0,  8, 'M',  GenericConverter.getInstance()),
	/**
	 * Simple has ordinal 7 and is the boundary that isComposite compares against. Inserting or
	 * moving a constant above this line turns it into a composite type and shifts every later
	 * ordinal by one.
	 */
	Simple      (0,     Types.NULL,             0,  8, '*',  GenericConverter.getInstance()),
	/**
	 * Position has ordinal 8, just after the boundary, so isComposite returns false and it counts
	 * as simple.
	 */
	Position    (0,     Types.NULL,             0,  3, 'P',  GenericConverter.getInstance()),
	/**
	 * The constructor columns are ordered (sqlType, jdbcType, precision, displaySize, typeChar,
	 * converter). Precision comes before display size: BigInt has precision 19 and display size 4.
	 */
	BigInt      (25,    Types.BIGINT,           19, 4, 'l',  BigIntConverter.getInstance()),
	/**
	 * typeChar groups types rather than identifying one. Binary, Bit, Blob, LongVarBinary and
	 * VarBinary all use 'x'. The character types and GUID all use 'c', and every interval uses
	 * 'v'.
	 */
	Binary      (60,    Types.BINARY,           0,  5, 'x',  BinaryConverter.getInstance()),
	Bit         (14,    Types.BIT,              0,  5, 'x',  BinaryConverter.getInstance()),
	Blob        (30,    Types.BLOB,             0,  5, 'x',  BinaryConverter.getInstance()),
	Boolean     (16,    Types.BOOLEAN,          1,  1, 'b',  BooleanConverter.getInstance()),
	Char        (1,     Types.CHAR,             0,  8, 'c',  GenericConverter.getInstance()),
	Clob        (40,    Types.CLOB,             0,  8, 'c',  GenericConverter.getInstance()),
	Date        (91,    Types.DATE,             0,  7, 'd',  DateConverter.getInstance()),
	/**
	 * Integer.MIN_VALUE here is a marker and not a real precision. getSearchability tests for it
	 * and returns typePredChar; Decimal and Numeric are the only constants that carry it.
	 */
	Decimal     (3,     Types.DECIMAL,          java.lang.Integer.MIN_VALUE, 0,  'n', DecimalConverter.getInstance()),
	Double      (8,     Types.DOUBLE,           15, 2,  'e', DoubleConverter.getInstance()),
	Float       (6,     Types.FLOAT,            15, 2,  'f', DoubleConverter.getInstance()),
	/**
	 * GUID shares Types.CHAR with Char. Only one of the internal codes -11 and 1 can be stored for
	 * Types.CHAR in jdbcToSqlTypeCode.
	 */
	GUID        (-11,   Types.CHAR,             36, 8,  'c', GuidConverter.getInstance()),
	Integer     (4,     Types.INTEGER,          10, 3,  'i', IntegerConverter.getInstance()),
	/**
	 * The interval types use their own internal code as the JDBC code, not a java.sql.Types
	 * constant. The derived JDBC map therefore sends 103 to 103, 108 to 108, and so on.
	 */
	IntervalDay (103,   103,                    0,   9, 'v', GenericConverter.getInstance()),
	IntervalDayToHour (108, 108,                0,   9, 'v', GenericConverter.getInstance()),
	IntervalDayToMinute (109, 109,              0,   9, 'v', GenericConverter.getInstance()),
	IntervalDayToSecond (110, 110,              0,   9, 'v', GenericConverter.getInstance()),
	IntervalHour (104,  104,                    0,   9, 'v', GenericConverter.getInstance()),
	IntervalHourToMinute (111, 111,             0,   9, 'v', GenericConverter.getInstance()),
	IntervalHourToSecond (112, 112,             0,   9, 'v', GenericConverter.getInstance()),
	IntervalMinute (105, 105,                   0,   9, 'v', GenericConverter.getInstance()),
	IntervalMinuteToSecond (113, 113,           0,   9, 'v', GenericConverter.getInstance()),
	IntervalMonth (102, 102,                    0,   10,'v', GenericConverter.getInstance()),
	IntervalSecond (106, 106,                   0,   9, 'v', GenericConverter.getInstance()),
	IntervalYear (101,  101,                    0,   10,'v', GenericConverter.getInstance()),
	IntervalYearToMonth (107, 107,              0,   10,'v', GenericConverter.getInstance()),
	LongVarBinary (-4,  Types.LONGVARBINARY,    0,  5, 'x',  BinaryConverter.getInstance()),
	LongVarChar (-1,    Types.LONGVARCHAR,      0,  8, 'c', GenericConverter.getInstance()),
	/**
	 * Null is the one constant registered under internal code 0. commonType handles it before any
	 * table lookup, so Null never needs an entry in commonTypeTable.
	 */
	Null        (0,     Types.NULL,             0,  8, ' ', GenericConverter.getInstance()),
	NVarChar    (-9,    Types.NVARCHAR,         0,  8, 'c', GenericConverter.getInstance()),
	/**
	 * Numeric carries the same precision marker and display size as Decimal, but uses
	 * GenericConverter instead of DecimalConverter.
	 */
	Numeric     (2,     Types.NUMERIC,          java.lang.Integer.MIN_VALUE, 0,  'n', GenericConverter.getInstance()),
	Real        (7,     Types.REAL,             15, 2,  'f', GenericConverter.getInstance()),
	SmallInt    (5,     Types.SMALLINT,         5,  3, 's', GenericConverter.getInstance()),
	Time        (92,    Types.TIME,             0,  6, 't',  TimeConverter.getInstance()),
	TimeWithTimeZone (94,    Types.TIME_WITH_TIMEZONE,  0,  6, 't',   TimeConverter.getInstance()),    
	Timestamp   (93,    Types.TIMESTAMP,        0,  7, 'z',  TimestampConverter.getInstance()),
	TimestampWithTimeZone (95,    Types.TIMESTAMP_WITH_TIMEZONE, 0,  7, 'z',    TimestampConverter.getInstance()),
	TinyInt     (-6,    Types.TINYINT,          3,  3, 'a',  GenericConverter.getInstance()),
	VarBinary   (61,    Types.VARBINARY,        0,  5, 'x',  BinaryConverter.getInstance()),
	/**
	 * VarChar and VarCharIgnoreCase both report Types.VARCHAR. Like the CHAR pair, only one of 12
	 * and 100 ends up stored for that JDBC code.
	 */
	VarChar     (12,    Types.VARCHAR,          0,  8, 'c',  VarCharConverter.getInstance()),
	VarCharIgnoreCase (100, Types.VARCHAR,      0,  8, 'c',  GenericConverter.getInstance());

	/**
	 * These cached ordinals are evaluated during class initialization in declaration order, after
	 * all constants exist. Row is 0 and VarCharIgnoreCase is 49. Their values follow the constant
	 * order, so reordering constants changes them.
	 */
	public static final int rowOrdinal = Row.ordinal();
	public static final int udtOrdinal = UDT.ordinal();
	public static final int variantOrdinal = Variant.ordinal();
	public static final int tupleOrdinal = Tuple.ordinal();
	/**
	 * This alias holds the same number as tupleOrdinal. Code testing either name sees the same
	 * value.
	 */
	public static final int tupleAliasOrdinal = tupleOrdinal;
	public static final int setOrdinal = Set.ordinal();
	public static final int listOrdinal = List.ordinal();
	public static final int mapOrdinal = Map.ordinal();
	/**
	 * This alias equals mapOrdinal, which is 6.
	 */
	public static final int mapAliasOrdinal = mapOrdinal;
	/**
	 * isComposite and isContainer read this value at call time. It is 7 as long as seven constants
	 * precede Simple.
	 */
	public static final int simpleOrdinal = Simple.ordinal();
	public static final int positionOrdinal = Position.ordinal();
	public static final int bigIntOrdinal = BigInt.ordinal();
	public static final int binaryOrdinal = Binary.ordinal();
	public static final int bitOrdinal = Bit.ordinal();
	public static final int blobOrdinal = Blob.ordinal();
	public static final int booleanOrdinal = Boolean.ordinal();
	public static final int charOrdinal = Char.ordinal();
	public static final int clobOrdinal = Clob.ordinal();
	public static final int dateOrdinal = Date.ordinal();
	public static final int decimalOrdinal = Decimal.ordinal();
	public static final int doubleOrdinal = Double.ordinal();
	public static final int floatOrdinal = Float.ordinal();
	public static final int guidOrdinal = GUID.ordinal();
	public static final int integerOrdinal = Integer.ordinal();
	public static final int intervalDayOrdinal = IntervalDay.ordinal();
	public static final int intervalDayToHourOrdinal = IntervalDayToHour.ordinal();
	public static final int intervalDayToMinuteOrdinal = IntervalDayToMinute.ordinal();
	public static final int intervalDayToSecondOrdinal = IntervalDayToSecond.ordinal();
	public static final int intervalHourOrdinal = IntervalHour.ordinal();
	public static final int intervalHourToMinuteOrdinal = IntervalHourToMinute.ordinal();
	public static final int intervalHourToSecondOrdinal = IntervalHourToSecond.ordinal();
	public static final int intervalMinuteOrdinal = IntervalMinute.ordinal();
	public static final int intervalMinuteToSecondOrdinal = IntervalMinuteToSecond.ordinal();
	public static final int intervalMonthOrdinal = IntervalMonth.ordinal();
	public static final int intervalSecondOrdinal = IntervalSecond.ordinal();
	public static final int intervalYearOrdinal = IntervalYear.ordinal();
	public static final int intervalYearToMonthOrdinal = IntervalYearToMonth.ordinal();
	public static final int longVarBinaryOrdinal = LongVarBinary.ordinal();
	public static final int longVarCharOrdinal = LongVarChar.ordinal();
	public static final int nullOrdinal = Null.ordinal();
	public static final int nVarCharOrdinal = NVarChar.ordinal();
	public static final int numericOrdinal = Numeric.ordinal();
	public static final int realOrdinal = Real.ordinal();
	public static final int smallIntOrdinal = SmallInt.ordinal();
	public static final int timeOrdinal = Time.ordinal();
	public static final int timeWithTimeZoneOrdinal = TimeWithTimeZone.ordinal();
	public static final int timestampOrdinal = Timestamp.ordinal();
	public static final int timestampWithTimeZoneOrdinal = TimestampWithTimeZone.ordinal();
	public static final int tinyIntOrdinal = TinyInt.ordinal();
	public static final int varBinaryOrdinal = VarBinary.ordinal();
	public static final int varCharOrdinal = VarChar.ordinal();
	public static final int varCharIgnoreCaseOrdinal = VarCharIgnoreCase.ordinal();
	/**
	 * These two aliases likewise equal bigIntOrdinal (9) and varCharIgnoreCaseOrdinal (49).
	 */
	public static final int bigIntAliasOrdinal = bigIntOrdinal;
	public static final int varCharIgnoreCaseAliasOrdinal = varCharIgnoreCaseOrdinal;
	/**
	 * Keys are the internal codes written in the static block below, and they must match each
	 * constant's sqlType column. It is filled once and read by fromSqlType.
	 */
	static final HashMap<Integer, DataType2> sqlTypeToDataType;
	/**
	 * Maps JDBC codes to internal codes. It is seeded from sqlTypeToDataType during class
	 * initialization, and registerJdbcSqlType can add or replace entries afterwards.
	 */
	static final HashMap<Integer, Integer> jdbcToSqlTypeCode;

	static {
		// This block runs after the constants and the ordinal fields above have been initialized,
		// because static initializers execute in textual order. That ordering is what lets the
		// loop call getJdbcType on each constant.
		sqlTypeToDataType = new HashMap<Integer, DataType2>();
		jdbcToSqlTypeCode = new HashMap<Integer, Integer>();
		final HashMap<Integer, DataType2> dataTypeMap = sqlTypeToDataType;
		// Each key repeats the first constructor argument of its constant, so changing a code in
		// the constant list also means changing it here. For example, fromSqlType(25) yields
		// BigInt and fromSqlType(-11) yields GUID.
		dataTypeMap.put(25, BigInt);
		dataTypeMap.put(60, Binary);
		dataTypeMap.put(14, Bit);
		dataTypeMap.put(30, Blob);
		dataTypeMap.put(16, Boolean);
		dataTypeMap.put(1, Char);
		dataTypeMap.put(40, Clob);
		dataTypeMap.put(91, Date);
		dataTypeMap.put(3, Decimal);
		dataTypeMap.put(8, Double);
		dataTypeMap.put(6, Float);
		dataTypeMap.put(-11, GUID);
		dataTypeMap.put(4, Integer);
		dataTypeMap.put(103, IntervalDay);
		dataTypeMap.put(108, IntervalDayToHour);
		dataTypeMap.put(109, IntervalDayToMinute);
		dataTypeMap.put(110, IntervalDayToSecond);
		dataTypeMap.put(104, IntervalHour);
		dataTypeMap.put(111, IntervalHourToMinute);
		dataTypeMap.put(112, IntervalHourToSecond);
		dataTypeMap.put(105, IntervalMinute);
		dataTypeMap.put(113, IntervalMinuteToSecond);
		dataTypeMap.put(102, IntervalMonth);
		dataTypeMap.put(106, IntervalSecond);
		dataTypeMap.put(101, IntervalYear);
		dataTypeMap.put(107, IntervalYearToMonth);
		dataTypeMap.put(-4, LongVarBinary);
		dataTypeMap.put(-1, LongVarChar);
		// Key 0 goes to Null alone. The composite types, Simple and Position never enter this map.
		dataTypeMap.put(0, Null);
		dataTypeMap.put(-9, NVarChar);
		dataTypeMap.put(2, Numeric);
		dataTypeMap.put(7, Real);
		dataTypeMap.put(5, SmallInt);
		dataTypeMap.put(92, Time);
		dataTypeMap.put(94, TimeWithTimeZone);
		dataTypeMap.put(93, Timestamp);
		dataTypeMap.put(95, TimestampWithTimeZone);
		dataTypeMap.put(-6, TinyInt);
		dataTypeMap.put(61, VarBinary);
		dataTypeMap.put(12, VarChar);
		dataTypeMap.put(100, VarCharIgnoreCase);
		// The first SQL type found for a JDBC type wins
		for (Map.Entry<Integer, DataType2> entry :  dataTypeMap.entrySet()) {
			// Checking containsKey before put keeps the first code seen for a JDBC type. A later
			// entry with the same JDBC code is therefore skipped rather than overwriting it.
			if (!jdbcToSqlTypeCode.containsKey(entry.getValue().getJdbcType()))
				jdbcToSqlTypeCode.put(entry.getValue().getJdbcType(), entry.getKey());
		}
	}

	/**
	 * These fields are final and set once per constant by the constructor. Every accessor below
	 * returns them unchanged.
	 */
	private final int sqlType;
	private final int jdbcType;
	private final int displaySize;
	/**
	 * Holds one of three kinds of value: a positive digit count, 0 for types without one, or
	 * Integer.MIN_VALUE for Decimal and Numeric. getSearchability branches on exactly these three
	 * cases.
	 */
	private final int precision;
	private final char typeChar;
	/**
	 * This is the converter instance passed in the constant's row. Several constants receive their
	 * converter from the same getInstance call, such as BinaryConverter for all five 'x' types.
	 */
	private final ValueConverter<?> converter;

	/**
	 * The parameters list precision before displaySize, while the field assignments below list
	 * displaySize first. Both values still land in the field of the same name.
	 */
	DataType2(int sqlType, int jdbcType, int precision, int displaySize,
			char typeChar, ValueConverter<?> converter) {
		this.sqlType = sqlType;
		this.jdbcType = jdbcType;
		this.displaySize = displaySize;
		this.precision = precision;
		this.typeChar = typeChar;
		this.converter = converter;
	}

	/**
	 * @return the sqlType
	 */

	public int getSqlType() {
		return sqlType;
	}

	/**
	 * @return the jdbcType
	 */
	@Override
	public int getJdbcType() {
		return jdbcType;
	}
	/**
	 * @return the displaySize
	 */
	@Override
	public int getDisplaySize() {
		return displaySize;
	}

	@Override
	public ValueConverter<?> getConverter() {
		return converter;
	}

	/**
	 * @return the searchability derived from the precision
	 */
	@Override
	public int getSearchability() {
		// Branches on the stored precision. The marker value gives typePredChar, a positive
		// precision gives typeSearchable, and zero gives typePredBasic.
		if (precision == java.lang.Integer.MIN_VALUE) {
			// Only Decimal and Numeric reach this branch, since they alone carry
			// Integer.MIN_VALUE.
			return java.sql.DatabaseMetaData.typePredChar;
		} else if (precision > 0) {
			// This covers BigInt (19), Boolean (1), Double, Float and Real (15), GUID (36),
			// Integer (10), SmallInt (5) and TinyInt (3).
			return java.sql.DatabaseMetaData.typeSearchable;
		} else {
			// Precision 0 lands here, which covers VarChar, Date, the intervals and every
			// composite type.
			return java.sql.DatabaseMetaData.typePredBasic;
		}
	}

	/**
	 * @return the precision
	 */
	@Override
	public int getPrecision() {
		// The raw field is returned, including Integer.MIN_VALUE for Decimal and Numeric. Callers
		// doing arithmetic on it must screen out that negative marker first.
		return precision;
	}

	/**
	 * @return the typeChar
	 */
	public char getTypeChar() {
		// This character is shared across a group of types. Comparing typeChar tests group
		// membership, not type identity.
		return typeChar;
	}

	public boolean isComposite() {
		// Compares ordinals against the Simple boundary. For example, List has ordinal 5, which is
		// less than 7, so it is composite; Simple itself (7) and Position (8) are not.
		return (this.ordinal() < simpleOrdinal);
	}

	public boolean isSimple() {
		return !isComposite();
	}

	/**
	 * The container types are Set, List and Map, the composite types declared after Tuple.
	 */
	public boolean isContainer() {
		// Both conditions are needed: the ordinal must be above 3 and below 7. Tuple (3) fails the
		// first test and Position (8) fails the second, leaving Set (4), List (5) and Map (6).
		return this.ordinal() > tupleOrdinal && isComposite();
	}


	/**
	 * @return the data type registered for the SQL type code, or null
	 */
	public static DataType2 fromSqlType(int sqlType) {
		// The key is the internal code, not a JDBC code. Any code absent from the static block,
		// such as 17 for UDT or 50 for List, makes HashMap.get return null.
		return sqlTypeToDataType.get(sqlType);
	}

	/**
	 * @return the SQL type code registered for the JDBC type code
	 */
	public static int jdbcToSqlType(int jdbcType) {
		// The map returns an Integer that is unboxed into the int result. For a JDBC code with no
		// entry, get returns null and the unboxing throws NullPointerException. For example,
		// Types.INTEGER returns 4.
		return jdbcToSqlTypeCode.get(jdbcType);
	}

	/**
	 * Registers the SQL type code for a JDBC type code.
	 */
	public static void registerJdbcSqlType(int jdbcType, int sqlType) {
		// A put here replaces any existing entry, including ones seeded during class
		// initialization. It only affects later calls to jdbcToSqlType; sqlTypeToDataType and
		// fromSqlType are not touched.
		jdbcToSqlTypeCode.put(jdbcType, sqlType);
	}

	/**
	 * Resolves the combined type in three stages: Null shortcuts, then identity, then the pair
	 * table with a VarChar default. The order matters, because Null and same-type pairs have no
	 * table entries and would otherwise fall through to VarChar.
	 */
	public static DataType2 commonType(DataType2 t1, DataType2 t2)
	{
		// Null combined with any type gives the other type
		if (t2 == Null)
			return t1;
		// When both arguments are Null, the previous check already returned t1, so the result is
		// Null.
		if (t1 == Null)
			return t2;

		// Same exact type is always the same type
		if (t1.ordinal() == t2.ordinal())
			return t1;

		// Pairs missing from the table fall back to VarChar
		DataType2 result = commonTypeTable.get(new TypePair(t1.ordinal(), t2.ordinal()));
		// Any pair without an entry lands here. For example, commonType(Date, Time) builds (16,
		// 42), which has no entry, so the result is VarChar. The same happens for VarChar paired
		// with VarCharIgnoreCase (48, 49) and for any composite type paired with a simple one.
		if (result == null)
			result = VarChar;
		return result;
	}

	/**
	 * Declared after the methods, but filled during class initialization, before any call from
	 * outside the class can reach commonType.
	 */
	static final HashMap<TypePair, DataType2> commonTypeTable;
	static {
		commonTypeTable = new HashMap<TypePair, DataType2>();
		// Integer-family types paired with BigInt widen to BigInt, and Bit or Boolean count as
		// integer-like here.
		commonTypeTable.put(new TypePair(BigInt.ordinal(), Bit.ordinal()), BigInt);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), Boolean.ordinal()), BigInt);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), Integer.ordinal()), BigInt);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), SmallInt.ordinal()), BigInt);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), TinyInt.ordinal()), BigInt);
		// Bit with Boolean gives Boolean, and Boolean with Char gives Char. These are the only
		// entries where Boolean or Char is the result.
		commonTypeTable.put(new TypePair(Bit.ordinal(), Boolean.ordinal()), Boolean);		
		commonTypeTable.put(new TypePair(Boolean.ordinal(), Char.ordinal()), Char);
		// BigInt paired with any fractional or exact-decimal type gives Decimal rather than a
		// floating type. So does Decimal or Numeric paired with most numeric types.
		commonTypeTable.put(new TypePair(BigInt.ordinal(), Decimal.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), Double.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), Float.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), Numeric.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), Real.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Bit.ordinal(), Decimal.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), Decimal.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), Double.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), Float.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), Integer.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), Numeric.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), Real.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), SmallInt.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), TinyInt.ordinal()), Decimal);
		// Numeric with Double, Float, Integer, Real, SmallInt or TinyInt also yields Decimal, not
		// Numeric. Numeric is the result only for the Bit and Boolean pairs further down.
		commonTypeTable.put(new TypePair(Double.ordinal(), Numeric.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Float.ordinal(), Numeric.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Integer.ordinal(), Numeric.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Numeric.ordinal(), Real.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Numeric.ordinal(), SmallInt.ordinal()), Decimal);
		commonTypeTable.put(new TypePair(Numeric.ordinal(), TinyInt.ordinal()), Decimal);
		// Double absorbs Bit, Boolean, Float, Real and the smaller integers. Float with Integer
		// and Integer with Real also widen to Double rather than staying single precision.
		commonTypeTable.put(new TypePair(Bit.ordinal(), Double.ordinal()), Double);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), Double.ordinal()), Double);
		commonTypeTable.put(new TypePair(Double.ordinal(), Float.ordinal()), Double);
		commonTypeTable.put(new TypePair(Double.ordinal(), Integer.ordinal()), Double);
		commonTypeTable.put(new TypePair(Double.ordinal(), Real.ordinal()), Double);
		commonTypeTable.put(new TypePair(Double.ordinal(), SmallInt.ordinal()), Double);
		commonTypeTable.put(new TypePair(Double.ordinal(), TinyInt.ordinal()), Double);
		commonTypeTable.put(new TypePair(Float.ordinal(), Integer.ordinal()), Double);
		commonTypeTable.put(new TypePair(Integer.ordinal(), Real.ordinal()), Double);
		// Float stays Float when paired with Bit, Boolean, Real, SmallInt or TinyInt. With Integer
		// it becomes Double, as set above.
		commonTypeTable.put(new TypePair(Bit.ordinal(), Float.ordinal()), Float);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), Float.ordinal()), Float);
		commonTypeTable.put(new TypePair(Float.ordinal(), Real.ordinal()), Float);
		commonTypeTable.put(new TypePair(Float.ordinal(), SmallInt.ordinal()), Float);
		commonTypeTable.put(new TypePair(Float.ordinal(), TinyInt.ordinal()), Float);
		// Integer absorbs Bit, Boolean, SmallInt and TinyInt.
		commonTypeTable.put(new TypePair(Bit.ordinal(), Integer.ordinal()), Integer);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), Integer.ordinal()), Integer);
		commonTypeTable.put(new TypePair(Integer.ordinal(), SmallInt.ordinal()), Integer);
		commonTypeTable.put(new TypePair(Integer.ordinal(), TinyInt.ordinal()), Integer);
		// Only the binary types paired with LongVarBinary stay binary; those are Bit, Binary and
		// VarBinary.
		commonTypeTable.put(new TypePair(Bit.ordinal(), LongVarBinary.ordinal()), LongVarBinary);
		commonTypeTable.put(new TypePair(Binary.ordinal(), LongVarBinary.ordinal()), LongVarBinary);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), VarBinary.ordinal()), LongVarBinary);
		// Every other type paired with LongVarBinary or LongVarChar gives LongVarChar. For
		// example, (BigInt, LongVarBinary) is the pair (9, 35) and resolves to LongVarChar.
		commonTypeTable.put(new TypePair(BigInt.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(BigInt.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Binary.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Bit.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Char.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Char.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Date.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Date.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Double.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Double.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Float.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Float.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(GUID.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(GUID.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Integer.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(Integer.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalDay.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalDay.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToHour.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToHour.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToMinute.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToMinute.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToSecond.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToSecond.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalHour.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalHour.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalHourToMinute.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalHourToMinute.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalHourToSecond.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalHourToSecond.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalMinute.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalMinute.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalMinuteToSecond.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalMinuteToSecond.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalMonth.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalMonth.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalYear.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalYear.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalYearToMonth.ordinal(), LongVarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(IntervalYearToMonth.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), LongVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), NVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), Numeric.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), Real.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), SmallInt.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), Time.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), TimeWithTimeZone.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), Timestamp.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), TimestampWithTimeZone.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), TinyInt.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), VarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarBinary.ordinal(), VarCharIgnoreCase.ordinal()), LongVarChar);
		// LongVarChar outranks NVarChar and the plain character types. NVarChar with LongVarChar
		// is (36, 38), which gives LongVarChar.
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), NVarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), Numeric.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), Real.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), SmallInt.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), Time.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), TimeWithTimeZone.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), Timestamp.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), TimestampWithTimeZone.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), TinyInt.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), VarBinary.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), VarChar.ordinal()), LongVarChar);
		commonTypeTable.put(new TypePair(LongVarChar.ordinal(), VarCharIgnoreCase.ordinal()), LongVarChar);
		// Non-binary scalars, intervals and time types paired with NVarChar give NVarChar, and so
		// does VarBinary.
		commonTypeTable.put(new TypePair(BigInt.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(Bit.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(Date.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(Double.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(Float.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(GUID.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(Integer.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalDay.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToHour.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToMinute.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalDayToSecond.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalHour.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalHourToMinute.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalHourToSecond.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalMinute.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalMinuteToSecond.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalMonth.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalYear.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(IntervalYearToMonth.ordinal(), NVarChar.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), Numeric.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), Real.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), SmallInt.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), Time.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), TimeWithTimeZone.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), Timestamp.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), TimestampWithTimeZone.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), TinyInt.ordinal()), NVarChar);
		commonTypeTable.put(new TypePair(NVarChar.ordinal(), VarBinary.ordinal()), NVarChar);
		// Numeric is the result only when paired with Bit or Boolean.
		commonTypeTable.put(new TypePair(Bit.ordinal(), Numeric.ordinal()), Numeric);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), Numeric.ordinal()), Numeric);
		// Real absorbs Bit, Boolean, SmallInt and TinyInt. With Integer it becomes Double, as set
		// above.
		commonTypeTable.put(new TypePair(Bit.ordinal(), Real.ordinal()), Real);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), Real.ordinal()), Real);
		commonTypeTable.put(new TypePair(Real.ordinal(), SmallInt.ordinal()), Real);
		commonTypeTable.put(new TypePair(Real.ordinal(), TinyInt.ordinal()), Real);
		// SmallInt absorbs Bit, Boolean and TinyInt.
		commonTypeTable.put(new TypePair(Bit.ordinal(), SmallInt.ordinal()), SmallInt);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), SmallInt.ordinal()), SmallInt);
		commonTypeTable.put(new TypePair(SmallInt.ordinal(), TinyInt.ordinal()), SmallInt);
		// Date widens to whichever timestamp type it meets. Date with TimestampWithTimeZone gives
		// TimestampWithTimeZone.
		commonTypeTable.put(new TypePair(Date.ordinal(), Timestamp.ordinal()), Timestamp);
		commonTypeTable.put(new TypePair(Date.ordinal(), TimestampWithTimeZone.ordinal()), TimestampWithTimeZone);
		// TinyInt is the narrowest integer result, reached only from Bit or Boolean.
		commonTypeTable.put(new TypePair(Bit.ordinal(), TinyInt.ordinal()), TinyInt);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), TinyInt.ordinal()), TinyInt);
		// Most scalar types paired with VarCharIgnoreCase keep the case-insensitive type. For
		// example, (Integer, VarCharIgnoreCase) is the pair (21, 49) and gives VarCharIgnoreCase.
		commonTypeTable.put(new TypePair(BigInt.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Binary.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Bit.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Boolean.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Date.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Decimal.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Double.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Float.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(GUID.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Integer.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalDay.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalDayToHour.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalDayToMinute.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalDayToSecond.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalHour.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalHourToMinute.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalHourToSecond.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalMinute.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalMinuteToSecond.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalMonth.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalYear.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(IntervalYearToMonth.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Numeric.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Real.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(SmallInt.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Time.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(TimeWithTimeZone.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(Timestamp.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(TimestampWithTimeZone.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		commonTypeTable.put(new TypePair(TinyInt.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
		// This is the last entry. Any pair added later must use the same lower-ordinal-first key
		// order to be found by commonType.
		commonTypeTable.put(new TypePair(VarBinary.ordinal(), VarCharIgnoreCase.ordinal()), VarCharIgnoreCase);
	}

}
