/*
 * Shared spellings for the mapping XML: capitalized element names first, then lower camel case
 * attribute names, inherited through MappingBase so that readers and writers agree.
 */
package dratalix.phoenix6_00_1096.api.metadata;

/**
 * These are XML element and attribute names for mapping file
 * elements and attributes.
 */
public interface MappingTags
{
	/**
	 * XML name matching is case-sensitive, so renaming any of these breaks existing mapping files.
	 */
	public static final String MAP_DATABASE = "MapDatabase";
	public static final String SCHEMA = "Schema";
	public static final String TABLE = "Table";
	public static final String UNWIND = "Unwind";
	public static final String NORMALIZE = "Normalize";
	public static final String COLUMN = "Column";
	public static final String JSONIFY_ELEMENT = "Jsonify";
	public static final String POSITION = "Position";

	public static final String RENAME = "rename";
	public static final String PATH = "path";
	public static final String UNPATH = "unpath";
	public static final String INDEX = "index";
	public static final String READ_ONLY = "readOnly";
	public static final String DATA_TYPE = "dataType";
	public static final String JSONIFY_ATTR = "jsonify";
	public static final String LENGTH = "length";
	public static final String PRECISION = "precision";
	public static final String SCALE = "scale";
	public static final String JSONIFIER = "jsonifier";
	public static final String EXTENT = "extent";
	/**
	 * SchemaMapping reads native, rename, default and passthru with string literals but writes
	 * them with these constants, so the two spellings must stay identical.
	 */
	public static final String NATIVE = "native";
	public static final String KEY = "key";
	public static final String DEFAULT = "default";
	public static final String PASSTHRU = "passthru";
}
