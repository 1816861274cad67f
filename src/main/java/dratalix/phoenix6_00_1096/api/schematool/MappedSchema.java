package dratalix.phoenix6_00_1096.api.schematool;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dratalix.phoenix6_00_1096.api.io.ConnectionFactory;

/**
 * A schema view that the user defined with the schema tool of an adapter, as stored in the
 * SchemaView element of a .config file. Adapters with a schema tool return it from
 * ConnectionFactory.findSchemaTool.
 */
public class MappedSchema {
	static String footprint = "$Revision$";

	/**
	 * Reads the MappedSchema element the reader is on and leaves the reader on its end tag. The
	 * base view keeps nothing of it; an adapter that offers schema views reads its own content.
	 */
	public void parseXml(XMLStreamReader reader, ConnectionFactory factory) throws XMLStreamException {
		int depth = 1;
		while (depth > 0) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT)
				depth++;
			else if (event == XMLStreamConstants.END_ELEMENT)
				depth--;
		}
	}
}
