/*
 * Reads a user element's name, default schema and UseSchema children from a StAX reader, logs the
 * first two at fine level, and resolves the default schema name.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class UserMeta extends MetadataBase
{

static String footprint = "$Revision$";

private UseSchema[] schemas;
private String defaultSchema;

/**
 * The reader must be on the user start element. Every child start element must be UseSchema, as
 * checked by requireStartElement, and UseSchema.readFrom consumes each child, so the first end
 * element this loop sees is the user's own.
 */
void readFrom(MetaContext context, XMLStreamReader xReader)
throws XMLStreamException
{
	name = xReader.getAttributeValue(null, "name");
	defaultSchema = xReader.getAttributeValue(null, "defaultSchema");

	if (context.logger.isFineLoggable())
	{
		context.logger.clearParameters();
		context.logger.addParameter("name", name);
		context.logger.addParameter("defaultSchemaName", defaultSchema);
		context.logger.log(Level.FINE, "MetaUser.initialize");
	}

	@SuppressWarnings("all")
	ArrayList<UseSchema> useList = new ArrayList<UseSchema>();
	for (int event = xReader.next(); event != XMLStreamConstants.END_ELEMENT; event = xReader.next())
	{
		if (event == XMLStreamConstants.START_ELEMENT)
		{
			requireStartElement(xReader, "UseSchema");
			UseSchema schema = new UseSchema();
			schema.readFrom(xReader);
			useList.add(schema);
		}
	}
	// The array may be empty, in which case getSchemaCount returns zero.
	schemas = new UseSchema[useList.size()];
	useList.toArray(schemas);
}
	
public UseSchema[] getSchemas() { return schemas; }
public void setSchemas(UseSchema[] mySchemas) { schemas = mySchemas; }

public int getSchemaCount() { return schemas.length; }
public UseSchema getSchema(int index) { return schemas[index]; }

public void setDefaultSchema(String mySchemaName){
	defaultSchema = mySchemaName;
}
/**
 * An explicit defaultSchema wins, then the first listed schema, then null; schemas must already be
 * set, by readFrom or setSchemas.
 */
public String getDefaultSchemaName()
{
	if (defaultSchema != null) return defaultSchema;
	if (schemas.length > 0)
		return schemas[0].getName();
	return null;
}

}
