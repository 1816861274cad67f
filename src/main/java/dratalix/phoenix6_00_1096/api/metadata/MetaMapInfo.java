/*
 * Reads one serialized map element from an XML stream: its name and adapter type attributes, the
 * text of its ConfigOptions and SessionOptions children and, when a connection factory is given, a
 * SchemaView list of mapped schemas. parseXml drives the read and hands the SchemaView element to
 * parseSchemaViews, which reads the version attribute and derives the case setting from the stored
 * config options. Getters and setters then expose the parsed values.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dratalix.phoenix6_00_1096.api.io.ConnectionFactory;
import dratalix.phoenix6_00_1096.api.schematool.MappedSchema;
import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Holds the serialized settings of a MetaMap and its related schema views.
 */

public class MetaMapInfo extends MetadataBase {

	private String adapterType;
	private String sessionOptions;
	private String configOptions;
	private ArrayList<MappedSchema> schemaViews;
	/**
	 * Stays 0 until a SchemaView element's version attribute is read.
	 */
	private int version = 0;
	
	public MetaMapInfo() {
		super();
	}

	
	/**
	 * Parse the data from the serialized cache
	 * @param context The metadata context
	 * @param reader The XML reader
	 * @param connFactory The factory used to look up schema views, may be null
	 * @throws XMLStreamException
	 */
	void parseXml(final MetaContext context, final XMLStreamReader reader, final ConnectionFactory connFactory) throws XMLStreamException, SqlException {

		setName(reader.getAttributeValue(null, "name"));
		adapterType = reader.getAttributeValue(null, "type");

		if (context.logger.isFineLoggable()) {
			context.logger.beginEntry();
			context.logger.appendValue("name", name);
			context.logger.appendValue("adapter", adapterType);
			context.logger.log(Level.FINE, "MetaMapInfo.initialize");
		}
		int eventTypeMapInfo = reader.next();
		// Reads children until the END_ELEMENT that closes this element, ignoring text and other
		// events between children. getElementText leaves the reader on each child's end tag.
		while (eventTypeMapInfo != XMLStreamReader.END_ELEMENT) {
			if (eventTypeMapInfo == XMLStreamReader.START_ELEMENT) {
				String localName = reader.getLocalName();

				if (localName.compareTo("ConfigOptions") == 0) {
					configOptions = reader.getElementText();
				} else if (localName.compareTo("SessionOptions") == 0) {
					sessionOptions = reader.getElementText();
				} else if (null != connFactory && localName.compareTo("SchemaView") == 0) {
					// Without a factory, a SchemaView element falls to the skip branch below.
					schemaViews = parseSchemaViews(reader, connFactory);
				} else {
					// skip elements that are not recognized
					boolean done = false;
					// Skips an unknown element with all its nested content by counting depth from
					// 1. For X containing an empty Y, the start of Y raises the depth to 2, the
					// end of Y lowers it to 1, and the end of X reaches 0.
					int depth = 1;
					while (!done) {
						int eventType = reader.next();
						if (eventType == XMLStreamReader.START_ELEMENT) {
							depth++;
						} else if (eventType == XMLStreamReader.END_ELEMENT) {
							if (0 == --depth) {
								done = true;
							}
						}
					}
				}
			}
			eventTypeMapInfo = reader.next();
		}

	}
	
	ArrayList<MappedSchema> parseSchemaViews( XMLStreamReader reader, ConnectionFactory conn) throws XMLStreamException, SqlException {
		// A missing version attribute gives 0.
		version = getIntAttribute(reader, null, "version", 0);

		ArrayList<MappedSchema> result = new ArrayList<MappedSchema>();
		
		boolean caseConform = true;
		
		// Reads the configOptions already stored by parseXml, so ConfigOptions must come before
		// SchemaView in the input. Options are semicolon-separated key=value pairs, and only
		// uppercaseidentifiers=false, in any case, turns caseConform off, e.g.
		// uppercaseidentifiers=false;x=1.
		String[] tokens = configOptions.split(";");
		for(String token : tokens) {
			String[] pair = token.split("=", 2);
			if (pair[0].equalsIgnoreCase("uppercaseidentifiers")) {
				if (2 == pair.length && pair[1].equalsIgnoreCase("false")) {
					caseConform = false;
				}
			}
		}
		
		int eventType = reader.next();
		while (eventType != XMLStreamReader.END_ELEMENT) {
			if (eventType == XMLStreamReader.START_ELEMENT) {
				requireStartElement(reader, "MappedSchema");

				// Read the name for the schema view
				final String schemaViewName = reader.getAttributeValue(null, "name");

				// add the schema to the result
				MappedSchema mappedSchema = null;
				// Each MappedSchema child is looked up by name and case setting, then parses its
				// own subtree before the next event is read.
				mappedSchema = conn.findSchemaTool(schemaViewName, caseConform);
				mappedSchema.parseXml(reader, conn);

				result.add(mappedSchema);
			}

			eventType = reader.next();
		}
		
		return result;
	}
	
	public ArrayList<MappedSchema> getSchemaViews() {
		// Null when no SchemaView was parsed, including when parseXml had no factory.
		return schemaViews;
	}

	public String getAdapterType() {
		return adapterType;
	}

	public void setAdapterType(final String adapterType) {
		this.adapterType = adapterType;
	}

	public String getSessionOptions() {
		return sessionOptions;
	}

	public void setSessionOptions(final String sessionOptions) {
		this.sessionOptions = sessionOptions;
	}

	public String getConfigOptions() {
		return configOptions;
	}

	public void setConfigOptions(final String configOptions) {
		this.configOptions = configOptions;
	}
	
	public int getVersion() {
		return version;
	}


}
