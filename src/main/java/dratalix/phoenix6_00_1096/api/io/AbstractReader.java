/*
 * Declares the steps a reader implementation must supply: open, prepare against table metadata,
 * read with a session, encoding and parse handler, write, and close. It also carries a settable
 * name, and each of these steps may raise ConversionException.
 */
package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.BaseTableMeta;
import dratalix.phoenix6_00_1096.api.parser.ParseHandler;

public abstract class AbstractReader  
{static String footprint="$Revision$";
  private String name;
  
  public String getName() { return name;}

  public void setName(String name) { this.name = name;}

 
  public abstract void open() throws ConversionException;
  /**
   * Reports completion without a checked exception, unlike the other lifecycle steps.
   */
  public abstract boolean isComplete();
  public abstract void close() throws ConversionException;
  public abstract  void write(RestSession session ) throws ConversionException;
  public abstract void prepare(BaseTableMeta table ) throws ConversionException;
  public abstract BaseTableMeta getMetadata();
public abstract void read(RestSession session, BaseTableMeta table,
      String encoding, ParseHandler parseHandler) throws ConversionException;

}
