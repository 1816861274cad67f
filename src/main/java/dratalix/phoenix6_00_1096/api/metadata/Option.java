package dratalix.phoenix6_00_1096.api.metadata;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 *   A single option (value and label) of an option set
 */
public class Option extends MetadataBase
{

  private static String footprint = "$Revision$";
  
  /** String value associated with option */
  private String value;

  /** Display label for option */
  private String label;

  /** Flag if value is default value */
  private boolean defaultValue;

  /**
   * Copy state from another option.
   * 
   * @param src
   *          source option
   */
  public void copyOptionFrom(Option src)
  {
    value = src.getValue();
    label = src.getLabel();
    defaultValue = src.isDefaultValue();
  }

  protected void parseLegacy(XMLStreamReader xsr) throws XMLStreamException
  {
    // Unlike parse, a missing label stays null here.
    value=xsr.getAttributeValue(null, "value");
    label=xsr.getAttributeValue(null, "label");
    String v=xsr.getAttributeValue(null, "defaultValue");
    defaultValue=false;
    if(v!=null)
      defaultValue=Boolean.parseBoolean(v);

    // skip to the end of the element
    while(xsr.getEventType()!=XMLStreamConstants.END_ELEMENT)
    {
      xsr.next();
    }
  }

  protected void parse(XMLStreamReader xsr) throws XMLStreamException
  {
    this.value=xsr.getAttributeValue(null, "value");
    this.label=xsr.getAttributeValue(null, "label");
    // A missing label falls back to the value. This undoes writeXml, which leaves out a label
    // equal to the value.
    if(label==null)
      label=value;
    this.defaultValue=getBooleanAttribute(xsr,null, "defaultValue", false);

    for(int event=xsr.getEventType(); event!=XMLStreamConstants.END_ELEMENT; event=xsr.next())
    {
    }
  }

  /**
   * Serialize object as XML
   * 
   * @param out
   *          XML stream
   */
  void writeXml(XMLStreamWriter out) throws XMLStreamException
  {
    out.writeEmptyElement("Option");
    // value must be non-null: it is written directly and used for the label comparison.
    out.writeAttribute("value", value);
    if (label != null&&!value.equals(label))
      out.writeAttribute("label", label);
    if (defaultValue)
      out.writeAttribute("defaultValue", "true");
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public boolean isDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(boolean defaultValue)
  {
    this.defaultValue = defaultValue;
  }

}
