/*
 * Base for relationships: it holds the owning container and a fixed-size array of local key
 * fields, and it reads and writes the shared name, canNavigate and keyParts attributes.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class Relationship extends MetadataBase
{
  static String footprint = "$Revision$";

  protected FieldContainer owner;
  /**
   * The length is set once by the constructor; slot 0 is the leading key.
   */
  protected final AbstractField keyParts[];
  protected boolean canNavigate = true;

  protected Relationship(FieldContainer theMetaObject, int keyPartCount)
  {
    this.owner = theMetaObject;
    keyParts = new AbstractField[keyPartCount];
  }

  protected void parse(XMLStreamReader reader) throws XMLStreamException
  {
    name = reader.getAttributeValue(null, "name");
    canNavigate = getBooleanAttribute(reader, null, "canNavigate", true);
  }

  /**
   * Writes attributes only: a subclass opens the element first and adds nested elements
   * afterwards, since attributes must come before content. keyParts is left out for a single part,
   * matching the parse default of 1.
   */
  void writeTo(XMLStreamWriter w) throws XMLStreamException
  {
    w.writeAttribute("name", name);
    if (!canNavigate)
      w.writeAttribute("canNavigate", "false");
    if (keyParts.length > 1)
      w.writeAttribute("keyParts", Integer.toString(keyParts.length));
    writeContent(w);
  }

  protected void writeContent(XMLStreamWriter w) throws XMLStreamException
  {

  }

  public MetaObject getEntity()
  {
    return owner.getEntity();
  }

  public FieldContainer getOwner()
  {
    return owner;
  }

  public AbstractField getKeyField()
  {
    return keyParts[0];
  }

  public AbstractField getKeyFieldAt(int i)
  {
    return keyParts[i];
  }

  public int getKeyPartCount()
  {
    return keyParts.length;
  }

  public void setKeyField(int i, MetaField f)
  {
    // The cast throws ClassCastException for a field that is not an AbstractField.
    keyParts[i] = (AbstractField) f;
  }

  public boolean isCanNavigate()
  {
    return canNavigate;
  }

  public void setCanNavigate(boolean canNavigate)
  {
    this.canNavigate = canNavigate;
  }
}
