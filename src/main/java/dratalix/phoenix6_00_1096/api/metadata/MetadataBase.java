/*
 * Gives metadata objects a settable name and gathers the XML element and attribute names, bit
 * masks and namespace strings that the metadata readers and writers share. Static helpers read
 * boolean and integer attributes with defaults from a StAX reader and check that the reader sits
 * on a given start element. assignName gives a field with an empty name a placeholder of fixed
 * length, bracketed by two marker characters and unique within the given map, then registers the
 * field there. isPlaceholderName recognises that shape.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.HashMap;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dratalix.phoenix6_00_1096.api.core.RandomNumbers;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.HexValue;

/**
 * Abstract base class for data base metadata objects.
 */
public abstract class MetadataBase
{
  //
  // Properties
  //

  protected String name;

  //
  // Constants
  //

  // Common element names
  public static final String CONFIG_SUFFIX = ".config";
  /**
   * File name suffixes for the four kinds of metadata file: configuration, map, native and script.
   */
  public static final String MAP_SUFFIX = ".map";
  public static final String NATIVE_SUFFIX = ".native";
  public static final String SCRIPT_SUFFIX = ".script";
  /**
   * Element names of the configuration file; ConfigLoader matches Database, User, Map and Schema
   * against local names.
   */
  public static final String DATABASE_ELEMENT = "Database";
  public static final String SCHEMA_ELEMENT = "Schema";
  public static final String USE_SCHEMA_ELEMENT = "UseSchema";
  public static final String CONFIG_OPTIONS_ELEMENT = "ConfigOptions";
  public static final String SESSION_OPTIONS_ELEMENT = "SessionOptions";
  public static final String USER_ELEMENT = "User";
  public static final String PROPERTY_ELEMENT = "Property";

  public static final String DEFAULT_SCHEMA_ATTR = "defaultSchema";
  /**
   * type is read from a version-1 Schema element by ConfigLoader, where anything but local starts
   * map parsing.
   */
  public static final String TYPE_ATTR = "type";
  public static final String MODE_ATTR = "mode";

  /**
   * Element names of the mapping description: maps, tables, columns, relationships and their key
   * lists.
   */
  public static final String MAPPING_ELEMENT = "Mapping";
  public static final String MAP_ELEMENT = "Map";
  public static final String TABLE_ELEMENT = "Table";
  public static final String COLUMN_ELEMENT = "Column";
  public static final String RELATIONSHIP_ELEMENT = "Relationship";
  public static final String EXPORTED_KEYS_ELEMENT = "ExportedKeys";
  public static final String IMPORTED_KEYS_ELEMENT = "ImportedKeys";
  public static final String EXPORTED_KEY_ELEMENT = "ExportedKey";
  public static final String IMPORTED_KEY_ELEMENT = "ImportedKey";

  public static final String SCHEMA_ATTR = "schema";
  
  /**
   * Element names of the native description, which nests packages, objects, fields, parent and
   * child links and option sets.
   */
  public static final String NATIVE_ELEMENT = "Native";
  public static final String PACKAGE_ELEMENT = "Package";
  public static final String PACKAGES_ELEMENT = "Packages";
  public static final String OBJECT_ELEMENT = "Object";
  public static final String FIELD_ELEMENT = "Field";
  public static final String FIELDS_ELEMENT = "Fields";
  public static final String MEMBERS_ELEMENT = "Members";
  public static final String PARENTS_ELEMENT = "Parents";
  public static final String PARENT_ELEMENT = "Parent";
  public static final String PRIMARY_TABLE_NAME_ELEMENT = "PrimaryTableName";
  public static final String CHILDREN_ELEMENT = "Children";
  public static final String CHILD_ELEMENT = "Child";
  public static final String OPTIONS_ELEMENT = "Options";
  public static final String OPTION_ELEMENT = "Option";
  public static final String OPTION_SET_ELEMENT = "OptionSet";
  public static final String KEY_PART_ELEMENT = "KeyPart";

  /**
   * Attribute names read and written across the metadata files, from capability flags such as
   * canQuery to key, type and relationship details.
   */
  public static final String CAN_QUERY_ATTR = "canQuery";
  public static final String CAN_INSERT_ATTR = "canInsert";
  public static final String CAN_UPDATE_ATTR = "canUpdate";
  public static final String CAN_DELETE_ATTR = "canDelete";
  public static final String CAN_QUERY_DELETED_ATTR = "canQueryDeleted";
  public static final String OPTIMIZE_IN_ATTR = "optimizeIN";
  public static final String NAME_ATTR = "name";
  public static final String NATIVE_TYPE_ATTR = "nativeType";
  public static final String NORMALIZATION_TYPE_ATTR = "normalizationType";
  public static final String ARRAY_SIZE_ATTR = "arraySize";
  public static final String LOWER_ATTR = "lower";
  public static final String UPPER_ATTR = "upper";
  public static final String ARRAYS_ATTR = "arrays";
  public static final String OBJECTS_ATTR = "objects";
  public static final String NATIVE_TYPE_NAME_ATTR = "nativeTypeName";
  public static final String NULLABLE_ATTR = "nullable";
  public static final String FILTERABLE_ATTR = "filterable";
  public static final String UNIQUE_ATTR = "unique";
  public static final String UPDATEABLE_ATTR = "updateable";
  public static final String CREATEABLE_ATTR = "createable";
  public static final String GENERATED_ATTR = "generated";
  public static final String COMPUTED_ATTR = "computed";
  public static final String ECHOED_ATTR = "echoed";
  public static final String LENGTH_ATTR = "length";
  public static final String CASE_SENSITIVE_ATTR = "caseSensitive";
  public static final String PRECISION_ATTR = "precision";
  public static final String SCALE_ATTR = "scale";
  public static final String REFID_ATTR = "refid";
  public static final String ROWID_ATTR = "rowid";
  public static final String PRIMARY_KEY_ORDINAL_ATTR = "primaryKeyOrdinal";
  public static final String ID_ATTR = "id";
  public static final String EXTERNAL_ID_ATTR = "externalId";
  public static final String PARENT_COMPLEX_ATTR = "parentComplex";
  public static final String PARENT_OBJECT_ATTR = "parentObject";
  public static final String PARENT_PACKAGE_ATTR = "parentPackage";
  public static final String PARENT_FIELD_ATTR = "parentField";
  public static final String CHILD_COMPLEX_ATTR = "childComplex";
  public static final String CHILD_OBJECT_ATTR = "childObject";
  public static final String CHILD_PACKAGE_ATTR = "childPackage";
  public static final String CHILD_FIELD_ATTR = "childField";
  public static final String CASCADE_DELETE_ATTR = "cascadeDelete";
  public static final String PARENT_ATTR = "parent";
  public static final String CHILD_ATTR = "child";
  public static final String PATH_ATTR = "path";
  public static final String CHILD_KEY_PATH_ATTR = "childKeyPath";
  public static final String PARENT_KEY_PATH_ATTR = "parentKeyPath";
  public static final String KEY_PARTS_ATTR = "keyParts";
  public static final String OPTION_SET_ATTR = "optionSet";
  public static final String DEFAULT_VALUE_ATTR = "defaultValue";
  public static final String LABEL_ATTR = "label";
  public static final String REMARK_ATTR = "remark";
  public static final String IS_DEFAULT_ATTR = "isDefault";
  public static final String TABLE_TYPE_ATTR = "tableType";
  public static final String OBJECT_NAME_ATTR = "objectName";
  public static final String FIELD_NAME_ATTR = "fieldName";
  public static final String SQL_TYPE_ATTR = "sqlType";
  public static final String PRIMARY_KEY_ATTR = "primaryKey";
  public static final String FOREIGN_KEY_ATTR = "foreignKey";
  public static final String FK_SCHEMA_ATTR = "fkSchema";
  public static final String PK_SCHEMA_ATTR = "pkSchema";
  public static final String FK_TABLE_ATTR = "fkTable";
  public static final String PK_TABLE_ATTR = "pkTable";
  public static final String FK_COLUMN_ATTR = "fkColumn";
  public static final String PK_COLUMN_ATTR = "pkColumn";
  public static final String CAN_NAVIGATE_ATTR = "canNavigate";
  public static final String PARENT_TO_CHILD_ATTR = "parentToChild";
  public static final String CHILD_TO_PARENT_ATTR = "childToParent";
  /**
   * Read by ConfigLoader from the Database root, where a missing value defaults to 0.
   */
  public static final String VERSION_ATTR = "version";
  public static final String NATIVE_VERSION_ATTR = "nativeVersion";
  public static final String NATIVE_TIMESTAMP_ATTR = "nativeTimestamp";
  public static final String VALUE_ATTR = "value";
  public static final String CENSUS_ATTR = "census";

  //
  // Option bits
  //

  protected static final int OPTION_BIT_0 = 0x01;
  /**
   * Single-bit masks for option words, one per bit of the low byte.
   */
  protected static final int OPTION_BIT_1 = 0x02;
  protected static final int OPTION_BIT_2 = 0x04;
  protected static final int OPTION_BIT_3 = 0x08;
  protected static final int OPTION_BIT_4 = 0x10;
  protected static final int OPTION_BIT_5 = 0x20;
  protected static final int OPTION_BIT_6 = 0x40;
  protected static final int OPTION_BIT_7 = 0x80;

  /**
   * Single-bit masks for flag words; the name gives the bit number, so FLAG_BIT_17 is 1 << 17 =
   * 0x20000.
   */
  protected static final int FLAG_BIT_0 = 0x01;
  protected static final int FLAG_BIT_1 = 0x02;
  protected static final int FLAG_BIT_2 = 0x04;
  protected static final int FLAG_BIT_3 = 0x08;
  protected static final int FLAG_BIT_4 = 0x10;
  protected static final int FLAG_BIT_6 = 0x40;
  protected static final int FLAG_BIT_7 = 0x80;

  /**
   * Bit numbers 5, 19 to 21 and 24 have no mask in this list.
   */
  protected static final int FLAG_BIT_8 = 0x100;
  protected static final int FLAG_BIT_9 = 0x200;
  protected static final int FLAG_BIT_10 = 0x400;
  protected static final int FLAG_BIT_11 = 0x800;
  protected static final int FLAG_BIT_12 = 0x1000;
  protected static final int FLAG_BIT_13 = 0x2000;
  protected static final int FLAG_BIT_14 = 0x4000;
  /**
   * ColumnMetadata reads bits 15 and 16 from a column's flags, which start as the definition's
   * normalizer bits, and sets or clears bit 17.
   */
  protected static final int FLAG_BIT_15 = 0x8000;
  protected static final int FLAG_BIT_16 = 0x10000;
  protected static final int FLAG_BIT_17 = 0x20000;
  protected static final int FLAG_BIT_18 = 0x40000;
  protected static final int FLAG_BIT_22 = 0x400000;
  protected static final int FLAG_BIT_23 = 0x800000;
  protected static final int FLAG_BIT_25 = 0x2000000;
  protected static final int FLAG_BIT_26 = 0x4000000;
  protected static final int FLAG_BIT_27 = 0x8000000;

  //
  // Namespaces
  //

  public static final String NATIVE_NAMESPACE = "http://datadirect.com/cloud/native";
  /**
   * Namespace URIs for the native, map, config and script files, one per suffix above.
   */
  public static final String MAP_NAMESPACE = "http://datadirect.com/cloud/map";
  public static final String CONFIG_NAMESPACE = "http://datadirect.com/cloud/config";
  public static final String SCRIPT_NAMESPACE = "http://datadirect.com/cloud/script";
  
  public static final String SCHEMA_VIEW_NAME   = "SchemaView";

  public static final int  CURRENT_VERSION      = 2;
  public static final String MAPPED_SCHEMA_NAME = "MappedSchema";
  public static final String META_PATH_NAME     = "metaPath";
  public static final String NORMALIZER_NAME    = "normalizer";
   
  //
  // Automatic name assignment 
  //
  public static final char NAME_OPEN_CHAR = 0xAB;
  /**
   * The two markers open and close every generated placeholder name; isPlaceholderName tests for
   * them.
   */
  public static final char NAME_CLOSE_CHAR = 0xBB;
  
  /**
   * One open mark, one type character, four generated characters and one close mark.
   */
  private static final int PLACEHOLDER_NAME_LENGTH = 7;

  //
  // Methods
  //

  public MetadataBase()
  {
  }

  //
  // Accessors
  //

  /**
   * Returns the name of this metadata object.
   *
   * @return  A text string containing this object's name, or <code>null</code>.
   */

  public String getName()
  {
    return name;
  }

  /**
   * Assigns the name of this metadata object.
   *
   * @param   name  A text string containing the object's name, or
   *                <code>null</code>.
   */

  public void setName(String name)
  {
    this.name = name;
  }

  //
  // Copy Manager
  //

  /**
   * Copy data from the same class.
   *
   * @param  other  The source object to copy.
   */

  protected void copyFrom(MetadataBase other)
  {
    // Copies only the name; any other state of a subclass is left untouched here.
    this.name = other.name;
  }

  //
  // Field Parsers
  //

  protected static boolean getBooleanAttribute(
    XMLStreamReader  reader,
    String           space,
    String           name,
    boolean          defaultValue)
  {
    // Boolean.parseBoolean gives true only for true in any letter case, so yes or 1 read as false;
    // an absent attribute gives defaultValue.
    boolean value;
    String  textValue;

    // A null space lets getAttributeValue match the local name without regard to namespace, as the
    // callers shown pass it.
    textValue = reader.getAttributeValue(space, name);
    if (textValue == null)
      value = defaultValue;
    else
      value = Boolean.parseBoolean(textValue);
    return value;
  }

  public static int getIntAttribute(
    XMLStreamReader  reader,
    String           space,
    String           name,
    int              defaultValue)
  {
    // An absent attribute gives defaultValue; text that is not a whole decimal int, such as 3.0,
    // makes Integer.parseInt throw NumberFormatException.
    int     value;
    String  textValue;

    textValue = reader.getAttributeValue(space, name);
    if (textValue == null)
      value = defaultValue;
    else
      value = Integer.parseInt(textValue);
    return value;
  }

  protected static void requireStartElement(XMLStreamReader reader, String localName) throws XMLStreamException
  {
    // A null namespace accepts the element in any namespace; the wrong event or local name throws
    // XMLStreamException.
    reader.require(XMLStreamConstants.START_ELEMENT, null, localName);
  }

  /**
   * Only an empty name is replaced; named fields keep theirs. When map is given the field is then
   * stored under its name, replacing any field already there.
   */
  protected static final void assignName(MetaField field, HashMap<String, MetaField> map)
  {
    if (field.name.isEmpty()) {
      // Placeholder name: open mark, type character, generated characters, close mark
      char[] prefix = new char[PLACEHOLDER_NAME_LENGTH];
      prefix[0] = NAME_OPEN_CHAR;
      prefix[PLACEHOLDER_NAME_LENGTH - 1] = NAME_CLOSE_CHAR;
      
      if(field.isComplex()) {
        ComplexField subItem = (ComplexField)field;
        // Complex fields carry their kind's type character, looked up in DataType2.values() by the
        // kind's code, so the codes must equal DataType2 ordinals.
        prefix[1] = DataType2.values()[subItem.kind.getCode()].getTypeChar();
      } else {
        // Other fields get one digit or lowercase letter: 7 maps to '0' + 7 = '7' and 12 to 'a' -
        // 10 + 12 = 'c'.
        int randValue = RandomNumbers.nextInt(0, 35);
        prefix[1] = (char)(((randValue < 10)? '0' : ('a' - 10)) + randValue);
      }

      String hexName;
      do {
        // Positions 2 to 5 get random hex digits; a name already in the map causes another
        // attempt, and a null map accepts the first.
        hexName = new String(HexValue.fillRandomHex(prefix, 2, PLACEHOLDER_NAME_LENGTH-1));
      } while(map != null && map.containsKey(hexName));

      field.name = hexName;
    }

    if (map != null)
      map.put(field.name, field);
  }
  
  public static boolean isPlaceholderName(String name)
  { 
    // Only the shape is checked, so any seven-character name with both markers counts, whatever
    // lies between.
    return name.length() == PLACEHOLDER_NAME_LENGTH &&
           name.charAt(0) == NAME_OPEN_CHAR &&
           name.charAt(PLACEHOLDER_NAME_LENGTH - 1) == NAME_CLOSE_CHAR;
  }
  
}
