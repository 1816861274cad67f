/*
 * Describes a link from fields of the owning object to key fields of a parent object or of a
 * complex field inside it. parse reads the parent's names and the KeyPart elements, resolving the
 * local key fields at once but keeping the parent key paths for later. resolve, called from
 * MetaObject.postInitialize, finds the parent package, object and key fields, and returns false if
 * any step fails. writeTo takes names from the resolved parent, so it relies on a successful
 * resolve or setParent.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.type.DataType2;

public class ParentRelationship extends Relationship
{
  static String footprint = "$Revision$";

  // set by resolve() from the parent package, object name and complex path
  private FieldContainer parentObject;
  /**
   * Runs parallel to parentKeyPaths and is filled by resolve or setParentKeyField.
   */
  private final AbstractField[] parentKeyFields;

  protected MetaPath parentComplex;
  protected String parentObjectName;
  protected String parentPackageName;
  protected boolean cascadeDelete;

  protected final MetaPath[] parentKeyPaths;

  public ParentRelationship(MetaObject theMetaObject, int keyPartCount)
  {
    super(theMetaObject, keyPartCount);
    parentKeyPaths = new MetaPath[keyPartCount];
    parentKeyFields = new AbstractField[keyPartCount];
  }

  @Override
  protected void parse(XMLStreamReader reader) throws XMLStreamException
  {
    super.parse(reader);
    parentComplex = MetaPath.parse(reader.getAttributeValue(null, "parentComplex"));
    parentObjectName = MetaPath.unescape(reader.getAttributeValue(null, "parentObject"));
    parentPackageName = MetaPath.unescape(reader.getAttributeValue(null, "parentPackage"));

    // KeyPart elements fill the slots in document order; more of them than the keyParts count
    // throws ArrayIndexOutOfBoundsException, and fewer leave trailing slots null.
    int internalFieldMapIndex = 0;
    for (int e = reader.next(); e != XMLStreamReader.END_ELEMENT; e = reader.next())
    {
      switch (e)
      {
      case XMLStreamReader.START_ELEMENT:
        reader.require(XMLStreamReader.START_ELEMENT, null, "KeyPart");
        parseKeyPart(reader, internalFieldMapIndex);
        internalFieldMapIndex++;
        break;

      default:
        break;

      }
    }
  }

  protected void parseKeyPart(XMLStreamReader reader, int mapIndex) throws XMLStreamException
  {
    String S1_Child = reader.getAttributeValue(null, "path");
    String s2_parent = reader.getAttributeValue(null, "parentKeyPath");

    MetaPath p1 = MetaPath.parse(S1_Child);
    MetaPath p2 = MetaPath.parse(s2_parent);
    // The local path is resolved now, against the owner's entity, so the owner's fields must
    // already be present; the parent path waits for resolve, because the parent may not be loaded
    // yet.
    keyParts[mapIndex] = (AbstractField) p1.resolve(owner.getEntity(), false);
    parentKeyPaths[mapIndex] = p2;

    // Advances to the KeyPart's end tag, so the caller's next() moves past it.
    int e = reader.getEventType();
    while (e != XMLStreamReader.END_ELEMENT)
    {
      e = reader.next();
    }
  }

  @Override
  void writeTo(XMLStreamWriter w) throws XMLStreamException
  {
    w.writeStartElement("Parent");
    super.writeTo(w);
    // Names are taken from the resolved parent, not from the stored parentObjectName, so the
    // output reflects the current parent.
    w.writeAttribute("parentObject", MetaPath.escape(parentObject.getEntity().name));
    if (parentObject instanceof ComplexField)
    {
      w.writeAttribute("parentComplex",
        ((ComplexField) parentObject).path.formatCompact());
    }

    w.writeAttribute("parentPackage",
      MetaPath.escape(parentObject.getEntity().getMetaPackage().name));

    // Each KeyPart pairs a local field's path with the parent key path at the same index; the
    // local fields need paths, which postInitialize assigns.
    for (int i = 0; i < keyParts.length; i++)
    {
      w.writeEmptyElement("KeyPart");
      w.writeAttribute("path", keyParts[i].path.formatCompact());
      w.writeAttribute("parentKeyPath", parentKeyPaths[i].formatCompact());
    }
    w.writeEndElement();
  }

  public ComplexField getParentComplex()
  {
    return parentObject instanceof ComplexField ? (ComplexField) parentObject : null;
  }

  public MetaObject getParentObject()
  {
    return parentObject.getEntity();
  }

  public MetaPackage getParentPackage()
  {
    return parentObject.getEntity().metaPackage;
  }

  public AbstractField getParentKeyField()
  {
    return parentKeyFields[0];
  }

  public AbstractField getParentKeyFieldAt(int i)
  {
    return parentKeyFields[i];
  }

  public void setParentReference(String objName, MetaPath cf)
  {
    parentComplex = cf;
    parentObjectName = objName;
  }

  public void setParentObjectName(String objName)
  {
    // Clearing parentComplex makes resolve target the object itself.
    parentComplex = null;
    parentObjectName = objName;
  }

  public void setParentPackageName(String pkgName)
  {
    parentPackageName = pkgName;
  }

  public void setParentKeyPath(int i, MetaPath p)
  {
    parentKeyPaths[i] = p;
  }

  public void setParentKeyPathName(int i, String name)
  {
    parentKeyPaths[i] = new MetaPath(name, DataType2.simpleOrdinal);
  }

  public void setParent(FieldContainer parent)
  {
    parentObject = parent;
  }

  public void setParentKeyField(int i, AbstractField keyField)
  {
    parentKeyFields[i] = keyField;
  }

  boolean resolve(AbstractConnection connection)
  {
    MetaPackage mp;
    NativeMetaDatabase schema = getOwner().getEntity().getSchema();

    // A missing package name means the owner's own package.
    if (parentPackageName == null)
      mp = getOwner().getEntity().metaPackage;
    else
      mp = schema.findPackage(parentPackageName);

    if (mp == null)
      return false;

    MetaObject obj = null;

    if (parentComplex == null)
    {
      obj = mp.getObjectByName(parentObjectName);
      parentObject = obj;
    }
    else
    {
      obj = mp.getObjectByName(parentObjectName);
      // With a complex path, the parent is the field container inside obj that the path names.
      parentObject = (FieldContainer) parentComplex.resolve(obj, false);
    }

    if (parentObject == null)
      return false;
    for (int i = 0; i < parentKeyPaths.length; i++)
    {
      // Parent key paths are resolved from the top-level object even when the parent is a complex
      // field, so they must be full paths from that object. The first failure returns false at
      // once, leaving later slots as they were.
      parentKeyFields[i] = (AbstractField) parentKeyPaths[i].resolve(obj, false);

      if (parentKeyFields[i] == null)
        return false;
    }
    return true;
  }
}
