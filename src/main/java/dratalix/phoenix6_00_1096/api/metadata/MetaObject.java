/*
 * Models one top-level metadata object: an ordered list of fields with a name index, plus parent
 * and child relationships, with permission and state bits packed into one int. It is built either
 * by parse, which reads an Object element with Fields, Children and Parents, or through the add
 * and set methods. Missing attributes take their defaults from the schema's factory object, and
 * writeTo writes the same layout, leaving out attributes equal to those defaults. Once objects are
 * loaded, postInitialize gives fields their paths and resolves relationships, dropping any that
 * fail, so lookups such as findParent see only resolved links.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.schematool.TextUtils;
import dratalix.phoenix6_00_1096.api.type.DataType2;

public abstract class MetaObject extends MetadataBase implements FieldContainer
{
  static String footprint = "$Revision$";
  protected ObjectType tableType;
  protected String label;

  /**
   * Bit set holding the B_ flags; it starts with query, insert, update, delete and New on, and
   * query-deleted and optimize-IN off.
   */
  protected int _flags = DEFAULT_FLAGS;

  /**
   * Adds up to 0x4F: bits 0x01, 0x02, 0x04 and 0x08 plus 0x40.
   */
  protected static final int DEFAULT_FLAGS = MetaObject.B_CanQuery | MetaObject.B_CanInsert
      | MetaObject.B_CanUpdate | MetaObject.B_CanDelete | MetaObject.B_New;

  protected MetaPackage metaPackage;

  /**
   * The ordered list and the name index below are kept in step by the add, remove and replace
   * methods here; changing the list returned by getFields or getMemberList bypasses the index.
   */
  private final ArrayList<MetaField> fields;
  private final HashMap<String, MetaField> fieldsByName;

  /**
   * Relationships whose key fields are fields of this object and whose parent key fields live in
   * another object or complex field.
   */
  protected final ArrayList<ParentRelationship> parents;

  protected final ArrayList<ChildRelation> children;

  protected String primaryTableName;

  /**
   * Delegates through the package, so a package must be set.
   */
  public NativeMetaDatabase getSchema()
  {
    return metaPackage.getSchema();
  }

  public MetaPackage getMetaPackage()
  {
    return metaPackage;
  }

  @Override
  public MetaObject getEntity()
  {
    return this;
  }

  /**
   * Leaves primaryTableName null and the table type TABLE; the flags come from DEFAULT_FLAGS, so a
   * new object counts as New until parse clears it.
   */
  public MetaObject(MetaPackage pkg)
  {
    this.metaPackage = pkg;
    parents = new ArrayList<ParentRelationship>();
    children = new ArrayList<ChildRelation>();

    fieldsByName = new HashMap<String, MetaField>();
    fields = new ArrayList<MetaField>();
    this.primaryTableName = null;
    this.tableType = ObjectType.TABLE;
  }

  /**
   * New sits at 0x40 and optimize-IN at 0x80, above the five permission bits 0x01 to 0x10, so no
   * setter disturbs another flag.
   */
  protected final static int B_New = 0x40;
  protected final static int B_OptimizeIN = 0x80;

  public void setNew(boolean newer)
  {
    // Clears the bit, then ORs it back only when asked; for example, flags 0x4F with newer false
    // give 0x0F.
    _flags = (_flags & ~B_New) | (newer ? B_New : 0);
  }

  public boolean isNew()
  {
    return (_flags & B_New) != 0;
  }

  public void setOptimizeIN(boolean newer)
  {
    _flags = (_flags & ~B_OptimizeIN) | (newer ? B_OptimizeIN : 0);
  }

  public boolean isOptimizeIN()
  {
    return (_flags & B_OptimizeIN) != 0;
  }

  /**
   * Subclasses supply the concrete field types: parseFields calls createField for plain native
   * types and createArrayField for types starting with '*'.
   */
  public abstract AbstractField createField(FieldContainer parentContainer, String nativeType);

  public abstract ComplexField createArrayField(FieldContainer parentContainer, ComplexKind kind,
      int elements);

  /**
   * Hooks that let subclasses return their own relationship types; parseChildren and parseParents
   * call them with the keyParts count.
   */
  protected ParentRelationship createParent(int parts)
  {
    return new ParentRelationship(this, parts);
  }

  protected ChildRelation createChild(int parts)
  {
    return new ChildRelation(this, parts);
  }

  @Override
  protected void copyFrom(MetadataBase m)
  {
    // Besides the base state, only flags, table type and label are copied; fields, relationships,
    // package and primary table name stay as they are. The cast throws ClassCastException if m is
    // not a MetaObject.
    super.copyFrom(m);
    MetaObject ane = (MetaObject) m;
    _flags = ane._flags;
    tableType = ane.tableType;
    label = ane.label;
  }

  protected void parse(XMLStreamReader reader) throws XMLStreamException
  {
    // A parsed object is no longer New, whatever the defaults say.
    _flags &= ~B_New;

    name = reader.getAttributeValue(null, "name");
    this.primaryTableName = reader.getAttributeValue(null, "PrimaryTableName");

    // Each permission missing from the element takes the value held by the schema's factory
    // object, the same object writeTo compares against, so omitted attributes survive a round
    // trip.
    MetaObject defaultValues = metaPackage.schema.metaFactory;
    setCanQuery(getBooleanAttribute(reader, null, "canQuery",
      defaultValues.isCanQuery()));
    setCanInsert(getBooleanAttribute(reader, null, "canInsert",
      defaultValues.isCanInsert()));
    setCanUpdate(getBooleanAttribute(reader, null, "canUpdate",
      defaultValues.canUpdate()));
    setCanDelete(getBooleanAttribute(reader, null, "canDelete",
      defaultValues.isCanDelete()));
    setCanQueryDeleted(getBooleanAttribute(reader, null, "canQueryDeleted",
      defaultValues.isCanQueryDeleted()));
    setOptimizeIN(getBooleanAttribute(reader, null, "optimizeIN",
      defaultValues.isOptimizeIN()));

    this.tableType = ObjectType.parse(reader.getAttributeValue(null, "tableType"));
    this.label = TextUtils.normalize(reader.getAttributeValue(null, "label"));

    // The nested parse methods consume their own end tags, so the only END_ELEMENT this loop sees
    // is the one closing Object; text between elements is skipped.
    for (int e = reader.next(); e != XMLStreamReader.END_ELEMENT; e = reader.next())
    {
      switch (e)
      {
      case XMLStreamReader.START_ELEMENT:
        String tagName = reader.getLocalName();
        if (tagName.compareTo("Fields") == 0)
          parseFields(reader, this);
        else
          if (tagName.compareTo("Children") == 0)
          {
            parseChildren(reader);
          }
          else
          {
            // Any child tag other than Fields or Children is checked against Parents.
            requireStartElement(reader, "Parents");
            parseParents(reader);
          }
        break;

      case XMLStreamReader.CHARACTERS:
        break;

      }
    }
  }

  /**
   * Collects every Field element first and hands the whole batch to the container in one
   * addMembers call, so name clashes are handled once, against the fields already present.
   */
  protected void parseFields(XMLStreamReader reader, FieldContainer pc) throws XMLStreamException
  {
    ArrayList<MetaField> fields = new ArrayList<MetaField>();
    ComplexField arrayField;
    for (int e = reader.next(); e != XMLStreamReader.END_ELEMENT; e = reader.next())
    {
      switch (e)
      {
      case XMLStreamReader.START_ELEMENT:
        requireStartElement(reader, "Field");
        String dataName = reader.getAttributeValue(null, "nativeType");
        dataName = TextUtils.normalize(dataName);
        MetaField pf;
        // A native type starting with '*' marks a complex field: the rest must be a ComplexKind
        // constant name, because valueOf throws IllegalArgumentException otherwise, and arraySize
        // defaults to 0 when absent.
        if (dataName.charAt(0) == '*')
        {
          ComplexKind ak = ComplexKind.valueOf(dataName.substring(1));
          int se = getIntAttribute(reader, null, "arraySize", 0);
          arrayField = createArrayField(this, ak, se);
          pf = arrayField;
        }
        else
        {
          AbstractField f = createField(this, dataName);
          pf = f;
        }

        pf.parse(reader);
        fields.add(pf);
        break;

      case XMLStreamReader.CHARACTERS:
        break;

      }
    }
    pc.addMembers(fields);
  }

  protected void parseChildren(XMLStreamReader reader) throws XMLStreamException
  {
    for (int e = reader.next(); e != XMLStreamReader.END_ELEMENT; e = reader.next())
    {
      switch (e)
      {
      case XMLStreamReader.START_ELEMENT:
        requireStartElement(reader, "Child");
        // keyParts defaults to 1, which matches Relationship.writeTo writing the attribute only
        // for two or more parts; the count fixes the size of the relationship's key arrays.
        int keyParts = getIntAttribute(reader, null, "keyParts", 1);
        ChildRelation pc = createChild(keyParts);
        pc.parse(reader);
        children.add(pc);
        break;

      case XMLStreamReader.CHARACTERS:
        break;

      }
    }

  }

  protected void parseParents(XMLStreamReader reader) throws XMLStreamException
  {
    for (int e = reader.next(); e != XMLStreamReader.END_ELEMENT; e = reader.next())
    {
      switch (e)
      {
      case XMLStreamReader.START_ELEMENT:
        requireStartElement(reader, "Parent");
        int keyParts = getIntAttribute(reader, null, "keyParts", 1);
        ParentRelationship pr = createParent(keyParts);
        pr.parse(reader);
        parents.add(pr);
        break;

      case XMLStreamReader.CHARACTERS:
        break;

      }
    }
  }

  /**
   * Writes the attributes first, then the writeContent hook, then the nested elements, because
   * StAX attributes must come before any nested element. Permissions are written only where they
   * differ from the factory object's values, mirroring the defaults used by parse.
   */
  void writeTo(XMLStreamWriter w) throws XMLStreamException
  {
    int i;
    w.writeStartElement("Object");
    w.writeAttribute("name", name);
    if (primaryTableName != null)
      w.writeAttribute("PrimaryTableName", primaryTableName);

    MetaObject defaultValues = metaPackage.schema.metaFactory;
    if (isCanQuery() != defaultValues.isCanQuery())
      w.writeAttribute("canQuery", Boolean.toString(isCanQuery()));
    if (isCanInsert() != defaultValues.isCanInsert())
      w.writeAttribute("canInsert", Boolean.toString(isCanInsert()));
    if (canUpdate() != defaultValues.canUpdate())
      w.writeAttribute("canUpdate", Boolean.toString(canUpdate()));
    if (isCanDelete() != defaultValues.isCanDelete())
      w.writeAttribute("canDelete", Boolean.toString(isCanDelete()));
    if (isCanQueryDeleted() != defaultValues.isCanQueryDeleted())
      w.writeAttribute("canQueryDeleted", Boolean.toString(isCanQueryDeleted()));

    // optimizeIN is written only when set; it is not compared with the factory object.
    if (isOptimizeIN())
      w.writeAttribute("optimizeIN", Boolean.toString(isOptimizeIN()));

    if (!tableType.isDefault())
      w.writeAttribute("tableType", tableType.toString());
    if (label != null)
      w.writeAttribute("label", label);

    writeContent(w);
    // Fields is always written, even when empty, while Children and Parents appear only when they
    // have entries.
    w.writeStartElement("Fields");
    for (MetaField pf : fields)
    {
      pf.writeXml(w);
    }
    w.writeEndElement(); // Fields

    int count = children.size();
    if (count > 0)
    {
      w.writeStartElement("Children");
      for (i = 0; i < count; i++)
      {
        children.get(i).writeTo(w);
      }
      w.writeEndElement(); // Children
    }

    count = parents.size();
    if (count > 0)
    {
      w.writeStartElement("Parents");
      for (i = 0; i < count; i++)
      {
        // ParentRelationship.writeTo reads the resolved parent object, so parents must have been
        // resolved or set before writing.
        parents.get(i).writeTo(w);
      }
      w.writeEndElement(); // Parents
    }
    w.writeEndElement(); // Object
  }

  /**
   * Empty hook for subclasses; it runs before the first nested element is opened, so only
   * attributes may be written here.
   */
  protected void writeContent(XMLStreamWriter w) throws XMLStreamException
  {

  }

  /**
   * Names and appends each field with no duplicate check of its own; what a name clash does is
   * left to assignName.
   */
  public void addFields(ArrayList<? extends MetaField> f)
  {
    for (MetaField pf : f)
    {
      assignName(pf, fieldsByName);
      fields.add(pf);
    }
  }

  @Override
  public void addMembers(ArrayList<MetaField> f)
  {
    if (fields == null)
      addFields(f);
    else
    {
      // Incoming fields whose names are already indexed are dropped, and the removal is made on
      // the caller's list itself. For example, with the index holding {id} and f as [id, code], f
      // becomes [code] and only code is added. Fields within the same batch are not compared with
      // each other here.
      for (Iterator<MetaField> iter = f.iterator(); iter.hasNext();)
      {
        MetaField field = iter.next();
        if (fieldsByName.containsKey(field.getName()))
          iter.remove();
      }
    }

    for (MetaField pf : f)
    {
      assignName(pf, fieldsByName);
      fields.add(pf);
    }

  }

  @Override
  public void addMember(MetaField f)
  {
    // Unlike addMembers, nothing is checked against existing names before assignName.
    assignName(f, fieldsByName);
    fields.add(f);
  }

  /**
   * Remove a field.
   * 
   * @param f field to remove
   * 
   */
  public void removeField(MetaField f)
  {
    // The index entry is removed only if the field was actually in the list.
    if (fields.remove(f))
      fieldsByName.remove(f.getName());
  }

  @Override
  public void replaceMember(MetaField placeholder, MetaField f)
  {
    // Matches by identity, keeps the position and moves the index entry from the placeholder's
    // name to f; nothing changes when the placeholder is not in the list.
    for (int i = 0; i < fields.size(); i++)
    {
      if (fields.get(i) == placeholder)
      {
        fields.set(i, f);
        fieldsByName.remove(placeholder.name);
        assignName(f, fieldsByName);
        break;
      }
    }

  }

  /**
   * Swap a field position.
   * 
   * @param f field to move
   * @param index position to swap it to.
   */
  public void swapFieldPosition(AbstractField f, int index)
  {
    // For example, with fields [a, b, c], swapFieldPosition(c, 0) gives oldIndex 2 and movedField
    // a, and the result is [c, b, a]. The name index is untouched because only positions change.
    int oldIndex = fields.indexOf(f);
    MetaField movedField = fields.get(index);
    fields.set(index, f);
    fields.set(oldIndex, movedField);
  }

  /**
   * Permission bits 0x01 to 0x10; all except query-deleted are on in DEFAULT_FLAGS.
   */
  protected final static int B_CanQuery = 0x001;
  protected final static int B_CanInsert = 0x002;
  protected final static int B_CanUpdate = 0x004;
  protected final static int B_CanDelete = 0x008;
  protected final static int B_CanQueryDeleted = 0x010;

  public void setCanQuery(boolean canQueryFlag)
  {
    _flags = (_flags & ~B_CanQuery) | (canQueryFlag ? B_CanQuery : 0);
  }

  public boolean isCanQuery()
  {
    return (_flags & B_CanQuery) != 0;
  }

  public void setCanInsert(boolean canInsertFlag)
  {
    _flags = (_flags & ~B_CanInsert) | (canInsertFlag ? B_CanInsert : 0);
  }

  public boolean isCanInsert()
  {
    return (_flags & B_CanInsert) != 0;
  }

  public void setCanDelete(boolean canDeleteFlag)
  {
    _flags = (_flags & ~B_CanDelete) | (canDeleteFlag ? B_CanDelete : 0);
  }

  public boolean isCanDelete()
  {
    return (_flags & B_CanDelete) != 0;
  }

  public void setCanUpdate(boolean canUpdate)
  {
    _flags = (_flags & ~B_CanUpdate) | (canUpdate ? B_CanUpdate : 0);
  }

  public boolean canUpdate()
  {
    return (_flags & B_CanUpdate) != 0;
  }

  public void setCanQueryDeleted(boolean queryableFlag)
  {
    _flags = (_flags & ~B_CanQueryDeleted) | (queryableFlag ? B_CanQueryDeleted : 0);
  }

  public boolean isCanQueryDeleted()
  {
    return (_flags & B_CanQueryDeleted) != 0;
  }

  /**
   * Returns the internal list, not a copy, so additions or removals through it skip fieldsByName.
   */
  public ArrayList<MetaField> getFields()
  {
    return fields;
  }

  public int getFieldCount()
  {
    return fields.size();
  }

  @Override
  public List<MetaField> getMemberList()
  {
    return fields;
  }

  public MetaField getFieldAt(int position)
  {
    // The position indexes the ordered list; a position out of range throws
    // IndexOutOfBoundsException.
    return fields.get(position);
  }

  @Override
  public MetaField getMemberAt(int i)
  {
    return fields.get(i);
  }

  /**
   * Looks up the name index and returns null when no field has that name.
   */
  @Override
  public MetaField getMemberByName(String name)
  {
    return fieldsByName.get(name);
  }

  public int getChildCount()
  {
    return children.size();
  }

  public ChildRelation getChild(int i)
  {
    return children.get(i);
  }

  public List<ChildRelation> getChildren()
  {
    return children;
  }

  public int getParentCount()
  {
    return parents.size();
  }

  /**
   * Linear scan that returns the first relationship whose name equals the argument; a null name
   * throws NullPointerException from compareTo.
   */
  public ParentRelationship getParentByName(String name)
  {
    int parentCount = parents.size();
    ParentRelationship pr;
    for (int i = 0; i < parentCount; i++)
    {
      pr = parents.get(i);
      if (name.compareTo(pr.getName()) == 0)
        return pr;
    }
    return null;

  }

  public ChildRelation getChildByName(String name)
  {
    int childCount = children.size();
    ChildRelation cr;
    for (int i = 0; i < childCount; i++)
    {
      cr = children.get(i);
      if (name.compareTo(cr.getName()) == 0)
        return cr;
    }
    return null;

  }

  public ParentRelationship getParent(int i)
  {
    return parents.get(i);
  }

  /**
   * Compares only the first key part, by identity, so a multi-part relationship is found by its
   * leading field.
   */
  public ParentRelationship findParentByField(AbstractField field)
  {
    ParentRelationship pr;
    int parentCount = parents.size();
    for (int i = 0; i < parentCount; i++)
    {
      pr = parents.get(i);
      if (pr.getKeyField() == field)
        return pr;
    }
    return null;
  }

  /**
   * addChild and addParent append without checking for duplicates.
   */
  public void addChild(ChildRelation child)
  {
    children.add(child);
  }

  public void addParent(ParentRelationship parent)
  {
    parents.add(parent);
  }

  /**
   * Removes every listed relation; MetaPackage.postInitialize uses it to drop child relations that
   * have no matching parent.
   */
  void removeChildren(ArrayList<ChildRelation> c_al)
  {
    children.removeAll(c_al);
  }

  /**
   * All three checks are identity comparisons: the relation's key field in this object, its child
   * entity, and its first key part.
   */
  public ChildRelation findChild(AbstractField childField, MetaObject child,
      AbstractField childParentField)
  {
    ChildRelation pr;
    int childCount = children.size();

    for (int i = 0; i < childCount; i++)
    {
      pr = children.get(i);
      if (pr.getKeyField() == childField && pr.getChildEntity() == child
          && pr.getFirstKeyPart() == childParentField)
        return pr;
    }
    return null;
  }

  /**
   * Finds the parent relationship that mirrors the given child relation. It must have the same
   * parent object and key count, and at every position j the child relation's key part must equal
   * this relationship's key field, and its key field must equal the parent key field. A single
   * mismatch leaves matched false even though the inner loop keeps running.
   */
  public ParentRelationship findParent(ChildRelation pcr)
  {
    ParentRelationship pr;
    int keyCount = pcr.getKeyPartCount();
    MetaObject parentObject = pcr.getEntity();
    int parentCount = parents.size();

    for (int i = 0; i < parentCount; i++)
    {
      pr = parents.get(i);
      if (pr.getParentObject() == parentObject && pr.getKeyPartCount() == keyCount)
      {
        boolean matched = true;
        for (int j = 0; j < keyCount; j++)
        {
          if (pcr.getKeyPart(j) != pr.getKeyFieldAt(j))
            matched = false;
          else
            if (pcr.getKeyFieldAt(j) != pr.getParentKeyFieldAt(j))
              matched = false;
        }
        if (matched)
          return pr;
      }
    }
    return null;
  }

  public ParentRelationship findParentByKey(AbstractField fromField, MetaObject parentObject,
      AbstractField toParentField)
  {
    ParentRelationship pr;
    int parentCount = parents.size();

    for (int i = 0; i < parentCount; i++)
    {
      pr = parents.get(i);
      if (pr.getKeyField() == fromField && pr.getParentObject() == parentObject
          && pr.getParentKeyField() == toParentField)
        return pr;
    }
    return null;
  }

  /**
   * Resolving relationships looks up packages and objects by name, so a target that is not yet
   * loaded makes resolve fail and the relationship is dropped. A field without a path first gets
   * one built from its name, using the simple ordinal for AbstractField and the kind code for
   * complex fields.
   */
  public void postInitialize(RestSession session) throws ConversionException
  {
    // turn strings into paths
    for (MetaField mf : fields)
    {
      if (mf.path == null)
      {
        if (mf instanceof AbstractField)
          mf.path = new MetaPath(mf.name, DataType2.simpleOrdinal);
        else
        {
          // Any field that is not an AbstractField is cast to ComplexField here, so another
          // MetaField kind throws ClassCastException.
          ComplexField cpf = (ComplexField) mf;
          mf.path = new MetaPath(mf.name, cpf.kind.getCode());
        }
      }
      mf.postInitialize(session);
    }

    ParentRelationship pr;
    ChildRelation cr;
    int parentCount = parents.size();
    TraceLogger2 tl = getSchema().metaContext.getLogger();
    int i;
    // Failed relationships are collected and removed after the loop, because removing them inside
    // the indexed loop would shift later entries and skip them.
    ArrayList<ParentRelationship> tobeRemoved = null;
    for (i = 0; i < parentCount; i++)
    {
      pr = parents.get(i);
      if (!pr.resolve(session))
      {
        if (tobeRemoved == null)
          tobeRemoved = new ArrayList<ParentRelationship>();
        // The log message is built only when FINEST logging is on.
        if (tl.isFinestLoggable())
        {
          tl.setMessage("Ignoring relationship");
          tl.addDetail("ParentRelationship", pr.getName());
          tl.addDetail("ObjectName", getName());
          tl.log(Level.FINEST, "MetaNativeObject.PostInitialize");
        }
        tobeRemoved.add(pr);
      }
    }
    if (tobeRemoved != null)
      parents.removeAll(tobeRemoved);

    int cap = children.size();
    ArrayList<ChildRelation> toBeRemoved = null;
    for (i = 0; i < cap; i++)
    {
      cr = children.get(i);
      if (!cr.resolve(session))
      {
        if (toBeRemoved == null)
          toBeRemoved = new ArrayList<ChildRelation>();
        if (tl.isFinestLoggable())
        {
          tl.setMessage("Ignoring relationship");
          tl.addDetail("childRelationship", cr.getName());
          tl.addDetail("ObjectName", getName());
          tl.log(Level.FINEST, "MetaNativeObject.postInitialize");
        }
        toBeRemoved.add(cr);
      }
    }
    if (toBeRemoved != null)
      children.removeAll(toBeRemoved);

  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getPrimaryTableName()
  {
    return primaryTableName;
  }

  public void setPrimaryTableName(String primaryTableName)
  {
    this.primaryTableName = primaryTableName;
  }

  /**
   * An object has no enclosing container.
   */
  @Override
  public FieldContainer getContainer()
  {
    return null;
  }

  @Override
  public String toString()
  {
    return name;
  }

  public void setTableType(ObjectType type)
  {
    this.tableType = type;
  }

  public ObjectType getTableType()
  {
    return tableType;
  }

  /**
   * The qualified name is the bare name, without the package.
   */
  @Override
  public String getQualifiedName()
  {
    return name;
  }
}
