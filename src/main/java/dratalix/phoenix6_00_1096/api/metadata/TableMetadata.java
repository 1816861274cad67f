/*
 * Holds one table entry of a mapping: the native table name, an optional rename, optional
 * normalize and unwind paths, and the column definitions in document order. read builds it from
 * the attributes of the current element, then gathers the column elements until that element
 * closes. writeXml writes the same shape from a TableMeta, picking the element name from its
 * paths. getResultKind turns the chosen action into the column kind of the result.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dratalix.phoenix6_00_1096.api.type.TypeInfoList;

/**
 * Table metadata.
 */
class TableMetadata extends MappingBase implements Iterable<ColumnDef>
{
  private final LinkedList<ColumnDef> columns;
  final String name;
  final MetaPath normalizePath;
  final MetaPath unwindPath;
  private final ComplexTypeAction mode;

  private TableMetadata(String name) {
    this(name, null, null, null);
  }

  private TableMetadata(String name, MetaPath normalize, MetaPath unwind, ComplexTypeAction mode)
  {
    this.name = name;
    this.normalizePath = normalize;
    this.unwindPath = unwind;
    this.mode = mode;
    this.columns = new LinkedList<ColumnDef>();
  }

  @Override
  public Iterator<ColumnDef> iterator() {
    return columns.iterator();
  }

  /**
   * No action means a plain table; an action other than NORMALIZE or UNWIND gives null.
   */
  public ColumnKind getResultKind() {
    if (mode == null)
      return ColumnKind.TABLE;
    switch (mode) {
      case NORMALIZE:
        return ColumnKind.NORMALIZED;
      case UNWIND:
        return ColumnKind.UNWOUND;
      default:
        return null;
    }
  }

  ComplexTypeAction getMode() {
    return mode;
  }

  static TableMetadata read(XMLStreamReader reader, TypeInfoList<?> types) throws XMLStreamException
  {
    final String nativeName = MetaPath.unescape(reader.getAttributeValue(null, "native"));
    MetaPath normalize = MetaPath.parse(reader.getAttributeValue(null, "path"));
    MetaPath unwind = MetaPath.parse(reader.getAttributeValue(null, "unpath"));
    TableMetadata table;
    // An unpath attribute makes an unwind table, keeping any path as well; path alone makes a
    // normalize table; neither gives a plain one.
    if (unwind != null)
      table = new TableMetadata(nativeName, normalize, unwind, ComplexTypeAction.UNWIND);
    else if (normalize != null)
      table = new TableMetadata(nativeName, normalize, null, ComplexTypeAction.NORMALIZE);
    else
      table = new TableMetadata(nativeName);
    // The rename is stored through setName and shown as mapped by toString, apart from the native
    // name kept in this.name.
    table.setName(MetaPath.unescape(reader.getAttributeValue(null, "rename")));
    String tagName = reader.getLocalName();
    // Ends only at the end tag whose local name equals the table element's, so end tags of nested
    // column elements do not stop it; other elements inside are passed over.
    for (int event = reader.next(); event != XMLStreamConstants.END_ELEMENT || !reader.getLocalName().equals(tagName); event = reader
        .next())
      if (isElementOneOf(reader, "Column", "Jsonify", "Position")) {
        ColumnDef column = ColumnDef.read(reader, types);
        table.columns.add(column);
      }
    return table;
  }

  static void writeXml(TableMeta meta, TypeInfoList<?> types, XmlOutput output) throws XMLStreamException
  {
    // Mirrors read: an override path writes Unwind with unpath, plus path when a base path exists;
    // a base path alone writes Normalize; otherwise Table.
    if (meta.overrideType != null) {
      output.writeStartElement("Unwind");
      if (meta.baseType != null)
        output.writeAttribute("path", meta.baseType.formatCompact());
      output.writeAttribute("unpath", meta.overrideType.formatCompact());
    } else if (meta.baseType != null) {
      output.writeStartElement("Normalize");
      output.writeAttribute("path", meta.baseType.formatCompact());
    } else
      output.writeStartElement("Table");
    output.writeAttribute("native", MetaPath.escape(meta.spec.name));
    output.writeAttribute("rename", MetaPath.escape(meta.name));
    final ColumnMetadata[] columns = meta.getColumns();
    for (ColumnMetadata column : columns)
      ColumnDef.write(column, types, output);
    output.writeEndElement();
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("[table=");
    MetaPath.escapeInto(builder, name, true);
    builder.append("][mapped=[");
    MetaPath.escapeInto(builder, getName(), true);
    builder.append(']');
    // Both paths are shown with the label path=, the unwind one second.
    if (normalizePath != null)
      builder.append("[path=").append(normalizePath.toString()).append(']');
    if (unwindPath != null)
      builder.append("[path=").append(unwindPath.toString()).append(']');
    if (mode != null)
      builder.append('[').append(mode.toString()).append(']');
    return builder.toString();
  }
}
