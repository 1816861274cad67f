package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * One codec per column type; read must consume exactly the bytes write produced, in the same
 * order.
 */
public interface Codec {

  void write(BufferedOutputStream out, Object o) throws IOException;

  Object read(BufferedInputStream in) throws IOException;

  /**
   * compare two objects for this type
   *
   * @param a one object
   * @param b other object
   *
   * @return A negative integer, zero, or a positive integer as a
   *          is less than, equal to, or greater than b.
   */
  int compare(Object a, Object b);
}
