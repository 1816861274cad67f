/*
 * Reads and writes the MapDatabase element of a mapping document through StAX. read takes the
 * identifier-mapping flags, the keyword suffix and the special-character behavior from attributes,
 * then collects each nested Schema element into a map keyed by native schema name. skip consumes
 * the same element and only records its native timestamp. Both read and skip push a
 * nativeTimestamp attribute into the MetaContext and its join metadata. write emits that timestamp
 * back, with settings taken from connection properties and, when join metadata exists and database
 * info is enabled, one Schema element per context entity.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.props.BasePropertyDefinitions;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.util6_00_000303.BoolUtil;

/**
 * Identifier mapping settings and schema mappings read from
 * a MapDatabase element
 */
public class MapDatabase extends MappingBase
{
/**
 * Keyed by each mapping's native (package) name, so a later Schema element with the same native
 * name replaces an earlier one; lookups by mapped name must scan the values.
 */
private final Map<String, SchemaMapping> schemas;
private boolean uppercaseIdentifiers;
private boolean useIntegrationNames; // Does Phoenix use integration names
private boolean mapSystemColumnNames;
/**
 * Index into BasePropertyDefinitions.SPECIAL_CHAR_VALUES, the same table write uses to turn the
 * index back into text.
 */
private int specialCharBehavior;
private String keywordConflictSuffix;

private MapDatabase() { schemas = new HashMap<String, SchemaMapping>(); }

public SchemaMapping getSchema(String schemaName) { return schemas.get(schemaName); }

public boolean isUppercaseIdentifiers() { return uppercaseIdentifiers; }

public boolean isUseIntegrationNames() { return useIntegrationNames; } 

public boolean isMapSystemColumnNames() { return mapSystemColumnNames; }

public int getSpecialCharBehavior() { return specialCharBehavior; }

public String getKeywordConflictSuffix() { return keywordConflictSuffix; }

/**
 * Linear scan over the mapped (renamed) names, since the map key is the native name.
 */
public boolean hasSchemaName(String name)
{
	for (SchemaMapping sm : schemas.values())
		if ( sm.name.equals(name) )
			return true;
	return false;
}

/**
 * Returns the mapped name of the first mapping flagged default in HashMap iteration order, or null
 * when none is flagged.
 */
public String getDefaultSchema()
{
	for (SchemaMapping sm : schemas.values())
		if ( sm.isDefault )
			return sm.name;
	return null;
}

/**
 * The reader must be on the MapDatabase start element, because attributes are read from the
 * current event and the loop runs until the end element with that same local name. Children other
 * than Schema are stepped over event by event, while SchemaMapping.readSchema consumes a whole
 * Schema subtree up to its own end tag before the loop continues.
 */
public static MapDatabase read(XMLStreamReader xReader, MetaContext context)
throws XMLStreamException
{
	MapDatabase ret = new MapDatabase();
	readNativeTimestamp(xReader, context);
	ret.uppercaseIdentifiers = BoolUtil.toBoolean(xReader.getAttributeValue(null, "uppercaseidentifiers"));
	ret.useIntegrationNames = BoolUtil.toBoolean(xReader.getAttributeValue(null, "useintegrationnames"));
	ret.mapSystemColumnNames = BoolUtil.toBoolean(xReader.getAttributeValue(null, "mapsystemcolumnnames"));
	ret.keywordConflictSuffix = xReader.getAttributeValue(null, "keywordconflictsuffix");

	String scbStr = xReader.getAttributeValue(null, "specialcharbehavior");
	int scb = StringUtils.indexOf(BasePropertyDefinitions.SPECIAL_CHAR_VALUES,
										  scbStr);
	// Example: an attribute value that is not in SPECIAL_CHAR_VALUES gives a negative index, so
	// the default of the specialcharbehavior property registered for the driver URL is used; the
	// cast requires that default to be a Short.
	if ( scb < 0 )
	{
		short defValue = ((Short) MetaContext.findPropertyDefinitions(context.driver.getUrl()).getSettings()
		.findProperty("specialcharbehavior").getDefaultValue()).shortValue();
		scb = defValue;
	}
	ret.specialCharBehavior = scb;

	String mainElement = xReader.getLocalName();
	for ( int eventType = xReader.next(); eventType != XMLStreamConstants.END_ELEMENT || ! xReader.getLocalName().equals(mainElement); eventType = xReader.next())
	{
		if (isElement(xReader, SCHEMA))
		{
			SchemaMapping schema = SchemaMapping.readSchema(xReader, context.driver.getTypes());
			ret.schemas.put(schema.packageName, schema);
		}
	}
	return ret;
}

/**
 * Consumes the element without building any mappings but still records its native timestamp,
 * leaving the reader on the matching end element.
 */
public static void skip(XMLStreamReader xReader, MetaContext context)
throws XMLStreamException
{
	readNativeTimestamp(xReader, context);

	String mainElement = xReader.getLocalName();
	for ( int eventType = xReader.next(); eventType != XMLStreamConstants.END_ELEMENT || ! xReader.getLocalName().equals(mainElement); eventType = xReader.next())
	{
	}
}

/**
 * An absent or empty timestamp leaves everything untouched; otherwise the context always takes it
 * as its native name, and the join metadata does only when present.
 */
private static void readNativeTimestamp(XMLStreamReader xReader, MetaContext context)
{
	String ts = xReader.getAttributeValue(null, "nativeTimestamp");
	if ( StringUtils.isNullOrEmpty(ts) == false )
	{
		JoinMetadata jmd = context.getJoinMetadata();
		context.setNativeName(ts);
		if (jmd != null) jmd.setNativeName(ts);
	}
}

/**
 * Attribute values come from the connection properties, not from a previously read MapDatabase.
 * The specialcharbehavior integer is used directly as an array index, so it must lie within
 * SPECIAL_CHAR_VALUES.
 */
public static void write(MetaContext context, XmlOutput xWriter, ConnectionProperties cProps) throws XMLStreamException
{
	xWriter.writeStartElement(MAP_DATABASE);

	boolean uc = cProps.getBoolean("uppercaseidentifiers");
	boolean integrationNames = cProps.getBoolean("useintegrationnames");
	boolean mapSysCols = cProps.getBoolean("mapsystemcolumnnames");
	int scbEnum = cProps.getInteger("specialcharbehavior");
	String kwConflict = cProps.getString("keywordconflictsuffix");

	xWriter.writeBooleanAttribute("uppercaseidentifiers", uc);
	xWriter.writeBooleanAttribute("useintegrationnames", integrationNames);
	xWriter.writeBooleanAttribute("mapsystemcolumnnames", mapSysCols);
	xWriter.writeAttribute("specialcharbehavior",
						   BasePropertyDefinitions.SPECIAL_CHAR_VALUES[scbEnum]);
	// The suffix attribute is left out when null or empty, so a later read gets null for it.
	if ( StringUtils.isNullOrEmpty(kwConflict) == false )
		xWriter.writeAttribute("keywordconflictsuffix",
						   kwConflict);
	
	if ( context.getJoinMetadata() != null )
	{
		String ts = context.getJoinMetadata().getNativeName();
		if ( StringUtils.isNullOrEmpty(ts) == false )
			xWriter.writeAttribute("nativeTimestamp", ts);
	}
	
	// Without join metadata or with database info disabled, the element carries attributes only
	// and no Schema children.
	if ( context.getJoinMetadata() != null &&
		 context.getDriver().getDatabaseInfo().isEnabled())
	{
		TypeInfoList<?> tList = context
								.getDriver()
								.getTypes();
		
		int nSchema = context.getSchemaCount();
		for (int i = 0; i < nSchema; i++)
			SchemaMapping.writeSchema(context.getEntityAt(i), tList, xWriter);
	}

	xWriter.writeEndElement(); // MapDatabase
}

}
