package dratalix.phoenix6_00_1096.sql.types;

import dratalix.phoenix6_00_1096.api.type.BinaryData;

/**
 * Binary value of the SQL engine.
 */
public class BinaryValue extends BinaryData {

  /** the single byte 1 and 0 that booleans convert to */
  public static final BinaryValue TRUE = new BinaryValue(new byte[] { 1 }, false);
  public static final BinaryValue FALSE = new BinaryValue(new byte[] { 0 }, false);

  /**
   * @param copy whether to keep a copy of the bytes rather than the array itself
   */
  public BinaryValue(byte[] data, boolean copy) {
    super(copy ? data.clone() : data);
  }
}
