package dratalix.phoenix6_00_1096.api.metadata;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * Common base of the fields of a MetaObject: simple fields (AbstractField) and complex ones
 * (ComplexField). It holds the name, label, remark, path, the owning object and the enclosing
 * complex field, and the shared bits of the flag word.
 */
public abstract class MetaField extends MetadataBase
{
  static String footprint = "$Revision$";

  // Flag bits shared by all fields. AbstractField and api.Column use the other bits.
  private static final int B_Nullable = FLAG_BIT_0;
  private static final int B_Unique = FLAG_BIT_1;
  private static final int B_Generated = FLAG_BIT_2;
  private static final int B_Computed = FLAG_BIT_3;
  private static final int B_Echoed = FLAG_BIT_4;
  /** Set on creation and cleared when the field is read from a map or mapped to a column. */
  private static final int B_New = FLAG_BIT_6;
  private static final int B_Mandatory = FLAG_BIT_18;
  private static final int B_Encrypted = 0x80000;
  private static final int B_Unsigned = FLAG_BIT_23;

  protected int _flags = B_New;
  protected String label;
  protected String remark;
  protected MetaPath path;
  /** The object that owns this field, also when it sits inside a complex field. */
  protected MetaObject entity;
  /** The enclosing complex field, or null for a top-level field of the object. */
  protected ComplexField complexParent;
  /** Ordinal within the primary key, or -1 when the field is not part of it. */
  protected int primaryKeyOrdinal = -1;
  protected int pathIndex = -1;
  protected Object details;
  /** Position of the field in the sort order the service offers, or -1 when it cannot sort by it. */
  protected int sortIndex = -1;
  /** Type of the field as the service spells it, with the types of its members. */
  protected String typeSignature;
  /** Position within the key of the mapped table, or -1. */
  private int sequence = -1;

  protected MetaField(MetaObject entity)
  {
    this.entity = entity;
  }

  protected abstract void parse(XMLStreamReader reader) throws XMLStreamException;

  protected abstract void writeXml(XMLStreamWriter out) throws XMLStreamException;

  /**
   * Copies this field for another column of a mapping. The copy is registered in the binder with
   * its name. With nameOnly the copy gets a generated placeholder name; a nonzero pathIndex gives
   * it a path below the enclosing complex field.
   */
  protected abstract MetaField copy(Map<MetadataBase, String> binder, boolean nameOnly, int pathIndex);

  public abstract String getQualifiedName();

  /**
   * Gives the members of a complex field their paths. Simple fields have none.
   */
  protected void assignPaths(RestSession session)
  {
  }

  /**
   * Checks what the native driver must have set on this field.
   */
  protected void checkNativeDriver(RestSession session)
  {
  }

  /**
   * Runs after the object's fields have their top-level paths.
   */
  protected void postInitialize(RestSession session)
  {
    assignPaths(session);
    checkNativeDriver(session);
  }

  public MetaObject getSchema()
  {
    return entity;
  }

  /**
   * The enclosing complex field, or null for a top-level field.
   */
  public ComplexField getParent()
  {
    return complexParent;
  }

  /**
   * The enclosing complex field, or the object for a top-level field.
   */
  public FieldContainer getContainer()
  {
    return complexParent != null ? complexParent : entity;
  }

  public void setContainer(ComplexField container)
  {
    this.complexParent = container;
  }

  public MetaPath getPath()
  {
    return path;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public int getSequence()
  {
    return sequence;
  }

  public void setSequence(int sequence)
  {
    this.sequence = sequence;
  }

  public boolean isComplex()
  {
    return this instanceof ComplexField;
  }

  public boolean isSimple()
  {
    return !isComplex();
  }

  /**
   * True when the field carries a generated placeholder name instead of a name of its own.
   */
  public boolean isAnonymous()
  {
    return isPlaceholderName(name);
  }

  public boolean isNew()
  {
    return (_flags & B_New) != 0;
  }

  public void setNew(boolean b)
  {
    _flags = (_flags & ~B_New) | (b ? B_New : 0);
  }

  public boolean isNullable()
  {
    return (_flags & B_Nullable) != 0;
  }

  public void setNullable(boolean b)
  {
    _flags = (_flags & ~B_Nullable) | (b ? B_Nullable : 0);
  }

  public boolean isUnique()
  {
    return (_flags & B_Unique) != 0;
  }

  public void setUnique(boolean b)
  {
    _flags = (_flags & ~B_Unique) | (b ? B_Unique : 0);
  }

  public boolean isGenerated()
  {
    return (_flags & B_Generated) != 0;
  }

  public void setGenerated(boolean b)
  {
    _flags = (_flags & ~B_Generated) | (b ? B_Generated : 0);
  }

  public boolean isComputed()
  {
    return (_flags & B_Computed) != 0;
  }

  public void setComputed(boolean b)
  {
    _flags = (_flags & ~B_Computed) | (b ? B_Computed : 0);
  }

  public boolean isEchoed()
  {
    return (_flags & B_Echoed) != 0;
  }

  public void setEchoed(boolean b)
  {
    _flags = (_flags & ~B_Echoed) | (b ? B_Echoed : 0);
  }

  public void setSortable(boolean b)
  {
    sortIndex = b ? 0 : -1;
  }

  public void setTypeSignature(String typeSignature)
  {
    this.typeSignature = typeSignature;
  }

  public void setEncrypted(boolean b)
  {
    _flags = (_flags & ~B_Encrypted) | (b ? B_Encrypted : 0);
  }

  public void setUnsigned(boolean b)
  {
    _flags = (_flags & ~B_Unsigned) | (b ? B_Unsigned : 0);
  }

  public boolean isMandatory()
  {
    return (_flags & B_Mandatory) != 0;
  }

  public void setMandatory(boolean b)
  {
    _flags = (_flags & ~B_Mandatory) | (b ? B_Mandatory : 0);
  }
}
