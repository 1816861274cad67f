/*
 * Reads a configuration XML resource into a MetaContext, replacing its named values and users.
 * load clears the context, streams the resource with StAX, requires a Database root whose version
 * attribute is 3, and hands the body to readConfigBody. readConfigBody turns User elements into
 * UserMeta entries, Map or qualifying Schema elements into MetaMapInfo, and a MapDatabase into the
 * context unless told to skip it. It then may add an entry for the requested user copied from the
 * first user, and snapshots every user into context.schemas. Stream and I/O failures are rethrown
 * as errors built by ErrorFactory.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.logging.Level;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.ConnectionFactory;
import dratalix.phoenix6_00_1096.sql.lib.ResourceProvider;

/**
 * Read a Phoenix configuration file.
 */

public class ConfigLoader extends MetadataBase implements MappingTags
{
  public static void load(MetaContext context, ResourceProvider resources,
                          dratalix.phoenix6_00_1096.api.io.ConnectionFactory connectionFactory,
                          String userName, boolean ignoreMapDatabase) throws ConversionException
  {
    if (context.logger.isFineLoggable()) {
      context.logger.startEntry();
      context.logger.addFlag("usemap", ! ignoreMapDatabase);
      context.logger.addField("Attaching to database", context.configFile);
      context.logger.addText(")|( Reading .config");
      context.logger.log(Level.FINE, "MetaDatabase.loadConfigFile");
    }
    // Clear all existing information...
    context.namedValues.clear();
    context.schemasByName.clear();
    try {
      InputStream inputStream = resources.getInputStream(context.configFile);
      XMLInputFactory factory = AbstractConnection.createXmlInputFactory();
      try {
        XMLStreamReader reader = factory.createXMLStreamReader(inputStream, "UTF-8");
        try {
          // Any start element here must be Database, or require throws and the failure becomes an
          // XML error; readConfigBody consumes the root through its end tag.
          for (int event = reader.next(); event != XMLStreamConstants.END_DOCUMENT; event = reader.next()) {
            switch (event) {
              case XMLStreamConstants.START_ELEMENT:
                requireStartElement(reader, DATABASE_ELEMENT);
                int version = getIntAttribute(reader, null, VERSION_ATTR, 0);
                // A missing version attribute reads as 0 and is rejected like any value other than
                // 3.
                if (3 != version)
                  throw ErrorFactory.versionMismatch(context.configFile, version, 3);
                readConfigBody(context, reader, connectionFactory, userName, version, ignoreMapDatabase);
                break;
              default:
                break;
            }
          }
        }
        finally {
          // The reader is closed before the stream, and both close even when parsing throws.
          reader.close();
        }
      }
      catch (XMLStreamException e) {
        throw ErrorFactory.xmlError(e);
      }
      finally {
        inputStream.close();
      }
    }
    catch (FileNotFoundException e) {
      throw ErrorFactory.ioError(e, 467, context.configFile);
    }
    catch (IOException e) {
      throw ErrorFactory.ioError(e, 452, context.configFile);
    }
  }

  private static void readConfigBody(MetaContext context, XMLStreamReader reader,
                                           ConnectionFactory connectionFactory, String userName,
                                           int version, boolean ignoreMap)
    throws XMLStreamException, ConversionException
  {
    UserMeta firstUser = null;

    // Stops at the first end tag at this level, the root's, so each branch must leave the reader
    // past its child's end tag as skipElement does.
    for (int event = reader.next(); event != XMLStreamConstants.END_ELEMENT; event = reader.next()) {
      switch (event) {
        case XMLStreamConstants.START_ELEMENT:
          final String tagName = reader.getLocalName();
          if (tagName.equals(USER_ELEMENT)) {
            // User credentials...
            UserMeta user = new UserMeta();
            user.readFrom(context, reader);
            // A repeated user name replaces the earlier entry in the map, yet firstUser keeps the
            // first one read.
            context.schemasByName.put(user.getName(), user);
            if (firstUser == null)
              firstUser = user;
          }
          else if (version > 1 && tagName.equals(MAP_ELEMENT)) {
            // <Map> version 2 or later...
            context.metaMapInfo = new MetaMapInfo();
            context.metaMapInfo.parseXml(context, reader, connectionFactory);
          }
          else if (version == 1 && tagName.equals(SCHEMA_ELEMENT)) {
            // Possibly <Schema> from version 1...
            String schemaType = reader.getAttributeValue(null, TYPE_ATTR);
            if (! schemaType.equals("local")) {
              // Non-local schema information...
              context.metaMapInfo = new MetaMapInfo();
              context.metaMapInfo.parseXml(context, reader, connectionFactory);
            }
            else
              skipElement(reader);
          } else if(tagName.equals("MapDatabase")) {
            // With ignoreMap the element goes to MapDatabase.skip and context.mapDatabase is left
            // as it was.
            if(ignoreMap) {
              MapDatabase.skip(reader, context);
            } else
              context.mapDatabase = MapDatabase.read(reader, context);
          }
          else
            skipElement(reader);
          break;
        default:
          break;
      }
    }
    // Create an entry for the given user name, copied from the first user
    if (userName != null && firstUser != null) {
      // Only a name absent from the file gets an entry, taking the first user's schemas and
      // default schema name.
      UserMeta tempUser = context.schemasByName.get(userName);
      if (tempUser == null) // user name not found in .config
      {
        tempUser = new UserMeta();
        tempUser.setDefaultSchema(firstUser.getDefaultSchemaName());
        tempUser.setSchemas(firstUser.getSchemas());
        tempUser.name = userName;
        context.schemasByName.put(userName, tempUser);
      }
    }
    // Create user array from retrieved user list...
    Collection<UserMeta> userList = context.schemasByName.values();
    // The array follows the map's value iteration order and includes any user added above.
    context.schemas = new UserMeta[userList.size()];
    userList.toArray(context.schemas);
  }

  /**
   * Consumes the current element, including its children, through its end tag.
   */
  private static void skipElement(XMLStreamReader reader) throws XMLStreamException
  {
    // Starts at depth 1 for the open element; each nested start adds one and each end subtracts
    // one, so for <a><b/></a> the loop ends on </a>.
    for (int depth = 1; depth > 0; ) {
      int event = reader.next();
      if (event == XMLStreamConstants.START_ELEMENT)
        depth++;
      else if (event == XMLStreamConstants.END_ELEMENT)
        depth--;
    }
  }

}
