package dratalix.phoenix6_00_1096.api.metadata;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;

/**
 * The relational model that MetaMapBuilder makes of a NativeMetaDatabase: one Entity (SQL schema)
 * per package with its tables, and the associations between tables of an entity.
 */
public class JoinMetadata extends MetadataBase implements MappingTags
{
  static String footprint = "$Revision$";

  final MetaContext context;
  public final NativeMetaDatabase nativeDatabase;
  final ConnectionProperties properties;
  public Entity[] entities = new Entity[0];
  public final Map<String, Entity> entitiesByName = new HashMap<String, Entity>();
  private Association[] associations = new Association[0];

  public JoinMetadata(MetaContext context, NativeMetaDatabase nativeDatabase, ConnectionProperties properties)
  {
    this.context = context;
    this.nativeDatabase = nativeDatabase;
    this.properties = properties;
  }

  /**
   * Sets the entities in list order and indexes them by name; with duplicate names the last one
   * is found by name.
   */
  public void setEntities(ArrayList<Entity> list)
  {
    entities = list.toArray(new Entity[list.size()]);
    entitiesByName.clear();
    for (Entity entity : entities)
      entitiesByName.put(entity.getName(), entity);
  }

  public void setRelationships(ArrayList<Association> list)
  {
    associations = list.toArray(new Association[list.size()]);
  }

  public int getAssociationCount()
  {
    return associations.length;
  }

  public Association getAssociation(int index)
  {
    return associations[index];
  }

  /**
   * Associations that join the two columns of the two tables, in either direction, or null when
   * there is none.
   */
  public ArrayList<Association> findAssociations(TableMeta tableA, ColumnMetadata columnA, TableMeta tableB,
      ColumnMetadata columnB)
  {
    ArrayList<Association> found = null;
    for (Association association : associations)
    {
      boolean joins = association.getParentTable() == tableA && association.getChildTable() == tableB
          && association.indexOfKeyPair(columnA, columnB) >= 0
          || association.getParentTable() == tableB && association.getChildTable() == tableA
          && association.indexOfKeyPair(columnB, columnA) >= 0;
      if (joins)
      {
        if (found == null)
          found = new ArrayList<Association>();
        found.add(association);
      }
    }
    return found;
  }

  public int getSchemaCount()
  {
    return entities.length;
  }

  public Entity getSchema(int index)
  {
    return entities[index];
  }

  /**
   * The entity of the default package, else the first one, or null when there are none.
   */
  public Entity getDefaultSchema()
  {
    for (Entity entity : entities)
      if (entity.isDefault())
        return entity;
    return entities.length > 0 ? entities[0] : null;
  }

  /**
   * The native database the model was built from.
   */
  public NativeMetaDatabase getMetadata()
  {
    return nativeDatabase;
  }

  /**
   * The stamp of the native metadata this model was built from; a session compares it with the
   * service to decide on a refresh.
   */
  public String getNativeName()
  {
    return nativeDatabase.getNativeName();
  }

  public void setNativeName(String nativeName)
  {
    nativeDatabase.setNativeName(nativeName);
  }

  /**
   * Writes the model as a MapDatabase element with one Schema element per entity, the form in
   * which the .config file keeps it.
   */
  public void write(OutputStream os) throws XMLStreamException
  {
    XmlOutput out = new XmlOutput();
    out.open(os);
    out.writeStartElement(MAP_DATABASE);
    for (Entity entity : entities)
      SchemaMapping.writeSchema(entity, context.getDriver().getTypes(), out);
    out.writeEndElement();
    out.close();
  }
}
