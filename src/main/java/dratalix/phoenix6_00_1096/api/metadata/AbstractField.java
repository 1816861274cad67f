/*
 * Holds the metadata of one entity field: a bitmask of boolean properties in _flags, size
 * attributes, a filter-operator bitmask, an option set, a default value and a data type. parse and
 * writeXml work as a pair against a template field that the schema returns for nativeTypeName.
 * parse takes each missing attribute from the template, and writeXml writes an attribute only when
 * it differs from the template, so reading the output back restores the same values. The
 * normalizer bits travel as space-separated words. Subclasses supply getKind and may add
 * attributes through readExtra and writeExtra.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.Checks;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.DataType;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/** Metadata for a single field of an entity */
public abstract class AbstractField extends MetaField
{
  /**
   * Each operator is a single bit so several can be combined into one mask; OP_ALL is 1023, the
   * sum of the ten bits from 1 to 512.
   */
  public static final int OP_NONE=0;
  public static final int OP_EQ=1;
  public static final int OP_NE=2;
  public static final int OP_GE=4;
  public static final int OP_GT=8;
  public static final int OP_LE=16;
  public static final int OP_LT=32;
  public static final int OP_LIKE=64;
  public static final int OP_IN=128;
  public static final int OP_ISNULL=256;
  public static final int OP_NOTNULL=512;
  public static final int OP_ALL=1023;

  /**
   * Maps each single-operator bit to its name; OP_NONE and OP_ALL have no entry.
   */
  public static final Map<Integer,String> OPERATOR_NAMES=new HashMap<Integer,String>();

  /**
   * Key for the template field looked up in parse and writeXml; it is final, so copies keep the
   * source's value.
   */
  protected final String nativeTypeName;
  protected int length;
  protected int precision;
  protected int scale;
  /**
   * Bitmask of the OP_ constants this field allows in filters, as tested by allowsFilter.
   */
  protected int filterable;
  protected OptionSet optionSet;
  protected String defaultValue;
  protected DataType dataType;

  static
  {
    OPERATOR_NAMES.put(OP_EQ,"EQ");
    OPERATOR_NAMES.put(OP_NE,"NE");
    OPERATOR_NAMES.put(OP_GE,"GE");
    OPERATOR_NAMES.put(OP_GT,"GT");
    OPERATOR_NAMES.put(OP_LE,"LE");
    OPERATOR_NAMES.put(OP_LT,"LT");
    OPERATOR_NAMES.put(OP_LIKE,"LIKE");
    OPERATOR_NAMES.put(OP_IN,"IN");
    OPERATOR_NAMES.put(OP_ISNULL,"ISNULL");
    OPERATOR_NAMES.put(OP_NOTNULL,"NOTNULL");
  }

  /**
   * Sets the createable, updateable and 0x40 bits on top of whatever the superclass constructor
   * leaves in _flags. complexParent is set only when the container is a ComplexField, which is
   * what getContainer later checks.
   */
  protected AbstractField(FieldContainer structure, String nativeTypeName)
  {
    super(structure.getEntity());
    _flags |= 0x1c0;	// createable (0x100), updateable (0x80) and bit 0x40
    this.nativeTypeName = nativeTypeName;
    if (structure instanceof ComplexField)
      this.complexParent=(ComplexField)structure;
  }

  /**
   * Copies the source's attributes onto a new field owned by metaObject; remark and complexParent
   * are not taken from srcField here, while copyFrom does take remark.
   */
  protected AbstractField(MetaObject metaObject, AbstractField srcField)
  {
    super(metaObject);
    this.name = srcField.name;
    this.path = srcField.path;
    this._flags = srcField._flags;
    this.nativeTypeName = srcField.nativeTypeName;
    this.length = srcField.length;
    this.precision = srcField.precision;
    this.scale = srcField.scale;
    this.filterable = srcField.filterable;
    this.primaryKeyOrdinal = srcField.primaryKeyOrdinal;
    this.defaultValue = srcField.defaultValue;
    this.label = srcField.label;
    this.optionSet = srcField.optionSet;
    this.dataType = srcField.dataType;
  }

  /**
   * optionSet, dataType and primaryKeyOrdinal take no part in this comparison.
   */
  public boolean isEquivalentTo(AbstractField field)
  {
    if (!name.equals(field.name))
      return false;
    if (!nativeTypeName.equals(field.nativeTypeName))
      return false;
    if(!MetaPath.pathsEqual(path,field.path))
      return false;
     // Note: bit 0x40 is not compared
    if ((_flags&~0x40)!=(field._flags&~0x40))
      return false;
    if (length!=field.length)
      return false;
    if (precision!=field.precision)
      return false;
    if (scale!=field.scale)
      return false;
    if (filterable!=field.filterable)
      return false;
    if (!equalsNullSafe(defaultValue,field.defaultValue))
      return false;
    if (!equalsNullSafe(label,field.label))
      return false;
    if (!equalsNullSafe(remark,field.remark))
      return false;
    return true;
  }

  /**
   * Two nulls count as equal; one null against a value does not.
   */
  protected static boolean equalsNullSafe(Object obj1, Object obj2)
  {
    if (obj1 == obj2)
      return true;
    if (obj1 == null || obj2 == null)
      return false;
    return obj1.equals(obj2);
  }

  /**
   * The containsKey test is needed because get returns null both for a missing key and for a null
   * value: with {a=null} and {b=null} the sizes match and get("a") on the second map is null, but
   * containsKey rejects it.
   */
  protected static boolean mapsEqual(Map<?,?> map1, Map<?,?> map2)
  {
    if (map1 == map2)
      return true;
    if (map1 == null || map2 == null)
      return false;
    if (map1.size() != map2.size())
      return false;
    for(Map.Entry<?,?> entry1 : map1.entrySet())
    {
      if (!map2.containsKey(entry1.getKey()))
        return false;
      if (!equalsNullSafe(entry1.getValue(), map2.get(entry1.getKey())))
        return false;
    }

    return true;
  }

  @Override
  public void setName(String n)
  {
    super.setName(n);
  }

  @Override
  protected void copyFrom(MetadataBase src0)
  {
    super.copyFrom(src0);
    AbstractField src = (AbstractField)src0;
    _flags = ((MetaField)src0)._flags;
    length = src.length;
    precision = src.precision;
    scale = src.scale;
    filterable = src.filterable;
    primaryKeyOrdinal = src.primaryKeyOrdinal;
    optionSet = src.optionSet;
    defaultValue = src.defaultValue;
    label = src.label;
    remark = src.remark;
    dataType = src.dataType;
  }

  @Override
  protected final void parse(XMLStreamReader reader) throws XMLStreamException
  {
    name = reader.getAttributeValue(null, "name");

    String mp = reader.getAttributeValue(null, "metaPath");
    path = MetaPath.parse(mp==null ? (name+"/*") : mp);

    // The field the schema returns for the native type name supplies the default for every
    // attribute the element leaves out.
    AbstractField ftmpl = entity.metaPackage.schema.getTable(nativeTypeName);

    // Bit 0x40 from the constructor is cleared before the attributes are applied.
    _flags &= ~0x40;
    setNullable(getBooleanAttribute(reader, null, "nullable", ftmpl.isNullable()));
    setUnique(getBooleanAttribute(reader, null, "unique", ftmpl.isUnique()));
    setGenerated(getBooleanAttribute(reader, null, "generated", ftmpl.isGenerated()));
    setComputed(getBooleanAttribute(reader, null, "computed", ftmpl.isComputed()));
    // Clears the three normalizer bits, then sets those named in the attribute, so a missing
    // attribute leaves none of them set.
    _flags=parseNormalizer(reader.getAttributeValue(null, "normalizer"), _flags);
    setUpdateable(getBooleanAttribute(reader, null, "updateable", ftmpl.isUpdateable()));
    setCreateable(getBooleanAttribute(reader, null, "createable", ftmpl.isCreateable()));	// default is same as template createable
    setRefId(getBooleanAttribute(reader, null, "refid", ftmpl.isRefId()));
    setRowId(getBooleanAttribute(reader, null, "rowid", ftmpl.isRowId()));
    setCaseSensitive(getBooleanAttribute(reader, null, "caseSensitive", ftmpl.isCaseSensitive()));
    setExternalId(getBooleanAttribute(reader, null, "externalId", ftmpl.isExternalId()));
    String s;
    length=getIntAttribute(reader, null, "length", ftmpl.length);
    precision=getIntAttribute(reader,null,"precision",ftmpl.precision);
    scale=getIntAttribute(reader,null,"scale",ftmpl.scale);
    filterable=getIntAttribute(reader,null,"filterable",ftmpl.filterable);
    primaryKeyOrdinal=getIntAttribute(reader,null,"primaryKeyOrdinal",ftmpl.primaryKeyOrdinal);
    // A row-id field whose ordinal resolves to -1, from the element or the template, gets 0
    // instead.
    if(primaryKeyOrdinal==-1&&isRowId())
      primaryKeyOrdinal=0;
    // Without an optionSet attribute the field's optionSet is left unchanged.
    if ((s=reader.getAttributeValue(null, "optionSet"))!=null)
    {
      optionSet=entity.getSchema().getOptionSet(s);
    }
    // Echoed is true if either the plain attribute (defaulting to the template) or the same
    // attribute in the second namespace is true; writeXml writes only the plain form.
    setEchoed(getBooleanAttribute(reader,null,"echoed",ftmpl.isEchoed())||getBooleanAttribute(reader,"http://datadirect.com/cloud/native/zephyr","echoed",false));
    // These three have no template default: a missing attribute gives null.
    defaultValue=reader.getAttributeValue(null,"defaultValue");
    label=reader.getAttributeValue(null,"label");
    remark=reader.getAttributeValue(null, "remark");

    // The subclass hook runs while the reader is still on the start element, so it can read that
    // element's attributes before the loop below moves to the end.
    readExtra(reader);

// skip to the end of the element
    for(int event=reader.getEventType(); event!=XMLStreamConstants.END_ELEMENT; event=reader.next())
    {
    }
  }

  @Override
  protected final void writeXml(XMLStreamWriter out) throws XMLStreamException
  {
    // writeEmptyElement lets attributes follow but no children, so writeExtra can only add
    // attributes.
    out.writeEmptyElement("Field");
    if(name!=null||complexParent==null)
      out.writeAttribute("name",name);
    if(path!=null&&!path.formatCompact().equals(name+"/*"))
      out.writeAttribute("metaPath",path.formatCompact());
    String normalizer=normalizerToString(_flags);
    if(normalizer!=null)
      out.writeAttribute("normalizer",normalizer);
    // nativeType is written unconditionally; every comparison below is against the template for
    // that type.
    out.writeAttribute("nativeType",nativeTypeName);

    // Each boolean attribute below is written only when it differs from this template, matching
    // the defaults parse applies.
    AbstractField ftmpl = entity.metaPackage.schema.getTable(nativeTypeName);
    if(isNullable()!=ftmpl.isNullable())
      out.writeAttribute("nullable",Boolean.toString(isNullable()));
    if(isUnique()!=ftmpl.isUnique())
      out.writeAttribute("unique",Boolean.toString(isUnique()));
    if(isGenerated()!=ftmpl.isGenerated())
      out.writeAttribute("generated",Boolean.toString(isGenerated()));
    if(isComputed()!=ftmpl.isComputed())
      out.writeAttribute("computed",Boolean.toString(isComputed()));
    if(isUpdateable()!=ftmpl.isUpdateable())
      out.writeAttribute("updateable",Boolean.toString(isUpdateable()));
    if(isCreateable()!=ftmpl.isCreateable())
      out.writeAttribute("createable",Boolean.toString(isCreateable()));
    if(isEchoed()!=ftmpl.isEchoed())
      out.writeAttribute("echoed",Boolean.toString(isEchoed()));
    if(isRefId()!=ftmpl.isRefId())
      out.writeAttribute("refid",Boolean.toString(isRefId()));
    // primaryKeyOrdinal is written whenever it differs from the template. Otherwise parse
    // takes the template ordinal, then applies the -1 to 0 rule.
    if(isRowId()!=ftmpl.isRowId())
      out.writeAttribute("rowid",Boolean.toString(isRowId()));
    if(primaryKeyOrdinal!=ftmpl.primaryKeyOrdinal)
      out.writeAttribute("primaryKeyOrdinal",Integer.toString(primaryKeyOrdinal));
    if(isExternalId()!=ftmpl.isExternalId())
      out.writeAttribute("externalId",Boolean.toString(isExternalId()));
    if(isCaseSensitive()!=ftmpl.isCaseSensitive())
      out.writeAttribute("caseSensitive",Boolean.toString(isCaseSensitive()));
    // Overridable so a subclass can change how length, precision and scale are written.
    writeLengthAttributes(out,ftmpl);
    if(filterable!=ftmpl.filterable)
      out.writeAttribute("filterable",Integer.toString(filterable));
    // The option set is written by name; parse resolves that name back through the schema.
    if(optionSet!=null)
      out.writeAttribute("optionSet",optionSet.name);
    if(defaultValue!=null)
      out.writeAttribute("defaultValue",defaultValue);
    if(label!=null)
      out.writeAttribute("label",label);
    if(remark!=null)
      out.writeAttribute("remark",remark);
    writeExtra(out);
  }

  /**
   * Writes each size attribute only when it differs from the template, matching the defaults parse
   * reads.
   */
  protected void writeLengthAttributes(XMLStreamWriter out, AbstractField ftmpl) throws XMLStreamException
  {
    if(length!=ftmpl.length)
      out.writeAttribute("length",Integer.toString(length));
    if(precision!=ftmpl.precision)
      out.writeAttribute("precision",Integer.toString(precision));
    if(scale!=ftmpl.scale)
      out.writeAttribute("scale",Integer.toString(scale));
  }

  protected void writeExtra(XMLStreamWriter out) throws XMLStreamException
  {
  }

  // Hook for subclasses to read extra attributes (if any)
  protected void readExtra(XMLStreamReader xsr) throws XMLStreamException
  {
  }

  // jsonify (0x8000) and positioned (0x10000) bits
  int getNormalizerBits()
  {
    // The KEY bit 0x20000 is not part of this mask.
    return _flags&0x18000;
  }

  public String getNormalizer()
  {
    return normalizerToString(_flags);
  }

  /**
   * Builds the words in a fixed order, each with a trailing space, then drops the last space. For
   * example, flags 0x18000 give "POSITION JSONIFY", and flags with none of the three bits give
   * null, so writeXml omits the attribute.
   */
  static String normalizerToString(int flags)
  {
    StringBuilder sb=new StringBuilder();
    if((flags&0x10000)!=0)
      sb.append("POSITION ");
    if((flags&0x8000)!=0)
      sb.append("JSONIFY ");
    if((flags&0x20000)!=0)
      sb.append("KEY ");
    if(sb.length()==0)
      return null;
    sb.setLength(sb.length()-1);
    return sb.toString();
  }

  /**
   * Matching is by substring, so word order and separators in s do not matter; "KEY JSONIFY" sets
   * 0x28000. A null s clears all three bits.
   */
  static int parseNormalizer(String s, int flags)
  {
    flags&=~0x38000;
    if(s!=null)
    {
      if(s.contains("POSITION"))
        flags|=0x10000;
      if(s.contains("JSONIFY"))
        flags|=0x8000;
      if(s.contains("KEY"))
        flags|=0x20000;
    }
    return flags;
  }

  @Override
  protected void checkNativeDriver(RestSession restSession)
  {
    // Fails the check when no data type has been set; getSqlType and toString both read it.
    Checks.check(dataType!=null, "expecting native driver to set hsqlType");
  }

  protected void parseChild(XMLStreamReader xsr) throws XMLStreamException
  {
    requireStartElement(xsr,"Child");
  }

  @Override
  public MetaObject getSchema()
  {
    return entity;
  }

  public OptionSet getOptionSet()
  {
    return optionSet;
  }

  public String getNativeTypeName()
  {
    return nativeTypeName;
  }

  public String getNativeType()
  {
    return nativeTypeName;
  }

  public abstract int getKind();

  /** Return the SQL type code associated with the type of this field. */
  public int getSqlType()
  {
    // Assumes dataType is a ColumnType; the cast fails for any other DataType.
    return ((ColumnType)dataType).typeCode;
  }

  public void setCreateable(boolean b)
  {
    // Each flag setter clears its bit and then ORs it back only when b is true, leaving all other
    // bits as they were.
    _flags=(_flags&~0x100)|(b?0x100:0);
  }

  public boolean isCreateable()
  {
    return (_flags&0x100)!=0;
  }

  public boolean isUpdateable()
  {
    return (_flags&0x80)!=0;
  }

  public void setUpdateable(boolean b)
  {
    _flags=(_flags&~0x80)|(b?0x80:0);
  }

  /**
   * A read-only field can be neither set on insert nor updated.
   */
  public void setReadOnly(boolean b)
  {
    // Passing false makes the field both createable and updateable again.
    setCreateable(!b);
    setUpdateable(!b);
  }

  public boolean isRefId()
  {
    return (_flags&0x200)!=0;
  }

  public void setRefId(boolean b)
  {
    _flags=(_flags&~0x200)|(b?0x200:0);
  }

  public boolean isRowId()
  {
    return (_flags&0x400)!=0;
  }

  public void setRowId(boolean b)
  {
    _flags=(_flags&~0x400)|(b?0x400:0);
  }

  public boolean isCaseSensitive()
  {
    return (_flags&0x800)!=0;
  }

  public void setCaseSensitive(boolean b)
  {
    _flags=(_flags&~0x800)|(b?0x800:0);
  }

  public boolean isExternalId()
  {
    return (_flags&0x1000)!=0;
  }

  public void setExternalId(boolean b)
  {
    _flags=(_flags&~0x1000)|(b?0x1000:0);
  }

  public int getLength()
  {
    return length;
  }

  public void setLength(int length)
  {
    this.length=length;
  }

  public int getPrecision()
  {
    return precision;
  }

  public void setPrecision(int precision)
  {
    this.precision=precision;
  }

  public int getScale()
  {
    return scale;
  }

  public void setScale(int scale)
  {
    this.scale=scale;
  }

  public int getFilterable()
  {
    return filterable;
  }

  public void setFilterable(int filterable)
  {
    this.filterable=filterable;
  }

  public boolean isJsonify()
  {
    return (_flags&0x8000)!=0;
  }

  public void setJsonify(boolean b)
  {
    _flags=(_flags&~0x8000)|(b?0x8000:0);
  }

  public boolean isPositioned()
  {
    return (_flags&0x10000)!=0;
  }

  public void setPositioned(boolean b)
  {
    _flags=(_flags&~0x10000)|(b?0x10000:0);
  }

  public boolean isKey()
  {
    return (_flags&0x20000)!=0;
  }

  public void setKey(boolean b)
  {
    _flags=(_flags&~0x20000)|(b?0x20000:0);
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(String v)
  {
    defaultValue=v;
  }

  public boolean hasDefault()
  {
    return defaultValue!=null;
  }

  /**
   * A field that holds a complex field as JSON text takes that field's type signature.
   */
  public void setComplexType(String complexType)
  {
    typeSignature=complexType;
  }

  /**
   * Check if the field supports filter operators.
   * 
   * @return always false
   */
  public boolean supportsFilter(int operators)
  {
    return false;
  }

  /**
   * Check if the given operator is valid for filtering this field.
   * 
   * @param operator
   *          operator code
   * @return true if the field supports the operator
   */
  public boolean hasOperatorCode(int operator)
  {
    // Translates the external operator code into the matching OP_ bit. For example, code 22 gives
    // OP_GE (4), and with filterable 5 (EQ|GE) allowsFilter(4) is true. An unlisted code gives
    // OP_NONE (0), and allowsFilter(0) is true for any filterable value.
    int op;
    switch(operator)
    {
    case 21:
      op=OP_EQ;
      break;
    case 22:
      op=OP_GE;
      break;
    case 23:
      op=OP_GT;
      break;
    case 24:
      op=OP_LT;
      break;
    case 25:
      op=OP_LE;
      break;
    case 26:
      op=OP_NE;
      break;
    case 27:
      op=OP_LIKE;
      break;
    case 30:
      op=OP_IN;
      break;
    case 31:
      op=OP_ISNULL;
      break;
    case 32:
      op=OP_NOTNULL;
      break;
    default:
      op=OP_NONE;
      break;
    }
    return (allowsFilter(op));
  }

  /**
   * Check if the field allows filter operators.
   * 
   * @return True if the field allows all filter operators matching the given
   *         mask.
   */
  public boolean allowsFilter(int operators)
  {
    // True only when every bit of the mask is in filterable: with filterable 5, mask 1 passes but
    // mask 3 fails, since 3&5 is 1.
    if((operators&filterable)==operators)
      return true;
    return false;
  }

  public ColumnType getDataType()
  {
    return (ColumnType)dataType;
  }

  public void setDataType(ColumnType hsqlType)
  {
    this.dataType=hsqlType;
  }

  public FieldContainer getContainer()
  {
    // A field inside a complex field reports that field as its container; any other field reports
    // the entity.
    return complexParent!=null ? complexParent : entity;
  }

  /**
   * Register a copy of "this" into the copy map, returning the copy.
   */
  protected final AbstractField registerCopy(
      AbstractField clone,
      Map<MetadataBase, String> map,
      boolean schema,
      int nested)
  {
    // A nonzero nested value gives the clone a new path under the complex parent's path; zero
    // shares this field's path object.
    if (nested!=0)
      clone.path=new MetaPath(complexParent.getPath(), nested, DataType2.simpleOrdinal);
    else
      clone.path = path;
    // The copy stays in the source's complex container, as the ComplexField copy does.
    clone.complexParent = complexParent;

    if (schema)
    {
      // The blank name is replaced by a placeholder name, and the map records it against the clone.
      clone.name = "";
      assignName(clone, null);
    }
    // Records the clone with its name at this point, which is the placeholder when schema is true.
    map.put(clone, clone.name);
    return clone;
  }

  @Override
  public String toString()
  {
    StringBuilder descr=new StringBuilder();
    appendQualifiedName(descr);
    descr.append(" <").append(nativeTypeName);
    // dataType must be set here. Codes in the first group append the length, codes 2 and 3 append
    // precision and scale, e.g. "(10,2)", the third group appends the scale alone, and any other
    // code appends nothing.
    switch(dataType.getTypeCode())
    {
    case -10:
    case -9:
    case -8:
    case -7:
    case -4:
    case -3:
    case -2:
    case -1:
    case 1:
    case 12:
    case 14:
    case 15:
    case 30:
    case 40:
    case 60:
    case 61:
    case 100:
    case 2004:
    case 2005:
    case 2011:
      descr.append('(').append(length).append(')');
      break;
    case 2:
    case 3:
      descr.append('(').append(precision).append(',').append(scale).append(')');
      break;
    case 9:
    case 92:
    case 93:
    case 94:
    case 95:
    case 106:
    case 110:
    case 112:
    case 113:
      descr.append('(').append(scale).append(')');
      break;
    default:
    }
    descr.append('>');
    return (descr.toString());
  }

  @Override
  public String getQualifiedName()
  {
    return appendQualifiedName(new StringBuilder()).toString();
  }

  private StringBuilder appendQualifiedName(StringBuilder descr)
  {
    // A null schema name leaves the result starting with '.'; when both path and name are null,
    // nothing follows the dot.
    if (getSchema().name!=null) {
      MetaPath.escapeInto(descr, getSchema().name, true);
    }
    descr.append('.');
    if (path==null) {
      if (name!=null) {
        MetaPath.escapeInto(descr, name, true);
      }
    }
    else
      path.format(descr);
    return descr;
  }

}
