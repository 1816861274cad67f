/*
 * Collects property name keys and their allowed option values. Each option list is a String array
 * whose positions match its paired *_INDEX constants, so PREFIX_VALUES[STRIP_INDEX] is "Strip".
 * Several lists reuse the words Strip and Include, so a value string alone does not tell which
 * property it belongs to.
 */
package dratalix.phoenix6_00_1096.api.props;

/**
 * The <code>PropertyConstants</code> interface provides property names
 * and global values.
 *
 */
public interface PropertyConstants {

    public static final String CUSTOM_PREFIX = "customprefix";
    public static final String STRIP_VALUE = "Strip";
    public static final String INCLUDE_VALUE = "Include";
    /**
     * The array order must stay in step with STRIP_INDEX and INCLUDE_INDEX. Reordering it silently
     * changes what each index means.
     */
    public static final String[] PREFIX_VALUES = {STRIP_VALUE, INCLUDE_VALUE};
    public static final int STRIP_INDEX = 0;
    public static final int INCLUDE_INDEX = 1;
    public static final String CUSTOM_PREFIX_NAME = "customprefixname";
    public static final String CUSTOM_SUFFIX = "customsuffix";
    public static final String SUFFIX_STRIP = "Strip";
    public static final String SUFFIX_INCLUDE = "Include";
    /**
     * Same layout as PREFIX_VALUES: Strip at 0 and Include at 1.
     */
    public static final String[] SUFFIX_VALUES = {SUFFIX_STRIP, SUFFIX_INCLUDE};
    public static final int SUFFIX_STRIP_INDEX = 0;
    public static final int SUFFIX_INCLUDE_INDEX = 1;
    public static final String DELETED_ROWS_BEHAVIOR = "deletedrowsbehavior";
    public static final String DELETED_INCLUDE = "Include";
    public static final String DELETED_EXCLUDE = "Exclude";
    /**
     * Include is at index 0 here but at index 1 in PREFIX_VALUES and SUFFIX_VALUES, so index
     * constants cannot be swapped between lists.
     */
    public static final String[] DELETED_VALUES = {DELETED_INCLUDE, DELETED_EXCLUDE};
    public static final int DELETED_INCLUDE_INDEX = 0;
    public static final int DELETED_EXCLUDE_INDEX = 1;
    public static final String IDENTIFIER_CASE = "identifiercase";
    public static final String IDENTIFIER_UPPER = "Upper";
    public static final String IDENTIFIER_LOWER = "Lower";
    /**
     * UPPER_INDEX and LOWER_INDEX carry no IDENTIFIER prefix, but they index this array.
     */
    public static final String[] IDENTIFIER_CASE_VALUES = {IDENTIFIER_UPPER, IDENTIFIER_LOWER};
    public static final int UPPER_INDEX = 0;
    public static final int LOWER_INDEX = 1;
    public static final String KEYWORD_CONFLICT_SUFFIX = "keywordconflictsuffix";
    public static final String LOCAL_TABLES = "localtables";

    public static final String MAP_SYSTEM_COLUMN_NAMES = "mapsystemcolumnnames";
    public static final String PERSIST_META_MAP = "persistmetamap";
    public static final String POSITION_NAME = "positionname";
    public static final String SHOW_INTERNAL_TABLES = "showinternaltables";
    public static final String SPECIAL_CHAR_BEHAVIOR = "specialcharbehavior";
    public static final String SPECIAL_CHAR_STRIP = "Strip";
    public static final String SPECIAL_CHAR_INCLUDE = "Include";
    public static final String SPECIAL_CHAR_REPLACE = "Replace";
    /**
     * Three options, so SPECIAL_CHAR_REPLACE_INDEX, at 2, is the last valid index.
     */
    public static final String[] SPECIAL_CHAR_VALUES = {SPECIAL_CHAR_STRIP, SPECIAL_CHAR_INCLUDE, SPECIAL_CHAR_REPLACE};
    public static final int SPECIAL_CHAR_STRIP_INDEX = 0;
    public static final int SPECIAL_CHAR_INCLUDE_INDEX = 1;
    public static final int SPECIAL_CHAR_REPLACE_INDEX = 2;
    public static final String SUBTRACT_TABLES = "subtracttables";

    public static final String UPPERCASE_IDENTIFIERS = "uppercaseidentifiers";
    public static final String USE_INTEGRATION_NAMES = "useintegrationnames";
}
