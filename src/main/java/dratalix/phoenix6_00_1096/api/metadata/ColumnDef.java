/*
 * Describes one output column of a mapping and moves it to and from XML. read builds it from the
 * attributes of a Column, Jsonify or Position element, and write emits that element from a
 * ColumnMetadata. The element name carries the JSON and position flags, and the key is one-based
 * in XML but zero-based in memory. The type category decides whether precision or length is
 * carried, along with scale. Type names and codes are translated through the supplied TypeInfoList
 * in both directions.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;

/**
 * Metadata for an ouput column.
 */
class ColumnDef extends MappingBase
{
	final MetaPath path;

	// Data-type as a type code
	private int dataType;
	// Size or precision
	private int length;
	// bit 15: JSONify, bit 16: POSITION
	private int flags = 0;
	// Scale
	private short scale;
	// Key number or -1
	private short key = -1;

	/**
	 * Only read creates instances, filling the fields after construction.
	 */
	private ColumnDef(MetaPath path) {
		this.path = path;
	}

	public int getDataType() {
		return dataType;
	}

	public int getLength() {
		return length;
	}

	public int getScale() {
		return scale;
	}

	public int getKey() {
		return key;
	}

	public boolean isJsonify() {
		return (flags & 1<<15) != 0;
	}

	public boolean isPosition() {
		return (flags & 1<<16) != 0;
	}

	public int getFlags() {
		return flags;
	}

	static ColumnDef read(XMLStreamReader in, TypeInfoList<?> types) {
		String mapped = in.getAttributeValue(null, "rename");
		String path = in.getAttributeValue(null, "path");
		if (mapped == null) {
			// Remove trailing "/*" and use upper-case
			mapped = path.substring(0, path.length() -2).toUpperCase();
		}
		MetaPath mpath = MetaPath.parse(path);
		ColumnDef alloc = new ColumnDef(mpath);
		// Both a given rename and a derived name are unescaped, matching the escape that write
		// applies.
		alloc.name = MetaPath.unescape(mapped);

		String tn = in.getAttributeValue(null, "dataType");
		TypeInfo td = types.findByName(tn);

		alloc.dataType = td.getTypeCode();

		// Missing, empty or 0 leaves key at -1; for example, key="3" is stored as 2.
		int keyN = getIntAttribute(in, "key");
		if (keyN > 0) {
			alloc.key = (short)(keyN -1);
		}

		// Category 1 reads precision into length, category 2 reads length; any other category
		// leaves length and scale at 0.
		switch (td.getCategory()) {
		case 1:
			alloc.length = getIntAttribute(in, "precision");
			alloc.scale = getShortAttribute(in, "scale");
			break;
		case 2:
			alloc.length = getIntAttribute(in, "length");
			alloc.scale = getShortAttribute(in, "scale");
			break;
		}
		// The element name itself sets the flags: Jsonify sets bit 15, Position sets bit 16, and
		// Column sets neither.
		alloc.flags |= in.getLocalName().equals("Jsonify")? 1<<15: 0;
		alloc.flags |= in.getLocalName().equals("Position")? 1<<16: 0;

		return alloc;
	}

	private static int getIntAttribute(XMLStreamReader in, String name) {
		String text = in.getAttributeValue(null, name);
		// Absent and empty attributes both give 0; other non-numeric text throws
		// NumberFormatException.
		return text == null || text.length() == 0?
			0: Integer.parseInt(text);
	}

	private static short getShortAttribute(XMLStreamReader in, String name) {
		String text = in.getAttributeValue(null, name);
		return text == null || text.length() == 0?
			0: Short.parseShort(text);
	}

	static void write(ColumnMetadata meta, TypeInfoList<?> types, XmlOutput out)
		throws XMLStreamException
	{
		// Bit 15 is checked first, so a column with both bits reads back only as Jsonify.
		if (meta.hasBit15()) {
			out.writeStartElement("Jsonify");
		} else if (meta.hasBit16()) {
			out.writeStartElement("Position");
		} else {
			out.writeStartElement("Column");
		}
		String mapped = MetaPath.escape(meta.name);
		String path = meta.path.formatCompact();
		out.writeAttribute("path", path);
		if (!path.toUpperCase().equals(mapped +"/*")) {
			out.writeAttribute("rename", mapped);
		}
		if (meta.getSequence() >= 0) {
			// Written one-based so that read's keyN > 0 test treats an absent attribute as no key;
			// sequence 0 is written as 1.
			out.writeIntAttribute("key", meta.getSequence() + 1);
		}

		TypeInfo td = types.findByCode(meta.getTypeCode());
		out.writeAttribute("dataType", td.getTypeName());
		switch (td.getCategory()) {
		case 1:
			out.writeIntAttribute("precision", meta.getPrecision());
			// A zero scale is omitted, since read turns a missing scale into 0.
			if (meta.getScale() != 0) {
				out.writeIntAttribute("scale", meta.getScale());
			}
			break;
		case 2:
			out.writeIntAttribute("length", meta.getSize());
			if (meta.getScale() != 0) {
				out.writeIntAttribute("scale", meta.getScale());
			}
			break;
		}
		out.closeStartElement();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[path=").append(path.toString()).append(']');
		b.append("[mapped=");
		MetaPath.escapeInto(b, name, true);
		b.append(']');

		if (key >= 0) {
			b.append("[key=").append(key).append(']');
		}
		if (dataType >= 0) {
			b.append("[type=").append(dataType).append(']');
			b.append("[size=").append(length).append(']');
			b.append("[scale=").append(scale).append(']');
		}
		if (isJsonify()) {
			b.append("[JSONIFIED]");
		}
		if (isPosition()) {
			b.append("[POSITION]");
		}
		return b.toString();
	}
}
