package dratalix.phoenix6_00_1096.sql.types;

/**
 * Static helpers over internal SQL type codes.
 */
public final class SqlTypeUtil {

  private SqlTypeUtil() {
  }

  /**
   * @return false for the large object and array types (BLOB 30, CLOB 40, ARRAY 50, LONGVARBINARY
   *         -4, LONGVARCHAR -1), which cannot be used in a WHERE comparison; true for all others
   */
  public static boolean isSearchable(int sqlType) {
    switch (sqlType) {
      case 30:
      case 40:
      case 50:
      case -4:
      case -1:
        return false;
      default:
        return true;
    }
  }
}
