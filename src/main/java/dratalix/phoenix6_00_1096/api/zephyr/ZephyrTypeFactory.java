/*
 * Builds a list of column types from connection settings. The constructor reads the
 * "*casesensitive" flag, then passes each setting whose key starts with "*type." to
 * addTypeDefinition. That method parses the comma-separated definition, derives size and scale,
 * calls the add method for the named ColumnType and records the first types carrying the z, y and
 * j options. Definitions are handled in the order the context yields its entries, and that order
 * also decides which definition claims each flagged slot.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.Map;

import dratalix.phoenix6_00_1096.api.core.ConnectionContext;
import dratalix.phoenix6_00_1096.api.type.ColumnFactory;
import dratalix.phoenix6_00_1096.api.type.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.ColumnTypeSet;
import dratalix.phoenix6_00_1096.api.type.ColumnTypes;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.api.zephyr.type.BinaryType;
import dratalix.phoenix6_00_1096.api.zephyr.type.BlobType;
import dratalix.phoenix6_00_1096.api.zephyr.type.BooleanBitType;
import dratalix.phoenix6_00_1096.api.zephyr.type.BooleanType;
import dratalix.phoenix6_00_1096.api.zephyr.type.ByteType;
import dratalix.phoenix6_00_1096.api.zephyr.type.DateTimeType;
import dratalix.phoenix6_00_1096.api.zephyr.type.DateType;
import dratalix.phoenix6_00_1096.api.zephyr.type.DecimalType2;
import dratalix.phoenix6_00_1096.api.zephyr.type.DecimalType;
import dratalix.phoenix6_00_1096.api.zephyr.type.DoubleType;
import dratalix.phoenix6_00_1096.api.zephyr.type.EnumType;
import dratalix.phoenix6_00_1096.api.zephyr.type.EstTimestampType;
import dratalix.phoenix6_00_1096.api.zephyr.type.FloatType;
import dratalix.phoenix6_00_1096.api.zephyr.type.FungibleDateType;
import dratalix.phoenix6_00_1096.api.zephyr.type.GuidType;
import dratalix.phoenix6_00_1096.api.zephyr.type.IntType;
import dratalix.phoenix6_00_1096.api.zephyr.type.JsonType;
import dratalix.phoenix6_00_1096.api.zephyr.type.LongStringType;
import dratalix.phoenix6_00_1096.api.zephyr.type.LongType;
import dratalix.phoenix6_00_1096.api.zephyr.type.LongVarcharType;
import dratalix.phoenix6_00_1096.api.zephyr.type.PhpDateTimeType;
import dratalix.phoenix6_00_1096.api.zephyr.type.PhpDateType;
import dratalix.phoenix6_00_1096.api.zephyr.type.PhpTimeType;
import dratalix.phoenix6_00_1096.api.zephyr.type.ShortType;
import dratalix.phoenix6_00_1096.api.zephyr.type.StringConverter;
import dratalix.phoenix6_00_1096.api.zephyr.type.StringType;
import dratalix.phoenix6_00_1096.api.zephyr.type.TimeConverter;
import dratalix.phoenix6_00_1096.api.zephyr.type.TypeConverter;
import dratalix.phoenix6_00_1096.api.zephyr.type.UnsignedByteType;
import dratalix.phoenix6_00_1096.api.zephyr.type.UnsignedIntType;
import dratalix.phoenix6_00_1096.api.zephyr.type.UnsignedShortConverter;
import dratalix.phoenix6_00_1096.api.zephyr.type.VarBinaryType;
import dratalix.phoenix6_00_1096.api.zephyr.type.VarcharIgnoreCaseType;
import dratalix.phoenix6_00_1096.api.zephyr.type.VarcharType;
import dratalix.phoenix6_00_1096.sql.types.SqlType;
import dratalix.phoenix6_00_1096.sql.types.SqlTypeRegistry;
import dratalix.util6_00_000303.BoolUtil;

/**
 * This class provides a factory for various Zephyr types.
 */
public class ZephyrTypeFactory extends TypeInfoList
{
	/**
	 * Runs once, when the class is initialized, before any instance is built.
	 */
	static
	{	// Reads a registry field so that the SQL type registry is initialized.
		SqlType registered = SqlTypeRegistry.DEFAULT_TYPE;
	}

	/**
	 * Creates a new type factory using the settings from the given source.
	 * 
	 * @param context the connection context from which to read type settings.
	 */
	public ZephyrTypeFactory(ConnectionContext context)
	{	boolean flag = BoolUtil.toBoolean((CharSequence)context.get("*casesensitive"));
		// Keys and values must be strings or the casts throw ClassCastException; for a key like
		// "*type.money" the six-character prefix is stripped and "money" is passed on with the
		// value as the definition.
		for (Map.Entry<?,?> entry : context.entrySet())
		{	if (((String)entry.getKey()).startsWith("*type."))
			{	addTypeDefinition(flag,((String)entry.getKey()).substring(6),(String)entry.getValue());
			}
		}
	}

	public ZephyrColumnType createColumnType(ColumnMetadata metadata)
	{	return new ZephyrColumnType(this,metadata);
	}
	
	/*
	 * The definition has the form "name,TYPE[,size[.scale][,options]]". The options
	 * "i" and "I" override case sensitivity, "l" selects the large default size and
	 * "z", "y" and "j" mark the first type registered for the respective slot.
	 */
	private ZephyrColumnType addTypeDefinition(boolean flag, String s1, String s2)
	{	String[] s = s2.trim().replace("\t","").split(",",8);
		// Tabs are removed and outer spaces trimmed before splitting, and the limit of 8 keeps
		// later commas inside the last field; "money, DECIMAL, 12.2, z" gives s3 "money", type
		// DECIMAL, size field " 12.2" and options " z".
		String s3 = s[0].trim();
		// An unknown type name throws IllegalArgumentException, and a definition with no comma
		// throws ArrayIndexOutOfBoundsException.
		final ColumnType type = ColumnType.valueOf(s[1].trim());
		// Options are matched with contains, so their order does not matter; "i" is tested first
		// and wins if both letters appear, and without an options field the connection-wide flag
		// stays.
		String s4 = s.length > 3? s[3] : "";
		if (s4.contains("i"))
		{	flag = false;
		}
		else if (s4.contains("I"))
		{	flag = true;
		}
		// The "l" option only matters when the size field is missing or blank; an explicit size
		// always wins.
		final boolean lob = s.length > 3 && s[3].contains("l");
		final Integer scale;
		int size;
		// p is -2 when there is no size field, -1 when the size has no dot, otherwise the dot's
		// position.
		int p = s.length > 2?  s[2].indexOf('.') :  -2;
		if (p == -2 || s[2].trim().length() == 0)
		{	scale = null;
			// "x,VARCHAR" gets size 255, while "x,VARCHAR,,l" gets 16777215.
			size = lob? 16777215 : 255;
		}
		else if (p == -1)
		{	size = s[2].trim().equalsIgnoreCase("MAX")? 16777215 : Integer.parseInt(s[2].trim());
			// For time-like types a single number is the count of fractional-second digits, so it
			// becomes the scale and the size is derived from it.
			switch (type)
			{	case TIME:
				case PHPTIME:
				{	scale = size;
					// Eight characters for hh:mm:ss, plus the dot and digits: "3" gives scale 3
					// and size 12, "0" gives size 8.
					size = size == 0? 8 : size + 9; 
					break;
				}
				case DATETIME:
				case ELOQUADATETIME:
				case PHPDATETIME:
				case TIMESTAMP:
				{	scale = size;
					// Nineteen characters for the date and time, plus the dot and digits: "6"
					// gives scale 6 and size 26, "0" gives size 19.
					size = size == 0? 19 : size + 20; 
					break;
				}
				// Other types keep the number, or 16777215 for "MAX", as their size; non-numeric
				// text throws NumberFormatException.
				default:
				{	scale = null;
				}
			}
		}
		else
		{	size = Integer.parseInt(s[2].substring(0,p).trim());
			// Only BCD and DECIMAL read the part after the dot, so "12.2" gives size 12 and scale
			// 2; for other types the fraction is dropped, so "TIME,3.0" ends up with the later
			// default scale of 3.
			scale = type == ColumnType.BCD || type == ColumnType.DECIMAL? Integer.parseInt(s[2].substring(p + 1).trim()) : null;
		}
		// Only CHAR, ENUM, LONGSTRING, LONGVARCHAR, STRING and VARCHAR use this set; JSON is
		// always case-sensitive and VARCHAR_IGNORECASE takes none.
		final ColumnTypeSet ct = flag? ColumnTypes.caseSensitive() : ColumnTypes.caseInsensitive();
		ZephyrColumnType r = null;
		// The count at the time of the call is passed as the new type's index i.
		int i = getCount();
		switch (type)
		{	case BCD: r = (ZephyrColumnType)addDecimalColumn(i,s1,s3,type.getTypeDef(),size,scale == null? 0 : scale.intValue(),s2);
			// BINARY and LONGVARBINARY cast their converter to ColumnFactory, so those converters
			// must implement it or the cast throws ClassCastException.
			break; case BINARY: r = (ZephyrColumnType)addBinaryColumn(i,s1,s3,(ColumnFactory)type.getTypeDef(),size,s2);
			break; case BIT: r = (ZephyrColumnType)addBitColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case BOOLEAN: r = (ZephyrColumnType)addBooleanColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case CHAR: r = (ZephyrColumnType)addCharColumn(i,s1,s3,type.getTypeDef(),ct,size,s2);
			break; case DATE: r = (ZephyrColumnType)addDateColumn(i,s1,s3,type.getTypeDef(),s2);
			// Time-like types get no size and default to 3 fractional digits when the definition
			// gave no scale.
			break; case DATETIME: r = (ZephyrColumnType)addDateTimeColumn(i,s1,s3,type.getTypeDef(),scale == null? 3 : scale.intValue(),s2);
			// BCD and DECIMAL share addDecimalColumn and default the scale to 0, so "12" gives
			// size 12 and scale 0.
			break; case DECIMAL: r = (ZephyrColumnType)addDecimalColumn(i,s1,s3,type.getTypeDef(),size,scale == null? 0 : scale.intValue(),s2);
			break; case ELOQUADATETIME: r = (ZephyrColumnType)addTimestampColumn(i,s1,s3,type.getTypeDef(),scale == null? 3 : scale.intValue(),s2);
			break; case ENUM: r = (ZephyrColumnType)addVarCharColumn(i,s1,s3,type.getTypeDef(),ct,size,s2);
			break; case FLOAT32: r = (ZephyrColumnType)addFloatColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case FLOAT64: r = (ZephyrColumnType)addFloatColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case FUNGIBLEDATE: r = (ZephyrColumnType)addDateColumn(i,s1,s3,type.getTypeDef(),s2);
			// GUID ignores the parsed size and always uses a fixed length of 16.
			break; case GUID: r = (ZephyrColumnType)addFixedBinaryColumn(i,s1,s3,type.getTypeDef(),16L,s2);
			break; case JSON: r = (ZephyrColumnType)addVarCharColumn(i,s1,s3,type.getTypeDef(),ColumnTypes.caseSensitive(),size,s2);
			break; case LONGSTRING: r = (ZephyrColumnType)addVarCharColumn(i,s1,s3,type.getTypeDef(),ct,size,s2);
			break; case LONGVARBINARY: r = (ZephyrColumnType)addBinaryColumn(i,s1,s3,(ColumnFactory)type.getTypeDef(),size,s2);
			break; case LONGVARCHAR: r = (ZephyrColumnType)addLongVarCharColumn(i,s1,s3,type.getTypeDef(),ct,size,s2);
			break; case PHPDATE: r = (ZephyrColumnType)addDateColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case PHPDATETIME: r = (ZephyrColumnType)addTimestampColumn(i,s1,s3,type.getTypeDef(),scale == null? 3 : scale.intValue(),s2);
			break; case PHPTIME: r = (ZephyrColumnType)addTimeColumn(i,s1,s3,type.getTypeDef(),scale == null? 3 : scale.intValue(),s2);
			break; case SIGNED8: r = (ZephyrColumnType)addTinyIntColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case SIGNED16: r = (ZephyrColumnType)addSmallIntColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case SIGNED32: r = (ZephyrColumnType)addIntegerColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case SIGNED64: r = (ZephyrColumnType)addBigIntColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case STRING: r = (ZephyrColumnType)addVarCharColumn(i,s1,s3,type.getTypeDef(),ct,size,s2);
			break; case TIME: r = (ZephyrColumnType)addTimeColumn(i,s1,s3,type.getTypeDef(),scale == null? 3 : scale.intValue(),s2);
			break; case TIMESTAMP: r = (ZephyrColumnType)addTimestampColumn(i,s1,s3,type.getTypeDef(),scale == null? 3 : scale.intValue(),s2);
			// Each unsigned type uses the next wider signed add method so that its full range
			// fits; UNSIGNED8 values up to 255 need the SMALLINT range.
			break; case UNSIGNED8: r = (ZephyrColumnType)addSmallIntColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case UNSIGNED16: r = (ZephyrColumnType)addIntegerColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case UNSIGNED32: r = (ZephyrColumnType)addBigIntColumn(i,s1,s3,type.getTypeDef(),s2);
			break; case VARBINARY: r = (ZephyrColumnType)addVarBinaryColumn(i,s1,s3,type.getTypeDef(),size,s2);
			break; case VARCHAR: r = (ZephyrColumnType)addVarCharColumn(i,s1,s3,type.getTypeDef(),ct,size,s2);
			break; case VARCHAR_IGNORECASE: r = (ZephyrColumnType)addVarCharIgnoreCaseColumn(i,s1,s3,type.getTypeDef(),size,s2);
		}
		// Each slot keeps the first definition processed with that option, because later ones find
		// it no longer null; options "zy" fill two slots at once.
		if (zFlaggedType == null && s4.contains("z"))
		{	zFlaggedType = r;
		}
		if (yFlaggedType == null && s4.contains("y"))
		{	yFlaggedType = r;
		}
		if (jFlaggedType == null && s4.contains("j"))
		{	jFlaggedType = r;
		}
		return r;
	}

	/**
	 * Routes generic TypeInfo requests to createColumnType, which wraps the metadata in a new
	 * ZephyrColumnType bound to this factory.
	 */
	@Override public TypeInfo createTypeInfo(ColumnMetadata metadata)
	{	return createColumnType(metadata);
	}

	/**
	 * This enumeration contains all standard column types supported by the 
	 * driver.
	 * 
	 */
	private enum ColumnType
	{	/** BCD type. */
		/**
		 * Constant names are the type names written in definitions and are matched exactly by
		 * valueOf; DATETIME and TIMESTAMP share one converter but are registered through different
		 * add methods.
		 */
		BCD(DecimalType.INSTANCE)
		
		/** BINARY type. */
		,BINARY(BinaryType.INSTANCE)
		
		/** BIT type. */
		,BIT(BooleanBitType.INSTANCE)
		
		/** BOOLEAN type. */
		,BOOLEAN(BooleanType.INSTANCE)
		
		/** CHAR type. */
		,CHAR(StringType.INSTANCE)
		
		/** DATE type. */
		,DATE(DateType.INSTANCE)
		
		/** DATETIME type. */
		,DATETIME(DateTimeType.INSTANCE)
		
		/** DECIMAL type. */
		,DECIMAL(DecimalType2.INSTANCE)
		
		/** ELOQUADATETIME type. */
		,ELOQUADATETIME(EstTimestampType.INSTANCE)
		
		/** ENUM type. */
		,ENUM(EnumType.INSTANCE)
		
		/** FLOAT32 type. */
		,FLOAT32(FloatType.INSTANCE)
		
		/** FLOAT64 type. */
		,FLOAT64(DoubleType.INSTANCE)
		
		/** FUNGIBLEDATE type. */
		,FUNGIBLEDATE(FungibleDateType.INSTANCE)
		
		/** GUID type. */
		,GUID(GuidType.INSTANCE)
		
		/** JSON type. */
		,JSON(JsonType.INSTANCE)
		
		/** LONGSTRING type. */
		,LONGSTRING(LongStringType.INSTANCE)
		
		/** LONGVARBINARY type. */
		,LONGVARBINARY(BlobType.INSTANCE)
		
		/** LONGVARCHAR type. */
		,LONGVARCHAR(LongVarcharType.INSTANCE)
		
		/** PHPDATE type. */
		,PHPDATE(PhpDateType.INSTANCE)
		
		/** PHPDATETIME type. */
		,PHPDATETIME(PhpDateTimeType.INSTANCE)
		
		/** PHPTIME type. */
		,PHPTIME(PhpTimeType.INSTANCE)
		
		/** SIGNED8 type. */
		,SIGNED8(ByteType.INSTANCE)
		
		/** SIGNED16 type. */
		,SIGNED16(ShortType.INSTANCE)
		
		/** SIGNED32 type. */
		,SIGNED32(IntType.INSTANCE)
		
		/** SIGNED64 type. */
		,SIGNED64(LongType.INSTANCE)
		
		/** STRING type. */
		,STRING(StringConverter.INSTANCE)
		
		/** TIME type. */
		,TIME(TimeConverter.INSTANCE)
		
		/** TIMESTAMP type. */
		,TIMESTAMP(DateTimeType.INSTANCE)
		
		/** UNSIGNED8 type. */
		,UNSIGNED8(UnsignedByteType.INSTANCE)
		
		/** UNSIGNED16 type. */
		,UNSIGNED16(UnsignedShortConverter.INSTANCE)
		
		/** UNSIGNED32 type. */
		,UNSIGNED32(UnsignedIntType.INSTANCE)
		
		/** VARBINARY type. */
		,VARBINARY(VarBinaryType.INSTANCE)
		
		/** VARCHAR type. */
		,VARCHAR(VarcharType.INSTANCE)
		
		/** VARCHAR_IGNORECASE type. */
		,VARCHAR_IGNORECASE(VarcharIgnoreCaseType.INSTANCE)
	;
	
		/**
		 * Creates a new column type enumeration entry.
		 * 
		 * @param type the type converter for the type.
		 */
		private ColumnType(TypeConverter<?> type)
		{	typeDef = type;
		}
	
		/**
		 * @return returns the type converter for the column.
		 */
		public TypeConverter<?> getTypeDef()
		{	return typeDef;
		}
	
		/**
		 * Set once per constant; getTypeDef hands this converter to the add method chosen in
		 * addTypeDefinition.
		 */
		private final TypeConverter<?> typeDef;
	}
}
