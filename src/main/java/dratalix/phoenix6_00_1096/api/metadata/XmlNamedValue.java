/*
 * Reads one XML element into a name, taken from its name attribute, and a value, taken from its
 * text.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlNamedValue extends MetadataBase
{
	static String footprint = "$Revision$";
    
    private String value;
    
    void parseXml(XMLStreamReader reader)
        throws XMLStreamException
    {
        // Read before getElementText, which moves the reader to the end tag.
        this.name = reader.getAttributeValue((String)null,"name");
        this.value = reader.getElementText();
    }
    
    public String getValue() {return this.value;}
}
