/*
 * Reads a UseSchema element's name attribute and moves the reader past its content.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class UseSchema extends MetadataBase
{

static String footprint = "$Revision$";
	
/**
 * The loop stops at the first end element, which is this element's own only when it has no child
 * elements.
 */
void readFrom(XMLStreamReader xReader) throws XMLStreamException
{
	name = xReader.getAttributeValue(null, "name");
	// Read to end element
	for (int event = xReader.next(); event != XMLStreamConstants.END_ELEMENT; event = xReader.next())
	{
	}
}

}
