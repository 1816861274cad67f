/*
 * Holds the connection-level metadata for a driver source: base URI, delay, connection options and
 * action rules, all persisted as XML. writePreamble and readPreamble round-trip the first three as
 * root attributes. writeExtras and handleOtherElement do the same for the rules as Action
 * elements. buildMetadata turns the source's config keys into table entries and rebuilds the
 * extra-property map as it goes. The index-based getters read from the source's type list, so the
 * same index must address the same type in each call.
 */
package dratalix.phoenix6_00_1096.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.core.ActionRule;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.MetaPackage;
import dratalix.phoenix6_00_1096.api.metadata.NativeMetaDatabase;
import dratalix.phoenix6_00_1096.api.metadata.ObjectType;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.zephyr.TableMetadata;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

public abstract class AbstractColumnMetadata extends NativeMetaDatabase
{
  protected final AbstractApiDriver source;
  protected final ConnectionProperties props;
  protected String _baseURI;
  /**
   * -1 means unset: writePreamble then omits the attribute and getDelay reports its default.
   */
  protected int delay;
  /**
   * Array options are stored flattened as "name[0]", "name[1]" and so on. The map is reset to null
   * whenever it becomes empty.
   */
  protected Map<String, String> connOptions = null;
  /**
   * Keyed by operation ordinal * 1000 + code. Several rules can share one key and keep their read
   * order.
   */
  protected Map<Integer, List<ActionRule>> actions = null;
  public static final String DELETE_FLAG_ATTR = "deleteFlag";
  public static final String TIMESTAMP_ATTR = "timestamp";
  public static final String FORMATTING_ATTR = "formatting";
  public static final String REGEX_ATTR = "regex";
  public static final String BASE_ATTR = "base";
  public static final String CONN_ATTR = "conn";
  public static final String DELAY_ATTR = "delay";
  public static final String ECHOED_ATTR = "echoed";
  public static final String NOT_KEY_ATTR = "notKey";
  public static final String HEADER_ATTR = "header";
  public static final String NAMESPACE_URI = "http://metadata.example/cloud/native/zephyr";
  public static final String PREFIX = "z";
  /**
   * Rebuilt from scratch by each buildMetadata call and filled from its view entries.
   */
  private Map<String, String> extraProperties = null;
  /**
   * Upper-cased copies of the extraProperties keys. This set is what makes hasExtraProperty
   * case-insensitive.
   */
  private Set<String> caseInsensitiveKeys = null;
  
  @Override
  public abstract int getNativeVersion();
  
  public AbstractColumnMetadata(final MetaContext ctx, final AbstractApiDriver source, final ConnectionProperties props) {
    super(ctx);
    this.source = source;
    this.props = props;
    this._baseURI = null;
    this.delay = -1;
  }
  
  public final AbstractApiDriver getSource() {
    return this.source;
  }
  
  public final ConnectionProperties getProps() {
    return this.props;
  }
  
  public final String getBaseUri() {
    return this._baseURI;
  }
  
  public void setBaseURI(final String baseURI) {
    this._baseURI = baseURI;
  }
  
  /**
   * Values below -1 are clamped to -1. For example, setDelay(-5) stores -1, and getDelay then
   * returns 1000.
   */
  public void setDelay(final int delay) {
    this.delay = Math.max(-1, delay);
  }
  
  public int getDelay() {
    return (this.delay >= 0) ? this.delay : 1000;
  }
  
  @Override
  protected void writePreamble(final XMLStreamWriter xw) throws XMLStreamException {
    xw.writeNamespace("z", "http://metadata.example/cloud/native/zephyr");
    if (!StringUtils.isEmpty(this._baseURI)) {
      xw.writeAttribute("base", this._baseURI);
    }
    if (this.delay >= 0) {
      xw.writeAttribute("delay", Integer.toString(this.delay));
    }
    // Entries are written as conn1, conn2, … in map iteration order, each as "key:value".
    // readPreamble splits each one at the first colon, so a key containing ':' would not read back
    // intact.
    if (this.connOptions != null) {
      int i = 0;
      for (final Map.Entry<String, String> en : this.connOptions.entrySet()) {
        xw.writeAttribute("conn" + ++i, en.getKey() + ':' + en.getValue());
      }
    }
  }
  
  @Override
  protected void writeExtras(final XMLStreamWriter xw) throws XMLStreamException {
    if (this.actions != null) {
      for (final Map.Entry<Integer, List<ActionRule>> en : this.actions.entrySet()) {
        final List<ActionRule> rules = en.getValue();
        for (final ActionRule rule : rules) {
          rule.writeXml(xw, en.getKey());
        }
      }
    }
  }
  
  @Override
  public void readPreamble(final XMLStreamReader reader) throws XMLStreamException {
    super.readPreamble(reader);
    // An empty or missing base attribute both read back as null, matching writePreamble, which
    // skips empty values.
    final String text = reader.getAttributeValue((String)null, "base");
    this._baseURI = (StringUtils.isEmpty(text) ? null : text);
    this.delay = getIntAttribute(reader, null, "delay", -1);
    String en;
    // Reading stops at the first missing index. A gap in the numbering therefore drops every later
    // entry.
    for (int connIdx = 1; (en = reader.getAttributeValue((String)null, "conn" + connIdx)) != null; ++connIdx) {
      final int colonIdx = en.indexOf(58);
      this.setOption(en.substring(0, colonIdx), en.substring(colonIdx + 1));
    }
  }
  
  @Override
  protected boolean handleOtherElement(final XMLStreamReader reader) throws XMLStreamException {
    if (!reader.getLocalName().equals("Action")) {
      return false;
    }
    // The rule key mixes the operation and the code. For example, ordinal 2 with code 404 gives
    // 2404. Keys stay distinct only while code lies in 0..999.
    final int code = getIntAttribute(reader, null, "code", 0);
    final String text = reader.getAttributeValue((String)null, "operation");
    final int op = RequestType.valueOf(text).ordinal();
    if (this.actions == null) {
      this.actions = new HashMap<Integer, List<ActionRule>>();
    }
    // Rules are keyed by operation ordinal * 1000 + code
    List<ActionRule> rules = this.actions.get(op * 1000 + code);
    if (rules == null) {
      rules = new LinkedList<ActionRule>();
      this.actions.put(op * 1000 + code, rules);
    }
    rules.add(ActionRule.readXml(reader));
    // Event type 2 is END_ELEMENT. Skipping to the matching Action end tag leaves the reader where
    // the caller expects after a handled element.
    do {
      reader.next();
    } while (reader.getEventType() != 2 || !reader.getLocalName().equals("Action"));
    return true;
  }
  
  public void setOption(final String option, final String value) {
    // Clearing first means a scalar never coexists with an indexed array of the same name. A null
    // value therefore acts as a plain remove.
    this.removeOption(option);
    if (value == null) {
      return;
    }
    if (this.connOptions == null) {
      this.connOptions = new HashMap<String, String>();
    }
    this.connOptions.put(option, value);
  }
  
  public void setOptions(final String option, final String[] value) {
    this.removeOption(option);
    if (value == null || value.length == 0) {
      return;
    }
    // The index advances only for non-null entries, so nulls are dropped without leaving gaps. For
    // example, {"a", null, "b"} stores [0]="a" and [1]="b".
    int i = 0;
    for (final String var : value) {
      if (var != null) {
        this.setOption(option + "[" + i++ + "]", var);
      }
    }
  }
  
  /**
   * Returns a String for a scalar option, a String[] for an indexed one, or null. Array elements
   * are collected from [0] up to the first missing index.
   */
  public Object getOption(final String option) {
    if (this.connOptions == null) {
      return null;
    }
    final String scalar = this.connOptions.get(option);
    if (scalar != null) {
      return scalar;
    }
    String element = this.connOptions.get(option + "[0]");
    if (element == null) {
      return null;
    }
    final List<String> array = new ArrayList<String>();
    int i = 1;
    while (element != null) {
      array.add(element);
      element = this.connOptions.get(option + "[" + i + "]");
      ++i;
    }
    return array.toArray(new String[array.size()]);
  }
  
  public boolean hasOption(final String option) {
    return this.connOptions != null && (this.connOptions.containsKey(option) || this.connOptions.containsKey(option + "[0]"));
  }
  
  private void removeOption(final String option) {
    if (this.connOptions == null) {
      return;
    }
    this.connOptions.remove(option);
    // The loop iterates over a copy of the keys because it removes entries from the live map while
    // scanning them.
    final Set<String> tmp = new HashSet<String>(this.connOptions.keySet());
    for (final String ko : tmp) {
      // The match needs the '[' after the name, so removing "opt" does not also remove
      // "option[0]".
      if (ko.startsWith(option + '[')) {
        this.connOptions.remove(ko);
      }
    }
    if (this.connOptions.size() == 0) {
      this.connOptions = null;
    }
  }
  
  /**
   * Only config keys ending in *path1, *virtual, *view or *bulk produce tables. The table name is
   * the text before the first '*' (char 42). For example, "ORDERS*view" yields a view table named
   * ORDERS and records the key's value as an extra property under ORDERS.
   */
  protected Database buildMetadata() {
    final Database db = (Database) createPackage();
    db.setName(this.source.getUrl().toUpperCase());
    final List tables = new ArrayList();
    // Resetting here keeps extra properties from an earlier build from carrying over into this
    // one.
    this.extraProperties = null;
    for (final Map.Entry<String, String> ent : this.source.getConfig().entrySet()) {
      final String key = ent.getKey();
      if (!key.endsWith("*path1") && !key.endsWith("*virtual") && !key.endsWith("*view") && !key.endsWith("*bulk")) {
        continue;
      }
      final String tableName = key.substring(0, key.indexOf(42));
      final TableMetadata table = new TableMetadata(db, this.source.getConfig(), tableName);
      if (key.endsWith("*view")) {
        this.addExtraProperty(tableName, ent.getValue());
        table.setTableType(ObjectType.VIEW);
      }
      tables.add(table);
    }
    if (!tables.isEmpty()) {
      db.addObjects(tables);
    }
    return db;
  }
  
  /**
   * Returns an insertion-ordered copy, so callers cannot change the internal map, or null when
   * nothing was added.
   */
  public final Map<String, String> getExtraProperties() {
    if (this.extraProperties == null) {
      return null;
    }
    final Map<String, String> res = new LinkedHashMap<String, String>();
    res.putAll(this.extraProperties);
    return res;
  }
  
  /**
   * Keys keep their given case in the map. The upper-cased copy only serves lookups.
   */
  public final void addExtraProperty(final String name, final String value) {
    if (this.extraProperties == null) {
      this.extraProperties = new LinkedHashMap<String, String>();
      this.caseInsensitiveKeys = new HashSet<String>();
    }
    this.extraProperties.put(name, value);
    this.caseInsensitiveKeys.add(name.toUpperCase());
  }
  
  public final boolean hasExtraProperty(final String name) {
    return this.extraProperties != null && this.caseInsensitiveKeys.contains(name.toUpperCase());
  }
  
  @Override
  protected MetaPackage createPackage() {
    return new Database(this);
  }
  
  @Override
  public int getItemCount() {
    // A null source reports zero items. The other index getters dereference the source without
    // this check.
    if (this.source == null) {
      return 0;
    }
    return this.source.getTypes().getCount();
  }
  
  @Override
  public String getItemName(final int index) {
    return this.source.getTypes().get(index).getName();
  }
  
  @Override
  public int getIndexCount() {
    return this.getItemCount();
  }
  
  @Override
  public int getPrecision(final int index) {
    return index;
  }
  
  @Override
  public String getTypeName(final int index) {
    return this.source.getTypes().get(index).getTypeName();
  }
  
  @Override
  public int getColumnType(final int index) {
    return this.source.getTypes().get(index).getSqlType();
  }
  
  public int getColumnLength(final int index) {
    return this.source.getTypes().get(index).getLength();
  }
  
  public DataType2 getColumnType2(final int index) {
    return this.source.getTypes().get(index).getDataType();
  }
  
  @Override
  public Integer getScale2(final int index) {
    return this.source.getTypes().get(index).getScale();
  }
  
  @Override
  public Integer getRadix(final int index) {
    return this.source.getTypes().get(index).isNullable() ? 1 : 0;
  }
  
  @Override
  public String getColumnLabel(final int index) {
    return null;
  }
  
  @Override
  public Boolean isCaseSensitive(final int index) {
    return this.source.getTypes().get(index).isCaseSensitive();
  }
  
  @Override
  public Boolean isSigned(final int index) {
    return this.source.getTypes().get(index).isSigned();
  }
  
  @Override
  public Boolean isReadOnly(final int index) {
    return Boolean.FALSE;
  }
  
  @Override
  public Boolean isWritable(final int index) {
    return this.source.getTypes().get(index).isWritable();
  }
  
  @Override
  public String getCatalogName(final int index) {
    return this.getItemName(index);
  }
  
  @Override
  public Integer getDisplaySize(final int index) {
    return this.source.getTypes().get(index).getDisplaySize();
  }
  
  @Override
  public Integer getNullability(final int index) {
    return this.source.getTypes().get(index).getNullability();
  }
  
  @Override
  public Integer getFetchSize(final int index) {
    return this.source.getTypes().get(index).getFetchSize();
  }
  
  @Override
  public Integer getRowIdLifetime(final int index) {
    return this.source.getTypes().get(index).getRank();
  }
  
  @Override
  public Integer getTableId(final AbstractField field) {
    // Falls back to the field length when the precision is zero.
    return (field.getPrecision() == 0) ? field.getLength() : field.getPrecision();
  }
  
  @Override
  public Integer getTableRank(final AbstractField field) {
    // For the listed SQL type codes this returns the scale as an Integer; every other type gets
    // null.
    switch (field.getSqlType()) {
      case -6:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 25:
      case 92:
      case 93:
      case 94:
      case 95: {
        return ValueFactory.toInteger(field.getScale());
      }
      default: {
        return null;
      }
    }
  }
  
  @Override
  public String getSchemaName(final int index) {
    // Date, time and timestamp codes (91–95) get a typed prefix, and binary types get X'. Other
    // types fall through to getTableName's "'" or null.
    final int sqlType = this.getColumnType(index);
    final ColumnType colType = ColumnType.forSqlType(sqlType);
    switch (sqlType) {
      case 91: {
        return "DATE '";
      }
      case 92:
      case 94: {
        return "TIME '";
      }
      case 93:
      case 95: {
        return "TIMESTAMP '";
      }
      default: {
        if (colType.isBinary()) {
          return "X'";
        }
        return this.getTableName(index);
      }
    }
  }
  
  @Override
  public String getTableName(final int index) {
    final ColumnType colType = ColumnType.forSqlType(this.getColumnType(index));
    // Any type the ColumnType classifies as binary, character, date-time or quoted literal gets a
    // single quote.
    if (colType.isBinary() || colType.isCharacter() || colType.isDateTime() || colType.isQuotedLiteral()) {
      return "'";
    }
    return null;
  }
  
  @Override
  public abstract String getRowIdColumnName();
  
  @Override
  public abstract String getQuoteString();
  
  @Override
  public abstract String getSchemaSeparator();

  /**
   * The model names no catalog or schema of its own; the connection's defaults apply.
   */
  public String getDefaultCatalog() {
    return null;
  }

  public String getDefaultSchema() {
    return null;
  }
  
  public void setActions(final Map<Integer, List<ActionRule>> actions) {
    this.actions = actions;
  }
  
  public Map<Integer, List<ActionRule>> getActions() {
    return this.actions;
  }
}
