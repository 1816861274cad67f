package dratalix.phoenix6_00_1096.api.metadata;

import java.io.OutputStream;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.schematool.MappedSchema;

/**
 * Writes the .config file of a MetaContext: the user, the map settings with the session and
 * config option strings, and the MapDatabase element. ConfigLoader reads the same layout. The
 * element helpers are used by the mapping classes while the MapDatabase element is written.
 */
class XmlOutput extends MetadataBase implements MappingTags
{
  static String footprint = "$Revision$";

  private XMLStreamWriter writer;

  XmlOutput()
  {
  }

  /**
   * Writes the whole config document to the stream. The user gets the cloud schema, when one is
   * given, as default schema and only schema. The map is named after the adapter. Schema views
   * have no written form in the base MappedSchema, so viewList adds nothing to the document.
   */
  void write(MetaContext context, String adapterName, String userName, String cloudSchema, String sessionOptions,
      String configOptions, List<MappedSchema> viewList, OutputStream os, ConnectionProperties props)
  {
    try
    {
      open(os);
      writeStartElement(DATABASE_ELEMENT);
      writeIntAttribute(VERSION_ATTR, MetaContext.version);

      writeStartElement(USER_ELEMENT);
      writeAttribute(NAME_ATTR, userName);
      if (cloudSchema != null)
      {
        writeAttribute(DEFAULT_SCHEMA_ATTR, cloudSchema);
        writeStartElement(USE_SCHEMA_ELEMENT);
        writeAttribute(NAME_ATTR, cloudSchema);
        closeStartElement();
      }
      writeEndElement(); // User

      writeStartElement(MAP_ELEMENT);
      writeAttribute(NAME_ATTR, adapterName);
      writeAttribute(TYPE_ATTR, adapterName);
      writeTextElement(SESSION_OPTIONS_ELEMENT, sessionOptions);
      writeTextElement(CONFIG_OPTIONS_ELEMENT, configOptions);
      writeEndElement(); // Map

      MapDatabase.write(context, this, props);

      writeEndElement(); // Database
      close();
    }
    catch (XMLStreamException e)
    {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * Starts an indented UTF-8 document on the stream.
   */
  void open(OutputStream os) throws XMLStreamException
  {
    writer = new XmlWriterWrapper(AbstractConnection.createXmlOutputFactory().createXMLStreamWriter(os, "UTF-8"));
    writer.writeStartDocument("UTF-8", "1.0");
  }

  /**
   * Ends the document and flushes it; the stream stays open for its owner to close.
   */
  void close() throws XMLStreamException
  {
    writer.writeEndDocument();
    writer.flush();
    writer.close();
    writer = null;
  }

  private void writeTextElement(String name, String text) throws XMLStreamException
  {
    writeStartElement(name);
    writer.writeCharacters(text == null ? "" : text);
    writeEndElement();
  }

  void writeStartElement(String name) throws XMLStreamException
  {
    writer.writeStartElement(name);
  }

  /**
   * Ends an element that was given attributes only.
   */
  void closeStartElement() throws XMLStreamException
  {
    writer.writeEndElement();
  }

  void writeEndElement() throws XMLStreamException
  {
    writer.writeEndElement();
  }

  void writeAttribute(String name, String value) throws XMLStreamException
  {
    writer.writeAttribute(name, value);
  }

  void writeBooleanAttribute(String name, boolean value) throws XMLStreamException
  {
    writer.writeAttribute(name, Boolean.toString(value));
  }

  void writeIntAttribute(String name, int value) throws XMLStreamException
  {
    writer.writeAttribute(name, Integer.toString(value));
  }
}
