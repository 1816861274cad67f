/*
 * Holds an ordered list of options for a field and converts it to and from an OptionSet XML
 * element. parse reads the set's name and then each Option child in document order. writeXml
 * writes them back inside one element in the same order, and the lookup methods return the first
 * option that matches, or null.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 *   OptionSet stores the lookup values for a field
 */
public class OptionSet extends MetadataBase
{

  /** List of options */
  protected ArrayList<Option> options = new ArrayList<Option>();

  protected void parse(XMLStreamReader xsr) throws XMLStreamException
  {
    name=xsr.getAttributeValue(null, "name");
    // Starts with next() to step past the OptionSet start element. The loop stops at the set's own
    // end tag because Option.parse consumes each child up to that child's end tag.
    for(int event=xsr.next(); event!=XMLStreamConstants.END_ELEMENT; event=xsr.next())
    {
      if(event==XMLStreamConstants.START_ELEMENT)
      {
        // Any child element other than Option makes require throw an XMLStreamException.
        xsr.require(XMLStreamConstants.START_ELEMENT, null, "Option");
        Option option = new Option();
        option.parse(xsr);
        options.add(option);
      }
    }
  }

  /**
   * Serialize object as XML
   * 
   * @param out
   *          XML stream
   */
  void writeXml(XMLStreamWriter out) throws XMLStreamException
  {
    out.writeStartElement("OptionSet");
    out.writeAttribute("name", name);
    int len = options.size();
    for (int j = 0; j < len; j++)
    {
      Option option = options.get(j);
      option.writeXml(out);
    }
    out.writeEndElement();
  }

  public int getOptionCount()
  {
    return options.size();
  }

  public Option getOption(int index)
  {
    Option opt = null;
    int max = getOptionCount();
    // An index outside 0 to count-1 returns null instead of throwing.
    if (max > 0 && index >= 0 && index < max)
    {
      opt = options.get(index);
    }
    return (opt);
  }
  
  public Option findByValue(String value)
  {
    Option opt = null;
    boolean found = false;
    int max = getOptionCount();
    for (int j = 0; !found && j < max; j++)
    {
      Option cmp = getOption(j);
      // Scans in list order and stops at the first match, so among duplicate values the earliest
      // option wins; a null argument matches nothing.
      if (cmp.getValue().equals(value))
      {
        found = true;
        opt = cmp;
      }

    }
    return (opt);
  }

  public Option findByLabel(String label)
  {
    Option opt = null;
    boolean found = false;
    int max = getOptionCount();
    for (int j = 0; !found && j < max; j++)
    {
      Option cmp = getOption(j);
      // Options without a label are skipped.
      if (cmp.getLabel() != null && cmp.getLabel().equals(label))
      {
        found = true;
        opt = cmp;
      }

    }
    return (opt);
  }

  public void addOption(Option opt)
  {
    options.add(opt);
  }

}
