/*
 * Holds one REST table's metadata: ordered GET paths, optional insert, update and delete paths,
 * field list, filter, bulk and CSV-header settings, paging settings and extended properties.
 * Settings come from driver configuration entries named table plus '*' plus option, from
 * connection settings that also define the columns and paths, or from attributes in a fixed XML
 * namespace read by parse and written back by writeContent. The two configuration-based
 * constructors enable insert, update and delete when readOptionPath returns non-null, and the
 * package-private constructor copies another table under a new parent.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.core.PagingInfo;
import dratalix.phoenix6_00_1096.api.core.PagingMode;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

/**
 * REST object implementation.
 */
public class TableMetadata extends dratalix.phoenix6_00_1096.api.Table {
  /**
   * Null in singular or plural makes getTableName and getPlural fall back to the table name.
   */
  private String singular;
  private String plural;
  /**
   * IdentityQueryRewriter tries these in array order; parse leaves this null when no paths
   * attribute exists, and prependPath and appendPath need it non-null.
   */
  private EndpointSpec[] paths; //GET paths
  /**
   * Null both when the operation is disabled and when it is enabled with no custom path; the
   * can-insert, can-delete and can-update flags tell the two apart.
   */
  private String insertPath;
  private String deletePath;
  private String updatePath;
  private String fieldList;
  private String filter;
  private String bulkable;
  private boolean csvHeaders;
  private PagingInfo paging;
  /**
   * Insertion-ordered, and kept null rather than empty by the parse and set methods.
   */
  private Map<String, String> extendedProps;

  /**
   * Constructor without settings; insert, update and delete are disabled for a missing or read-only driver.
   * @param meta The parent metadata object.
   */
  public TableMetadata(dratalix.phoenix6_00_1096.api.Database meta) {
    super(meta);

    dratalix.phoenix6_00_1096.api.AbstractApiDriver drv = meta.getContext();

    //readonly catalog?
    if(drv == null || drv.isReadOnly()) {
      setCanInsert(false);
      setCanUpdate(false);
      setCanDelete(false);
    }
  }

  /**
   * Constructor from a table name and its paths.
   * @param meta The parent metadata object.
   * @param name The table name.
   * @param paths The paths.
   */
  public TableMetadata(dratalix.phoenix6_00_1096.api.Database meta, String name, EndpointSpec[] paths) {
    super(meta);
    setName(name);
    this.singular = name;
    this.plural = name;
    this.paths = paths;
    this.filter = context == null ? null : context.getConfig().get(name + "*filter");
    // When getContext() is null the read helpers return null or false, and readOptionPath disables
    // all three operations.
    this.fieldList = readFieldList(name);
    this.bulkable = readBulkable(name);
    this.csvHeaders = readCsvHeaders(name);
    paging = new PagingSettings(context, name);
    // A null option disables the operation; an empty one enables it without storing a custom path,
    // e.g. a setting that BoolUtil.isTrue accepts enables insert with insertPath null.
    String opt = readOptionPath(name, "insert");
    setCanInsert(opt != null);
    this.insertPath = opt == null || opt.equals("") ? null : opt;
    opt = readOptionPath(name, "delete");
    setCanDelete(opt != null);
    this.deletePath = opt == null || opt.equals("") ? null : opt;
    opt = readOptionPath(name, "update");
    setCanUpdate(opt != null);
    this.updatePath = opt == null || opt.equals("") ? null : opt;

    this.extendedProps = parseExtendedProps(context == null ? null : context.getConfig().get(name + "*extendedprops"));
  }

  /**
   * Constructor from connection settings.
   * @param meta The parent metadata object.
   * @param app The application connection context.
   * @param name The endpoint name.
   */
  public TableMetadata(dratalix.phoenix6_00_1096.api.Database meta, dratalix.phoenix6_00_1096.api.core.ConnectionContext app, String name) {
    super(meta);
    setName(name);
    // A "*view" setting makes the columns, paths and options come from the base name before its
    // first ':', e.g. "orders:open" gives base "orders"; the value must contain ':' or substring
    // throws.
    String base = name;
    String view = app.get(name + "*view", (String)null);
    if(view != null)
      base = view.substring(0, view.indexOf(':'));
    String identityPrefix = null;
    ArrayList<dratalix.phoenix6_00_1096.api.metadata.MetaField> fields = new ArrayList<dratalix.phoenix6_00_1096.api.metadata.MetaField>();
    Set<String> parameters = new HashSet<String>();
    // Every entry whose key starts with base plus '.' defines a column named by the rest of the
    // key, e.g. "orders.id" gives column "id"; these names form the set that path placeholders are
    // checked against.
    Iterator<Map.Entry<String, String>> iter = app.entrySet().iterator();
    while(iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();
      if(!entry.getKey().startsWith(base + '.'))
        continue;
      String column = entry.getKey().substring(base.length() + 1);
      parameters.add(column);
      // If several columns report isRowId, the last one seen sets identityPrefix to its name in
      // braces.
      ZephyrColumn meta2 = new ZephyrColumn(this, column, entry.getValue());
      fields.add(meta2);

      //is an identity column?
      if(meta2.isRowId())
        identityPrefix = '{' + meta2.getName() + '}';
    }
    addFields(fields);
    ArrayList<EndpointSpec> list = new ArrayList<EndpointSpec>();
    // Reads base*path1, base*path2 and so on, stopping at the first missing number, so a gap ends
    // the list; with no context the table gets no paths.
    if(context != null) {
      for(int i = 1;true;i++) {
        view = app.get(base + "*path" + i);
        if(view == null)
          break;
        // A path is an identity path when its text before the first space ends with the identity
        // placeholder, e.g. "items/{id}" with row-id column id gives true.
        boolean flag = false;
        if(identityPrefix != null) {
          int index = view.indexOf(' ');
          if(index == -1)
            index = view.length();
          flag = view.substring(0, index).endsWith(identityPrefix);
        }

        //expand wildcards?
        String pair = resolvePath(view, parameters);
        list.add(new EndpointSpec(context, pair, flag));
      }
    }
    paths = list.toArray(new EndpointSpec[list.size()]);
    filter = app.get(base + "*filter");
    fieldList = readFieldList(base);
    bulkable = readBulkable(base);
    csvHeaders = readCsvHeaders(base);
    // Unlike the settings around it this uses name, not base, with name as the default value; a
    // plain name such as "orders" has no '=' and so parses to null.
    this.extendedProps = parseExtendedProps(app.get(name + "*extendedprops", name));
    String opt = readOptionPath(base, "insert");
    setCanInsert(opt != null);
    this.insertPath = opt == null || opt.equals("") ? null : opt;
    opt = readOptionPath(base, "delete");
    setCanDelete(opt != null);
    this.deletePath = opt == null || opt.equals("") ? null : opt;
    opt = readOptionPath(base, "update");
    setCanUpdate(opt != null);
    this.updatePath = opt == null || opt.equals("") ? null : opt;
    this.singular = app.get(base + "*singular");
    this.plural = app.get(base + "*plural");
    paging = new PagingSettings(context, base);
  }

  private String resolvePath(String path, Set<String> parameters) {
    String original = path;
    int start = path.indexOf('{');
    int end = path.indexOf('}', start + 1);
    while(start > -1 && end > -1) {
      String item = path.substring(start + 1, end);
      if(item.endsWith("/*")) {
        item = item.substring(0, item.length() - 2);
      } else {
        path = path.substring(0, start + 1) + item + "/*" + path.substring(end);
        // The insert adds two characters before the closing brace, so end moves with it.
        end += 2;
      }

      if(!parameters.contains(item))
        throw dratalix.phoenix6_00_1096.api.ErrorFactory.create(9936, new Object[]{"Unknown field \"" + item + "\" in path \"" + original + "\" in table \"" + name + '"'});

      start = path.indexOf('{', end + 1);
      end = path.indexOf('}', start + 1);
    }
    return path;
  }

  @Override
  public PagingInfo getParent2() {
    return paging;
  }

  /**
   * Gives fields whose sequence is not -1 consecutive numbers from 0 in list order, skipping -1
   * fields, e.g. sequences [-1, 5, 7] become [-1, 0, 1].
   */
  @Override
  public void addFields(ArrayList<? extends dratalix.phoenix6_00_1096.api.metadata.MetaField> list) {
    int i = 0;
    for(dratalix.phoenix6_00_1096.api.metadata.MetaField col : list) {
      if(col.getSequence() != -1)
        col.setSequence(i++);
    }
    super.addFields(list);
  }

  /**
   * Settings and flags are copied as they are; the paths array is new but holds the same
   * EndpointSpec objects, extended properties go into a new map, paging is copied via copy, and
   * each column is rebuilt as a ZephyrColumn owned by this table. The source's paths and paging
   * must be non-null.
   */
  TableMetadata(dratalix.phoenix6_00_1096.api.Database parent, TableMetadata meta) {
    super(parent);
    setName(meta.name);
    this.singular = meta.singular;
    this.plural = meta.plural;
    this.fieldList = meta.fieldList;
    this.filter = meta.filter;
    this.bulkable = meta.bulkable;
    this.csvHeaders = meta.csvHeaders;
    setCanInsert(meta.isCanInsert());
    setCanUpdate(meta.canUpdate());
    setCanDelete(meta.isCanDelete());
    this.insertPath = meta.insertPath;
    this.updatePath = meta.updatePath;
    this.deletePath = meta.deletePath;

    this.paths = new EndpointSpec[meta.paths.length];
    this.extendedProps = meta.extendedProps == null ? null : new LinkedHashMap<String, String>(meta.extendedProps);
    System.arraycopy(meta.paths, 0, this.paths, 0, this.paths.length);
    this.paging = meta.paging.copy();
    ArrayList<dratalix.phoenix6_00_1096.api.metadata.MetaField> list = new ArrayList<dratalix.phoenix6_00_1096.api.metadata.MetaField>(meta.getFieldCount());
    for(dratalix.phoenix6_00_1096.api.metadata.MetaField col : meta.getFields()) {
      list.add(new ZephyrColumn(this, (ZephyrColumn)col));
    }
    addFields(list);
  }

  /**
   * Returns the driver of this table.
   * @return The driver of this table, or null if it is not a ZephyrDriver.
   */
  public ZephyrDriver getCatalog() {
    return context instanceof ZephyrDriver ? (ZephyrDriver)context : null;
  }

  /**
   * Returns null when the operation is disabled (no context, read-only driver, or a null or empty
   * setting), an empty string when the setting is blank or BoolUtil.isTrue accepts it, and
   * otherwise the setting itself as a custom path.
   */
  private String readOptionPath(String table, String option) {
    if(getContext() == null || getContext().isReadOnly())
      return null;

    String val = getContext().getConfig().get(table + '*' + option);

    if(dratalix.util6_00_000303.BoolUtil.isNullOrEmpty(val))
      return null;

    //allow boolean settings for compatibility
    return StringUtils.isBlank(val) || dratalix.util6_00_000303.BoolUtil.isTrue(val) ? "" : val;
  }

  /**
   * A null table setting falls back to the catalog default, a blank one clears the list to null,
   * and anything else is used as it is.
   */
  private static String resolveFields(String fields, String defaultFields) {
    return fields == null ? defaultFields : StringUtils.isBlank(fields) ? null : fields;
  }

  /**
   * A blank setting, or a ZephyrDriver catalog that is not bulkable, gives null; a context that is
   * not a ZephyrDriver keeps the setting.
   */
  private String readBulkable(String table) {
    if(getContext() == null)
      return null;

    String val = getContext().getConfig().get(table + "*bulk");
    return
      StringUtils.isBlank(val) ||
      getCatalog() != null && !getCatalog().isBulkable() ? null : val;
  }

  /**
   * A blank setting inherits the ZephyrDriver's flag, or false with any other context; otherwise
   * BoolUtil.isTrue decides.
   */
  private boolean readCsvHeaders(String table) {
    if(getContext() == null)
      return false;

    String val = getContext().getConfig().get(table + "*csvheaders");
    return StringUtils.isBlank(val) ? getCatalog() == null ? false : getCatalog().isCsvHeaders() : dratalix.util6_00_000303.BoolUtil.isTrue(val);
  }

  private String readFieldList(String table) {
    if(getContext() == null)
      return null;

    String val = getContext().getConfig().get(table + "*fields");
    return resolveFields(val, getCatalog() == null ? null : getCatalog().getFields());
  }

  /**
   * Copies fields from another table into this one.
   *
   * @param meta The database.
   * @param parent The parent driver.
   * @param fields The source table name, a colon and a comma-separated list of field names.
   */
  public void copyFieldsFrom(dratalix.phoenix6_00_1096.api.Database meta, ZephyrDriver parent, String fields) {
    // The text before the first ':' names the source table and must be present; an unknown table
    // copies nothing, and an object that is not a TableMetadata makes the cast throw.
    int index = fields.indexOf(':');
    TableMetadata parentTable = (TableMetadata)meta.getObjectByName(fields.substring(0, index));
    if(parentTable == null)
      return;

    fields = fields.substring(index + 1);
    ArrayList<dratalix.phoenix6_00_1096.api.metadata.MetaField> list = new ArrayList<dratalix.phoenix6_00_1096.api.metadata.MetaField>(parentTable.getFieldCount());
    for(dratalix.phoenix6_00_1096.api.metadata.MetaField col : parentTable.getFields()) {
      // A column is copied, label included, when StringUtils.indexOf finds its name in the
      // comma-separated list.
      if(StringUtils.indexOf(fields, col.getName(), ',') > -1) {
        ZephyrColumn col2 = new ZephyrColumn(this, (ZephyrColumn)col);
        col2.setLabel(col.getLabel());
        list.add(col2);
      }
    }
    addMembers(list);
  }

  /**
   * The parent argument is unused; every new column is a ZephyrColumn of this table, and
   * createField delegates here.
   */
  @Override
  public dratalix.phoenix6_00_1096.api.Column newColumn(dratalix.phoenix6_00_1096.api.metadata.FieldContainer parent, String name) {
    return new ZephyrColumn(this, name);
  }

  /**
   * Joins entries in map order as key=value with commas, e.g. {a=1, b=2} gives "a=1,b=2"; a null
   * or empty map gives null.
   */
  private String formatExtendedProps(Map<String, String> map) {
    if(map == null)
      return null;

    StringBuilder sb = new StringBuilder();
    for(Map.Entry<String, String> entry : map.entrySet()) {
      if(sb.length() > 0)
        sb.append(',');
      sb.append(entry.getKey()).append('=').append(entry.getValue());
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  /**
   * Splits on commas and then on '=', trimming each piece first, and keeps only pieces with
   * exactly one key and one value, so " a=1, b, c=2=3" gives {a=1}. An empty result becomes null.
   */
  private Map<String, String> parseExtendedProps(String props) {
    if(props == null)
      return null;

    String[] array = props.trim().split(",");
    Map<String, String> map = new LinkedHashMap<String, String>();
    for(String str : array) {
      String[] pair = str.trim().split("=");
      if(pair.length == 2)
        map.put(pair[0], pair[1]);
    }
    return map.size() == 0 ? null : map;
  }

  /**
   * Reads attributes of the zephyr namespace: paths1, paths2 and so on until the first missing
   * index, each with an optional identityPathN flag; with none, paths stays null. Paging is
   * rebuilt from the XML without a handler, and super.parse runs after these attribute reads.
   */
  @Override
  protected void parse(XMLStreamReader in) throws XMLStreamException {
    dratalix.phoenix6_00_1096.api.AbstractApiDriver drv = ((dratalix.phoenix6_00_1096.api.Database)metaPackage).getContext();
    singular = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "singular");
    plural = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "plural");
    ArrayList<EndpointSpec> list = new ArrayList<EndpointSpec>();
    for(int i = 1;true;i++) {
      String endpoint = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "paths" + i);
      if(endpoint == null)
        break;
      boolean identity = dratalix.util6_00_000303.BoolUtil.isTrue(in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "identityPath" + i));
      list.add(new EndpointSpec(drv, endpoint, identity));
    }
    this.paths = list.isEmpty() ? null : list.toArray(new EndpointSpec[list.size()]);
    this.insertPath = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "pathsi");
    this.deletePath = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "pathsd");
    this.updatePath = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "pathsu");
    this.fieldList = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "fieldList");
    this.bulkable = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "bulkable");
    // True when the attribute is absent or empty; writeContent only ever writes it as "false", so
    // a written value reads back as false.
    this.csvHeaders = dratalix.util6_00_000303.BoolUtil.isNullOrEmpty(in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "csvHeaders"));
    this.extendedProps = parseExtendedProps(in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "extendedAttributes"));
    this.filter = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "filter");
    this.paging = new PagingInfo(null, PagingInfo.readXml(in));

    super.parse(in);
  }

  /**
   * singular and plural are written only when they differ from the name, and writeAttribute drops
   * blank values, so nulls and a null extended-properties string write nothing; paths are numbered
   * from 1 to match parse.
   */
  @Override
  protected void writeContent(XMLStreamWriter out) throws XMLStreamException {
    if(singular != null && !getName().equals(singular))
      writeAttribute(out, "singular", singular);
    if(plural != null && !getName().equals(plural))
      writeAttribute(out, "plural", plural);
    writeAttribute(out, "fieldList", getFieldList());

    if(paging != null)
      paging.writeXml(out);
    if(!StringUtils.isBlank(getFilter()))
      writeAttribute(out, "filter", getFilter());
    if(getBulkable() != null)
      writeAttribute(out, "bulkable", getBulkable());
    if(!isCsvHeaders())
      writeAttribute(out, "csvHeaders", "false");

    if(getRows() != null) {
      for(int i = 1;i <= getRows().length;i++) {
        writeAttribute(out, "paths" + i, getRows()[i - 1].toString());
        if(getRows()[i - 1].isIdentity())
          writeAttribute(out, "identityPath" + i, "true");
      }
    }

    if(insertPath != null)
      writeAttribute(out, "pathsi", getInsertPath());
    if(deletePath != null)
      writeAttribute(out, "pathsd", getDeletePath());
    if(updatePath != null)
      writeAttribute(out, "pathsu", getUpdatePath());
    writeAttribute(out, "extendedAttributes", formatExtendedProps(extendedProps));

    super.writeContent(out);
  }

  private void writeAttribute(XMLStreamWriter out, String key, String value) throws XMLStreamException {
    if(!StringUtils.isBlank(value))
      out.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", key, value);
  }

  public PagingMode getPagingDescriptor() {
    return paging.getMode();
  }

  /**
   * Storing null for the name itself keeps getTableName returning the name while writeContent
   * omits the attribute.
   */
  public void setSingular(String singular) {
    this.singular = getName().equals(singular) ? null : singular;
  }

  @Override
  public String getTableName() {
    return singular == null ? getName() : singular;
  }

  public void setPlural(String plural) {
    this.plural = getName().equals(plural) ? null : plural;
  }

  public String getPlural() {
    return plural == null ? getName() : plural;
  }

  @Override
  public EndpointSpec[] getRows() {
    return paths;
  }

  public void setDeletePath(String deletePath) {
    this.deletePath = deletePath;
  }

  public String getDeletePath() {
    return deletePath;
  }

  public void setInsertPath(String insertPath) {
    this.insertPath = insertPath;
  }

  public String getInsertPath() {
    return insertPath;
  }

  public void setUpdatePath(String updatePath) {
    this.updatePath = updatePath;
  }

  public String getUpdatePath() {
    return updatePath;
  }

  public void setFieldList(String fields) {
    this.fieldList = fields;
  }

  public String getFieldList() {
    return fieldList;
  }

  public String getFilter() {
    return filter;
  }

  public String getPagingRowsParam() {
    return paging.getRowOffsetParameter();
  }

  public String getPagingStartParam() {
    return paging.getPageNumberParameter();
  }

  public String getPagingNumberParam() {
    return paging.getPageSizeParameter();
  }

  public String getPagingNextParam() {
    return paging.getNextPageElement();
  }

  public String getPagingTotalParam() {
    return paging.getNextPageParameter();
  }

  public String getPagingHasMoreParam() {
    return paging.getTotalRowsElement();
  }

  public String getPagingPerPageParam() {
    return paging.getHasMoreElement();
  }

  public void setBulkable(String bulkable) {
    this.bulkable = bulkable;
  }

  public String getBulkable() {
    return bulkable;
  }

  public boolean isCsvHeaders() {
    return csvHeaders;
  }

  /**
   * IdentityQueryRewriter tries paths in array order, so a prepended path is tried first, while an
   * appended one becomes the last path that serves as its fallback.
   */
  public void prependPath(EndpointSpec path) {
    EndpointSpec[] buf = new EndpointSpec[paths.length + 1];
    buf[0] = path;
    System.arraycopy(paths, 0, buf, 1, paths.length);
    paths = buf;
  }

  public void appendPath(EndpointSpec path) {
    EndpointSpec[] buf = new EndpointSpec[paths.length + 1];
    System.arraycopy(paths, 0, buf, 0, paths.length);
    buf[paths.length] = path;
    paths = buf;
  }

  public String getExtendedProp(String key) {
    return extendedProps == null ? null : extendedProps.get(key);
  }

  /**
   * A null value removes the key and turns an emptied map back into null; a non-null value creates
   * the map on first use.
   */
  public void setExtendedProp(String key, String val) {
    if(extendedProps == null && val == null)
      return;

    if(val == null) {
      extendedProps.remove(key);
      if(extendedProps.size() == 0)
        extendedProps = null;
      return;
    }

    if(extendedProps == null)
      extendedProps = new LinkedHashMap<String, String>();
    extendedProps.put(key, val);
  }

  public String getExtendedPropsString() {
    return formatExtendedProps(extendedProps);
  }

  public void setExtendedProps(String props) {
    extendedProps = parseExtendedProps(props);
  }

  @Override
  public dratalix.phoenix6_00_1096.api.metadata.AbstractField createField(dratalix.phoenix6_00_1096.api.metadata.FieldContainer parent, String name) {
    return newColumn(parent, name);
  }
}
