package dratalix.phoenix6_00_1096.api.metadata;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The common element type for mapping attributes and
 * elements
 */
public abstract class MappingBase
implements MappingTags
{
/**
 * SchemaMapping fills this from the rename attribute.
 */
protected String name;

public String getName() { return name; }
public void setName(String name) { this.name = name; }

// Tests whether the current event is a start element with the given name
static protected boolean isElement(XMLStreamReader xReader, String tagName)
{
	// Other event types return false, so callers can test every event in a loop. Only the local
	// name is compared, and namespaces are ignored.
	if (xReader.getEventType() == XMLStreamConstants.START_ELEMENT)
		return xReader.getLocalName().equals(tagName);
	return false;
}

// Tests whether the current event is a start element with one of the given names
static protected boolean isElementOneOf(XMLStreamReader xReader, String ... tagNames)
{
	if (xReader.getEventType() == XMLStreamConstants.START_ELEMENT)
	{
		String actual = xReader.getLocalName();
		for (String tagName : tagNames)
			if (actual.equals(tagName))
				return true;
	}
	return false;
}

}
