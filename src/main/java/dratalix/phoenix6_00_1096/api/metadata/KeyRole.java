package dratalix.phoenix6_00_1096.api.metadata;

/**
 * Role of a column of a family in the key of its table.
 */
enum KeyRole
{
  /** Not a key; the package and table families. */
  DONT_EVEN_TRY(false),
  /** Not a key. */
  FIELD(false),
  /** Part of the primary key of the object. */
  PRIMARY(true),
  /** Taken from the key of the parent table. */
  INHERITED(true),
  /** Added to the key of a normalized collection table (position, element or map key). */
  ADDED(true),
  /** Appended to the key of the table that unwinds a collection. */
  APPENDED(true);

  private final boolean key;

  private KeyRole(boolean key)
  {
    this.key = key;
  }

  boolean isKey()
  {
    return key;
  }
}
