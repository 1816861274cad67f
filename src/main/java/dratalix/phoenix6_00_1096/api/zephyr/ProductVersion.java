package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.Arrays;

import dratalix.phoenix6_00_1096.api.core.StringUtils;

/**
 * Version information, optionally obtained from the driver.
 * All numeric properties are stored as <code>int</code> with a default value of zero. 
 * This discards details in versions with non-numeric parts.
 *
 */
public class ProductVersion {
  
  /**
   * Product edition or subset
   */
  private String edition;

  /**
   * Product version
   */
  private String _version;
  
  private String releaseTag;
  
  private String product;
  
  /**
   * Cache of formatted version.
   */
  private String formatted = null;

  /**
   * Version parts in X.Y.Z.B numbering scheme
   */
  private final int[] parts = new int[4];

  /**
   * Create empty version info.
   */
  public ProductVersion() {
    
  }

  /**
   * Obtain metadata from driver
   * @param driver source
   */
  public ProductVersion(final ZephyrDriver driver) {
    // The version string is stored without parsing, so parts stay zero and toString gives "0"
    // until setVersion or setParts is called.
    edition = null;
    _version = driver.getVersion();
    releaseTag = null;
    product = driver.getUrl();
  }

  /**
   * @param parts version parts in Major.Minor.Patch.Build scheme.
   */
  public void setParts(final int[] parts) {
    // Clear first so a shorter input leaves the later parts zero, e.g. {6, 1} becomes 6.1.0.0. An
    // input longer than four entries makes arraycopy throw.
    Arrays.fill(this.parts, 0);
    System.arraycopy(parts, 0, this.parts, 0, parts.length);
    // Drop the cached text so toString rebuilds it from the new parts.
    this.formatted = null;
  }

  /**
   * @param edition the edition to set
   */
  public void setEdition(final String edition) {
    this.edition = edition;
  }

  /**
   * @param version the version to set
   */
  public void setVersion(final String version) {
    // Reset so a version with fewer tokens does not keep numbers from an earlier call.
    Arrays.fill(this.parts, 0);
    this._version = version;
    // At most four dot-separated tokens are read and any further ones are ignored, e.g. "6.0.1096"
    // gives {6, 0, 1096, 0}.
    for (int i = 0; i < this.parts.length; i++) {
      final String part = StringUtils.tokenAt((CharSequence) version, i, '.');
      // A null token ends parsing, and the remaining parts stay zero.
      if (part == null) {
        break;
      }
      // A token with any non-digit becomes 0, e.g. "2.1-beta" gives {2, 0, 0, 0}.
      this.parts[i] = parseNumber(part);
    }
    this.formatted = null;
  }
  
  public void setReleaseTag(final String releaseTag) {
    this.releaseTag = releaseTag;
  }
  
  public void setProduct(final String product) {
    this.product = product;
  }

  /**
   * @return the edition
   */
  public String getEdition() {
    return this.edition;
  }

  /**
   * @return the version
   */
  public String getVersion() {
    return this._version;
  }
  
  public String getReleaseTag() {
    return this.releaseTag;
  }
  
  public String getProduct() {
    return this.product;
  }

  /**
   * @return the parts
   */
  public int[] getParts() {
    // This is the live array. Changing it after toString has run leaves the cached text unchanged.
    return this.parts;
  }

  /**
   * Obtain a number from a sequence of characters. Returns 0 if any
   * character is not a numeral.
   *
   * @param string input
   * @return value
   */
  private static int parseNumber(final CharSequence string) {
    // Only plain digits count. A sign, a space or any other character gives 0, and so does an
    // empty sequence.
    if (string == null) {
      return 0;
    }
    int value = 0;
    for (int i = 0; i < string.length(); i++) {
      final char den = string.charAt(i);
      if (den < '0' || den > '9') {
        return 0;
      }
      value = value * 10 + (den - '0');
    }//for
    return value;
  }

  @Override
  public String toString() {
    // The text is cached until setParts or setVersion clears it. Edition, product and release tag
    // never affect it.
    if (this.formatted != null) {
      return this.formatted;
    }
    if (this.parts == null) {
      return this._version;
    }
    // Trailing zero parts are dropped but inner zeros are kept. The major part is always printed:
    // {6,0,0,0} gives "6", {6,0,1,0} gives "6.0.1" and all zeros gives "0".
    int count = 4;
    while (count > 0 && this.parts[count - 1] == 0) {
      count--;
    }
    final StringBuilder sb = new StringBuilder().append(this.parts[0]);
    for (int i = 1; i < count; i++) {
          sb.append('.').append(this.parts[i]);
    }
    this.formatted = sb.toString();
    return this.formatted;
  }//method

}
