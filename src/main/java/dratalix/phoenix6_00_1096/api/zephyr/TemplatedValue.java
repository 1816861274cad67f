package dratalix.phoenix6_00_1096.api.zephyr;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

/**
 * Helper class for accumulating URI parameters.
 *
 *
 */
public class TemplatedValue {

  /**
   * Column referenced by this parameter, if any.
   */
  private final ColumnMetadata owner;

  /**
   * Parameter name
   */
  private final String _name;

  /**
   * Value format before insertion point, or null if just raw value
   */
  private final String prefix;

  /**
   * Value format after insertion point, or null if just raw value
   */
  private final String suffix;

  /**
   * Value expression collected in {@link #append(java.lang.String)}
   */
  private StringBuilder values;

  /**
   * @param owner column
   *
   */
  public TemplatedValue(final ColumnMetadata owner) {
    // The column definition must be a ZephyrColumn, and its parameter name may carry the
    // name=template form.
    this(owner, ((ZephyrColumn) owner.getDefinition()).getParameterName());
  }

  /**
   * Create without column.
   *
   * @param value value, optionally in form name=foo{}bar
   */
  public TemplatedValue(final String value) {
    this(null, value);
  }

  /**
   * Create with column.
   *
   * @param owner column
   * @param value value, optionally in form name=foo{}bar
   */
  private TemplatedValue(final ColumnMetadata owner, String value) {
    this.owner = owner;
    // Split at the first '='. Without one, the whole string is the name and there is no template.
    int partition = value.indexOf('=');
    if (partition == -1) {
      this._name = value;
      value = "";
    } else {
      this._name = value.substring(0, partition);
      value = value.substring(partition + 1);
    }
    // Only the first "{}" splits the template, e.g. "q=a{}b" gives name q, prefix "a" and suffix
    // "b". A template without "{}" is dropped, and values are then emitted raw.
    partition = value.indexOf("{}");
    if (partition > -1) {
      this.prefix = value.substring(0, partition);
      this.suffix = value.substring(partition + 2);
    } else {
      this.prefix = null;
      this.suffix = null;
    }
    this.values = null;
  }

  /**
   * @return the name
   */
  public String name() {
    return this._name;
  }

  /**
   * @return the owner
   */
  public ColumnMetadata getOwner() {
    return this.owner;
  }

  /**
   * Accumulate a value from the source.
   * @param value additional value, not null
   */
  public void append(final String value) {
    // The first value starts the builder and later ones are comma-prefixed: appending "1" then "2"
    // holds "1,2".
    this.values = (this.values == null ? new StringBuilder() : this.values.append(','))
        .append(value);
  }

  /**
   * @return true if no values
   */
  public boolean isEmpty() {
    return this.values == null;
  }

  /**
   * @return the values in raw form
   */
  public String value() {
    // Throws NullPointerException while nothing has been appended, so check isEmpty first.
    return this.values.toString();
  }

  @Override
  public String toString() {
    StringBuilder formatted;
    // With no values the result is empty even when a prefix or suffix exists.
    if (this.values == null) {
      return "";
    } else if (this.prefix == null && this.suffix == null) {
      formatted = this.values;
    } else {
      // Prefix and suffix wrap the whole comma list once, not each value: "q=a{}b" with values 1
      // and 2 gives "a1,2b".
      formatted = new StringBuilder();
      if (this.prefix != null) {
        formatted.append(this.prefix);
      }
      formatted.append(this.values);
      if (this.suffix != null) {
        formatted.append(this.suffix);
      }
    }
    return formatted.toString();
  }

}
