/*
 * Decorates another StAX writer by inserting newline-and-space character data before each start
 * tag, empty element and comment, and before the end tag of any element that received a child
 * element. Two pieces of state drive this, shared by the start and end calls: the nesting depth,
 * which sets the indent width, and a stack with one flag per open element. Start calls must be
 * matched by end calls in order, since each end pops the flag its start pushed. Attributes, text
 * and the other calls go straight to the wrapped writer.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayDeque;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writer that indents the elements it passes on to another XMLStreamWriter, two spaces per level.
 * Elements that hold text are kept on one line, so their text reads back unchanged.
 */
class XmlWriterWrapper implements XMLStreamWriter
{
  static String footprint = "$Revision$";

  /**
   * Receives every call, including the indentation whitespace, which it gets as ordinary character
   * data.
   */
  private final XMLStreamWriter out;
  /**
   * Number of open elements; a start tag at depth d is preceded by a newline and 2·d spaces, so
   * the root element at depth 0 gets none.
   */
  private int depth = 0;
  /** One entry per open element: true once it has a child element. */
  private final ArrayDeque<Boolean> hasChildren = new ArrayDeque<Boolean>();

  XmlWriterWrapper(XMLStreamWriter out)
  {
    this.out = out;
  }

  /**
   * Marks the enclosing element, if any, as having a child by replacing the flag on top of the
   * stack, so that its end tag later goes on its own line; then writes the line break and indent
   * for the current depth. Depth 0 writes nothing, so the root starts right after the XML
   * declaration.
   */
  private void indent() throws XMLStreamException
  {
    if (!hasChildren.isEmpty())
    {
      hasChildren.pop();
      hasChildren.push(Boolean.TRUE);
    }
    if (depth > 0)
    {
      // The capacity fits the newline and two spaces per level; at depth 2 the text is a newline
      // followed by four spaces.
      StringBuilder sb = new StringBuilder(2 * depth + 1).append('\n');
      for (int i = 0; i < depth; i++)
        sb.append("  ");
      out.writeCharacters(sb.toString());
    }
  }

  /**
   * Runs after the start tag is written, so the new element's own flag starts false and its
   * children are indented one level deeper.
   */
  private void opened()
  {
    hasChildren.push(Boolean.FALSE);
    depth++;
  }

  @Override
  public void writeStartElement(String localName) throws XMLStreamException
  {
    indent();
    out.writeStartElement(localName);
    opened();
  }

  @Override
  public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException
  {
    indent();
    out.writeStartElement(namespaceURI, localName);
    opened();
  }

  @Override
  public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
  {
    indent();
    out.writeStartElement(prefix, localName, namespaceURI);
    opened();
  }

  /**
   * Empty elements are indented like start tags but push no flag and leave depth unchanged, since
   * no end call follows them.
   */
  @Override
  public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException
  {
    indent();
    out.writeEmptyElement(namespaceURI, localName);
  }

  @Override
  public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
  {
    indent();
    out.writeEmptyElement(prefix, localName, namespaceURI);
  }

  @Override
  public void writeEmptyElement(String localName) throws XMLStreamException
  {
    indent();
    out.writeEmptyElement(localName);
  }

  @Override
  public void writeEndElement() throws XMLStreamException
  {
    // Depth is lowered first so the closing line uses the parent's indent, and an empty stack adds
    // no whitespace. Example: under Database, User starts at depth 1 with a newline and two
    // spaces; a UseSchema child marks it and starts with a newline and four spaces, and its end
    // pops false, so it closes on the same line; User's end then pops true and writes a newline
    // and two spaces before the end tag.
    depth--;
    // An element with child elements closes on its own line; one with text or nothing does not.
    if (!hasChildren.isEmpty() && hasChildren.pop())
    {
      StringBuilder sb = new StringBuilder(2 * depth + 1).append('\n');
      for (int i = 0; i < depth; i++)
        sb.append("  ");
      out.writeCharacters(sb.toString());
    }
    out.writeEndElement();
  }

  @Override
  public void writeEndDocument() throws XMLStreamException
  {
    out.writeEndDocument();
  }

  @Override
  public void close() throws XMLStreamException
  {
    // Closes only the wrapped writer; under the StAX contract this leaves the underlying output
    // stream open.
    out.close();
  }

  @Override
  public void flush() throws XMLStreamException
  {
    out.flush();
  }

  @Override
  public void writeAttribute(String localName, String value) throws XMLStreamException
  {
    out.writeAttribute(localName, value);
  }

  @Override
  public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException
  {
    out.writeAttribute(prefix, namespaceURI, localName, value);
  }

  @Override
  public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException
  {
    out.writeAttribute(namespaceURI, localName, value);
  }

  @Override
  public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException
  {
    out.writeNamespace(prefix, namespaceURI);
  }

  @Override
  public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException
  {
    out.writeDefaultNamespace(namespaceURI);
  }

  @Override
  public void writeComment(String data) throws XMLStreamException
  {
    // Comments count as children, so an element holding one closes on its own line.
    indent();
    out.writeComment(data);
  }

  @Override
  public void writeProcessingInstruction(String target) throws XMLStreamException
  {
    // Processing instructions, CDATA, DTD and entity references pass through without indentation
    // and do not mark the open element as having children.
    out.writeProcessingInstruction(target);
  }

  @Override
  public void writeProcessingInstruction(String target, String data) throws XMLStreamException
  {
    out.writeProcessingInstruction(target, data);
  }

  @Override
  public void writeCData(String data) throws XMLStreamException
  {
    out.writeCData(data);
  }

  @Override
  public void writeDTD(String dtd) throws XMLStreamException
  {
    out.writeDTD(dtd);
  }

  @Override
  public void writeEntityRef(String name) throws XMLStreamException
  {
    out.writeEntityRef(name);
  }

  @Override
  public void writeStartDocument() throws XMLStreamException
  {
    out.writeStartDocument();
  }

  @Override
  public void writeStartDocument(String version) throws XMLStreamException
  {
    out.writeStartDocument(version);
  }

  @Override
  public void writeStartDocument(String encoding, String version) throws XMLStreamException
  {
    out.writeStartDocument(encoding, version);
  }

  @Override
  public void writeCharacters(String text) throws XMLStreamException
  {
    // Text does not call indent, so it neither marks the element nor gets a line break before it.
    out.writeCharacters(text);
  }

  @Override
  public void writeCharacters(char[] text, int start, int len) throws XMLStreamException
  {
    out.writeCharacters(text, start, len);
  }

  @Override
  public String getPrefix(String uri) throws XMLStreamException
  {
    return out.getPrefix(uri);
  }

  @Override
  public void setPrefix(String prefix, String uri) throws XMLStreamException
  {
    out.setPrefix(prefix, uri);
  }

  @Override
  public void setDefaultNamespace(String uri) throws XMLStreamException
  {
    out.setDefaultNamespace(uri);
  }

  @Override
  public void setNamespaceContext(NamespaceContext context) throws XMLStreamException
  {
    out.setNamespaceContext(context);
  }

  @Override
  public NamespaceContext getNamespaceContext()
  {
    return out.getNamespaceContext();
  }

  @Override
  public Object getProperty(String name)
  {
    return out.getProperty(name);
  }
}
