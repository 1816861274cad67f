/*
 * Answers column and database metadata for the REST driver. Per-column answers switch on a
 * column's SQL type code or read the type factory's entry. Database-wide answers are fixed values
 * or values recorded by initializeDatabase. initializeDatabase must run before the version getters
 * and getQuoteString, because versionParts and versionInfo are only set there. It builds a single
 * schema, has the connection fill it, and fetches the build status. The string constants name
 * attributes, several of which match those ZephyrColumn reads and writes.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.AbstractColumnMetadata;
import dratalix.phoenix6_00_1096.api.Database;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;

public class ZephyrDatabaseMetaData extends AbstractColumnMetadata {
   public static final int SQL_MAJOR_VERSION = 2;
   public static final String PATH_ATTR = "path";
   public static final String PATHS_ATTR = "paths";
   public static final String IDENTITY_PATH_ATTR = "identityPath";
   public static final String FIELD_LIST_ATTR = "fieldList";
   public static final String FILTER_ATTR = "filter";
   public static final String PAGE_SIZE_ATTR = "pageSize";
   public static final String START_ROW_ATTR = "startRow";
   public static final String PAGE_NUMBER_ATTR = "pageNumber";
   public static final String PAGE_ROWS_ATTR = "pageRows";
   public static final String NEXT_PAGE_ATTR = "nextPage";
   public static final String NEXT_PARAM_ATTR = "nextParam";
   public static final String TOTAL_RESULTS_ATTR = "totalResults";
   public static final String HAS_MORE_ATTR = "hasMore";
   public static final String CAN_RETRIEVE_ATTR = "canRetrieve";
   public static final String NAME_ATTR = "name";
   public static final String SINGULAR_ATTR = "singular";
   public static final String PLURAL_ATTR = "plural";
   public static final String DATABASE_VERSION_NUMBER_ATTR = "databaseVersionNumber";
   /**
    * This constant and the column constants after it name the same attributes that ZephyrColumn
    * reads and writes on each column.
    */
   public static final String EXPORT_NAME_ATTR = "exportName";
   public static final String BULKABLE_ATTR = "bulkable";
   public static final String CSV_HEADERS_ATTR = "csvHeaders";
   public static final String PARAMETER_ATTR = "parameter";
   public static final String MANDATORY_ATTR = "mandatory";
   public static final String CONTENT_ATTR = "content";
   public static final String IGNORANCE_ATTR = "ignorance";
   public static final String EXTENDED_ATTRIBUTES_ATTR = "extendedAttributes";
   public static final String NOSERVER_ATTR = "noserver";

   /**
    * Stays null until initializeDatabase has run.
    */
   private String versionInfo;

   /**
    * Stays null until initializeDatabase has run; the four version getters index it from 0 to 3.
    */
   private int[] versionParts;

   public ZephyrDatabaseMetaData(MetaContext sql, AbstractApiDriver cfg, ConnectionProperties ctx) {
      super(sql, cfg, ctx);
   }

   private ZephyrColumnType columnAt(int column) {
      // Indexes the driver's type list and casts the entry, so the index must refer to a
      // ZephyrColumnType.
      return (ZephyrColumnType)this.source.getTypes().getType(column);
   }

   @Override
   public Boolean isSigned(int column) {
      // The listed type codes answer false; every other code answers null, which leaves signedness
      // unknown.
      switch(this.getColumnType(column)) {
      case -6:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 25:
         return Boolean.FALSE;
      default:
         return null;
      }
   }

   @Override
   public Boolean isReadOnly(int column) {
      return Boolean.FALSE;
   }

   @Override
   public Boolean isWritable(int column) {
      return Boolean.FALSE;
   }

   @Override
   public String getCatalogName(int table) {
      return ((ZephyrColumnType)this.columnAt(table)).getTypeName();
   }

   @Override
   public Integer getDisplaySize(int column) {
      // The same codes as isSigned plus 93 answer 0; all others answer null.
      switch(this.getColumnType(column)) {
      case -6:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 25:
      case 93:
         return Integer.valueOf(0);
      default:
         return null;
      }
   }

   @Override
   public Integer getNullability(int column) {
      return ((ZephyrColumnType)this.columnAt(column)).getScale();
   }

   @Override
   public Integer getFetchSize(int columnIx) {
      // The listed codes answer 10, code 60 answers 2, and anything else answers null.
      switch(this.getColumnType(columnIx)) {
      case -6:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 25:
         return Integer.valueOf(10);
      case 60:
         return Integer.valueOf(2);
      default:
         return null;
      }
   }

   @Override
   public Integer getTableId(AbstractField column) {
      // The field's kind is used as the type index. Size kind 1 reports the field's precision,
      // kind 2 its length, and any other kind the type's default precision.
      int column1 = column.getKind();
      switch(((ZephyrColumnType)this.columnAt(column1)).getSizeKind()) {
      case 1:
         return Integer.valueOf(column.getPrecision());
      case 2:
         return Integer.valueOf(column.getLength());
      default:
         return this.columnAt(column1).getDefaultPrecision();
      }
   }

   @Override
   public Integer getTableRank(AbstractField column) {
      // Returns the field's scale only for the listed codes, and null otherwise.
      switch(column.getSqlType()) {
      case -6:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 25:
      case 93:
         return Integer.valueOf(column.getScale());
      default:
         return null;
      }
   }

   @Override
   public boolean isValid() {
      return false;
   }

   @Override
   public int getNativeVersion() {
      return 2;
   }

   @Override
   public String getDriverBuildNumber() {
      return this.source.getBuildNumber();
   }

   @Override
   public String getQuoteString() {
      return this.versionInfo;
   }

   @Override
   public String getSchemaSeparator() {
      return ".";
   }

   @Override
   public String getRowIdColumnName() {
      // Returns "ROWID" when the mapsystemcolumnnames property is true, and "id" otherwise.
      return this.props.getBooleanProperty("mapsystemcolumnnames")?"ROWID":"id";
   }

   public int[] getVersionParts() {
      return this.versionParts;
   }

   public int getDatabaseMajorVersion() {
      // Throws before initializeDatabase has run, or if the version has fewer parts than the
      // getter's index needs.
      return this.versionParts[0];
   }

   public int getDatabaseMinorVersion() {
      return this.versionParts[1];
   }

   public int getDatabaseBuildVersion() {
      return this.versionParts[2];
   }

   public int getDatabaseFixVersion() {
      return this.versionParts[3];
   }

   @Override
   protected void initializeDatabase(RestSession connection) {
      // The schema is filled by the connection before it is added and registered; the version is
      // fetched only after that.
      ArrayList schemas = new ArrayList();
      Database catalog = this.buildMetadata();
      ((RestConnection)connection).populateSchema(catalog);
      schemas.add(catalog);
      this.setPackages(schemas);
      ProductVersion version = ((RestConnection)connection).fetchBuildStatus();
      this.versionParts = version.getParts();
      this.versionInfo = version.toString();
   }
}
