/*
 * Holds one Schema element of the mapping document: native name, mapped name, default and passthru
 * flags, and its table mappings, iterated in document order. readSchema builds one from a StAX
 * reader and hands each Table, Normalize or Unwind child to TableMetadata.read. writeSchema emits
 * an Entity and its tables back as XML. MapDatabase keys its map by packageName and compares name
 * as the mapped schema name.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.util6_00_000303.BoolUtil;

class SchemaMapping extends MappingBase
implements Iterable<TableMetadata>
{
final String packageName;
public final boolean isDefault;
public final boolean passthru;
private final LinkedList<TableMetadata> tables;

private SchemaMapping(String packageName, boolean isDefault, boolean passthru)
{
	this.packageName = packageName;
	this.isDefault = isDefault;
	this.passthru = passthru;
	tables = new LinkedList<TableMetadata>();
}

@Override
public Iterator<TableMetadata> iterator() { return tables.iterator(); }

/**
 * The reader must be on the Schema start element. native and rename are unescaped through
 * MetaPath, mirroring the escaping in writeSchema, and the loop leaves the reader on the matching
 * end element.
 */
static SchemaMapping readSchema(XMLStreamReader xReader, TypeInfoList<?> tList)
throws XMLStreamException
{
	String nativeSchema = MetaPath.unescape(xReader.getAttributeValue(null, "native"));
	SchemaMapping ret = new SchemaMapping(nativeSchema,
									BoolUtil.toBoolean(xReader.getAttributeValue(null, "default")),
									BoolUtil.toBoolean(xReader.getAttributeValue(null, "passthru")));

	String nameAttr = MetaPath.unescape(xReader.getAttributeValue(null, "rename"));
	ret.name = nameAttr;
				
	String schemaElement = xReader.getLocalName();
	for ( int eventType = xReader.next();
	
		  eventType != XMLStreamConstants.END_ELEMENT ||
		  ! xReader.getLocalName().equals(schemaElement);
		  
		  eventType = xReader.next())
	{
		if (isElementOneOf(xReader,TABLE, NORMALIZE, UNWIND))
		{
			TableMetadata nativeTable = TableMetadata.read(xReader, tList);
			ret.tables.add(nativeTable);
		}
	}
	return ret;
}

static void writeSchema (Entity schema, TypeInfoList<?> tList, XmlOutput xWriter)
throws XMLStreamException
{
	xWriter.writeStartElement(SCHEMA);
	xWriter.writeAttribute(NATIVE, MetaPath.escape(schema.metaPackage.name));

	xWriter.writeAttribute(RENAME, MetaPath.escape(schema.name));
	// The default and passthru attributes are written only when true.
	if (schema.isDefault)
		xWriter.writeBooleanAttribute(DEFAULT, true);
	
	if (schema.nativeFlag)
		xWriter.writeBooleanAttribute(PASSTHRU, true);
	
	int limit = schema.getTableCount();
	for (int i = 0; i < limit; i++)
	{
		// Tables whose options are ComplexTypeAction.NATIVE produce no XML, so after a write and
		// read they do not appear among this schema's tables.
		TableMeta m = schema.getTable(i);
		
		// Tables with native options are not written
		if (m.getOptions() != ComplexTypeAction.NATIVE)
			TableMetadata.writeXml(m, tList, xWriter);
	}
	
	xWriter.writeEndElement(); // Schema
}

/**
 * Shows the native name as package and the mapped name as mapped; the passthru flag prints as
 * native=true.
 */
@Override
public String toString()
{
	StringBuilder sb = new StringBuilder();
	sb.append("[package=");
	MetaPath.escapeInto(sb, packageName, true);
	sb.append("][mapped=");
	MetaPath.escapeInto(sb, name, true);
	if (isDefault)
		sb.append("][default=true");
	if (passthru)
		sb.append("][native=true");
	sb.append(']');
	return sb.toString();
}

}
