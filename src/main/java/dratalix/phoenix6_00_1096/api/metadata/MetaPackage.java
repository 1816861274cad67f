/*
 * Holds the objects of one package in insertion order, with a name index built lazily, plus New
 * and Default bits. parse reads a Package element and its Object children, taking the isDefault
 * default from the schema's root package, and writeTo writes the same shape back. postInitialize
 * first lets each object resolve its own relationships. It then drops any child relation whose
 * child object has no matching parent relation pointing back, so both directions agree.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;

public abstract class MetaPackage extends dratalix.phoenix6_00_1096.api.metadata.MetadataBase
{
  protected ArrayList<MetaObject> objects;
  /**
   * Created on the first add; until then getObjectByName returns null for any name.
   */
  protected HashMap<String, MetaObject> objectsByName;

  protected final NativeMetaDatabase schema;

  /**
   * Packages start as New and Default: 0x20 | 0x40 = 0x60.
   */
  private int _flags = B_Default | B_New;
  private static final int B_New = 0x40;
  private static final int B_Default = 0x20;

  protected MetaPackage(NativeMetaDatabase p)
  {
    this.schema = p;
    objects = new ArrayList<MetaObject>();
  }

  public NativeMetaDatabase getSchema()
  {
    return schema;
  }

  public boolean isDefault()
  {
    return (_flags & B_Default) != 0;
  }

  public void setDefault(boolean b)
  {
    _flags = (_flags & ~B_Default) | (b ? B_Default : 0);
  }

  public void setNew(boolean b)
  {
    _flags = (_flags & ~B_New) | (b ? B_New : 0);
  }

  public boolean isNew()
  {
    return (_flags & B_New) != 0;
  }

  public abstract MetaObject createObject();

  public abstract MetaObject createObjectFor(MetaObject obj, MetaField f);

  protected void parse(XMLStreamReader reader) throws XMLStreamException
  {
    _flags &= ~B_New;

    name = reader.getAttributeValue(null, "name");
    // A missing isDefault takes the root package's value, which writeTo also compares against, so
    // the attribute survives a round trip.
    setDefault(getBooleanAttribute(reader, null, "isDefault", schema.rootPackage.isDefault()));
    ArrayList<MetaObject> ologs = new ArrayList<MetaObject>();

    for (int e = reader.next(); e != XMLStreamReader.END_ELEMENT; e = reader.next())
    {
      switch (e)
      {
      case XMLStreamReader.START_ELEMENT:
        requireStartElement(reader, "Object");
        MetaObject objectMeta = createObject();
        objectMeta.parse(reader);
        ologs.add(objectMeta);
        break;

      default:
        break;

      }
    }
    // Objects are added only after the whole element has been read.
    addObjects(ologs);
  }

  void writeTo(XMLStreamWriter w) throws XMLStreamException
  {
    w.writeStartElement("Package");
    w.writeAttribute("name", name);

    if (isDefault() != schema.rootPackage.isDefault())
      w.writeAttribute("isDefault", Boolean.toString(isDefault()));

    writeContent(w);
    for (MetaObject obj : objects)
    {
      obj.writeTo(w);
    }
    w.writeEndElement(); // Package
  }

  protected void writeContent(XMLStreamWriter w) throws XMLStreamException
  {

  }

  public int getObjectCount()
  {
    return objects.size();
  }

  public List<MetaObject> getObjects()
  {
    return objects;
  }

  public MetaObject getObject(int i)
  {
    return objects.get(i);
  }

  /**
   * An object whose name is already present replaces the index entry, but both objects stay in the
   * list, so getObjectByName then finds the later one.
   */
  public void addObjects(List<? extends MetaObject> objs)
  {
    if (null == objectsByName)
      objectsByName = new HashMap<String, MetaObject>();
    for (MetaObject obj : objs)
    {
      objects.add(obj);
      objectsByName.put(obj.getName(), obj);
    }
  }

  public void addObject(MetaObject obj)
  {
    if (objectsByName == null)
      objectsByName = new HashMap<String, MetaObject>();
    objects.add(obj);
    objectsByName.put(obj.getName(), obj);
  }

  public MetaObject getObjectByName(String name)
  {
    if (objectsByName == null)
      return null;
    else
      return objectsByName.get(name);
  }

  /**
   * The old key is removed before setName so the index stays consistent; at least one object must
   * have been added, since the index is otherwise null.
   */
  public void renameObject(MetaObject mo, String newName)
  {
    objectsByName.remove(mo.name);
    mo.setName(newName);
    objectsByName.put(mo.name, mo);
  }

  /**
   * This method declares no exception yet calls MetaObject.postInitialize, so ConversionException
   * is unchecked and propagates out of here.
   */
  void postInitialize(RestSession session)
  {
    int count = objects.size();
    MetaObject obj;
    for (int i = 0; i < count; i++)
    {
      obj = objects.get(i);
      obj.postInitialize(session);
    }

    TraceLogger2 tl = getSchema().metaContext.getLogger();
    // validate children - remove any invalid
    ArrayList<ChildRelation> childrenToRemove;
    // This second pass needs the first to be complete, because findParentByKey compares resolved
    // parent objects and key fields on the child entity.
    for (int i = 0; i < count; i++)
    {
      childrenToRemove = null;
      obj = objects.get(i);

      int childCount = obj.getChildCount();
      for (int j = 0; j < childCount; j++)
      {
        ChildRelation cr = obj.getChild(j);
        MetaObject childEntity = cr.getChildEntity();
        // The child entity must hold a parent relation whose local key is this relation's first
        // key part, whose parent is this object and whose parent key is this relation's key field.
        ParentRelationship pr = childEntity.findParentByKey(cr.getFirstKeyPart(), obj, cr.getKeyField());
        if (pr == null)
        {
          if (childrenToRemove == null)
            childrenToRemove = new ArrayList<ChildRelation>();
          childrenToRemove.add(cr);
          if (tl.isFinestLoggable())
          {
            tl.setMessage("Ignoring relationship");
            tl.addDetail("childRelationship", cr.getName());
            tl.addDetail("parentObject", obj.getName());
            tl.log(Level.FINEST, "MetaNative.initialize");
          }
        }
      }

      // Removal waits until this object's scan has finished, so the indexed loop keeps its bounds.
      if (childrenToRemove != null)
        obj.removeChildren(childrenToRemove);
    }

  }

  @Override
  public String toString()
  {
    if (isDefault())
      return name + " (default)";
    return name;
  }

}
