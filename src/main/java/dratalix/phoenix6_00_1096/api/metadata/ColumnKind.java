package dratalix.phoenix6_00_1096.api.metadata;

/**
 * What a family of the mapping becomes: the package, a table, a column of one of several kinds,
 * or a table made from a collection. Table kinds give the action of the mapped table.
 */
enum ColumnKind
{
  PACKAGE(null),
  TABLE(null),
  FIELD(null),
  /** Position of an element within its collection. */
  POSITION(null),
  /** Key of a map entry. */
  KEY(null),
  /** Value of a map entry. */
  VALUE(null),
  /** A complex field delivered as JSON text. */
  JSONIFIED(ComplexTypeAction.JSONIFY),
  /** A collection mapped to a child table. */
  NORMALIZED(ComplexTypeAction.NORMALIZE),
  /** A collection whose elements are rows of its parent table. */
  UNWOUND(ComplexTypeAction.UNWIND);

  private final ComplexTypeAction options;

  private ColumnKind(ComplexTypeAction options)
  {
    this.options = options;
  }

  /**
   * The action of a table built from a family of this kind, or null for a plain table.
   */
  ComplexTypeAction getOptions()
  {
    return options;
  }
}
