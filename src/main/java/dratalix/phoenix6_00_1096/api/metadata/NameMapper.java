/*
 * Turns package, class and member names into identifier-safe names and keeps a two-way map between
 * each original qualified name and its mapped form. mapNested registers the package first, then
 * "package.class", then "package.class.member". Each step sanitizes the name, optionally
 * upper-cases it and hands it to registerName, which resolves clashes with numbered alternatives.
 * The get methods read back only the originalToMapped side and return the text after the last dot.
 * The static helpers uniqueName, replacePrefix and abbreviate work on plain strings and do not
 * touch either map.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import dratalix.phoenix6_00_1096.api.parser.Identifiers;

/**
 * Maps names into valid SQL identifiers and keeps the mapping in both directions.
 */
public class NameMapper {

  public static final int MAX_NAME_LENGTH = 128;
  public static final int ABBREV_LENGTH = 3;

  /**
   * Keyed by mapped name; registerName uses it to tell whether a mapped name is already held by
   * another original.
   */
  private HashMap<String, String> mappedToOriginal = new HashMap<>();
  /**
   * Keyed by original name: a package by its own name, a class by "package.class", a member by
   * "package.class.member".
   */
  private HashMap<String, String> originalToMapped = new HashMap<>();

  private final boolean upperCase;
  private final String suffix;

  public NameMapper(boolean upperCase, String suffix) {
    super();
    this.upperCase = upperCase;
    this.suffix = suffix;
  }


  /**
   * Drops everything before the first identifier-start character and every later non-identifier
   * character. For example "1a-b" becomes "ab", and because that differs from the input the result
   * is "ab_" plus a random UUID with '-' replaced by '_'. If no start character exists, the
   * builder stays empty and the second loop does not run.
   */
  private static String sanitize(String name, String suffix) {
    // Keep only identifier characters, starting at the first valid identifier start
    int firstUnicodeIdentifierPart = 0;
    int nameLen = name.length();

    StringBuilder builder = new StringBuilder();

    for (; firstUnicodeIdentifierPart < nameLen; ++firstUnicodeIdentifierPart) {
      char nch = name.charAt(firstUnicodeIdentifierPart);
      if (Character.isUnicodeIdentifierStart(nch)) {
        builder.append(nch);
        break;
      }
    }

    for (int ch = firstUnicodeIdentifierPart + 1; ch < nameLen; ++ch) {
      char current = name.charAt(ch);
      if (Character.isUnicodeIdentifierPart(current)) {
        builder.append(current);
      }
    }

    String sanitized = builder.toString();
    // A reserved word gets the suffix, which makes it differ from the input, so it also receives
    // the random tail below.
    if (Identifiers.isReservedWord(sanitized)) {
      sanitized = sanitized.concat(suffix);
    }

    // A changed name gets a random suffix so that it stays unique
    if (sanitized.equals(name)) {
      return name;
    } else {
      return sanitized + '_' + UUID.randomUUID().toString().replace('-', '_');
    }
  }

  /**
   * Returns the mapped name finally stored for originalName. When mappedName is already taken, the
   * name that matches its original exactly keeps the plain mapped name. If the newcomer is that
   * exact match, the previous holder is moved to the alternative; otherwise the newcomer takes the
   * alternative. Example: if "x" already maps to "A" and "A" is registered as "A", then "A" keeps
   * "A" and "x" moves to "A_2".
   */
  private String registerName(String originalName, String mappedName) {
    String existingMapped = this.mappedToOriginal.get(mappedName);
    if (existingMapped != null) {
      int counter = 1;

      String alternative;
      // counter is pre-incremented, so the first alternative tried is mappedName_2, then _3, until
      // a free one is found.
      while ((null != this.mappedToOriginal.get(alternative = mappedName + '_' + ++counter))) {
      }

      if (originalName.equals(mappedName)) {
        this.originalToMapped.put(originalName, mappedName);
        this.mappedToOriginal.put(mappedName, originalName);
        this.originalToMapped.put(existingMapped, alternative);
        this.mappedToOriginal.put(alternative, existingMapped);
      } else {
        this.originalToMapped.put(originalName, alternative);
        this.mappedToOriginal.put(alternative, originalName);
        mappedName = alternative;
      }
    } else {
      this.originalToMapped.put(originalName, mappedName);
      this.mappedToOriginal.put(mappedName, originalName);
    }

    return mappedName;
  }

  public void mapMember(String packageName, String className, String methodName) {
    mapNested(packageName, className, className, methodName);
  }

  /**
   * A null package is treated as the empty string, so the keys still start with "" and a dot. A
   * package or class that is already mapped is not sanitized again. A member is always sanitized
   * and registered again, which overwrites its earlier entry.
   */
  public void mapNested(String packageName, String className, String classRule, String methodName) {
    if (packageName == null) {
      packageName = "";
    }
    if (getPackageName(packageName) == null) {
      String mappedPackage = sanitize(packageName, this.suffix);
      if (this.upperCase) {
        mappedPackage = mappedPackage.toUpperCase();
      }
      this.registerName(packageName, mappedPackage);
    }

    if (null != className) {
      String mappedClass = this.getClassName(packageName, className);
      if (mappedClass == null) {
        // The mapped class name is built from classRule while its key uses className; mapMember
        // passes the same value for both.
        mappedClass = sanitize(classRule, this.suffix);
        if (this.upperCase) {
          mappedClass = mappedClass.toUpperCase();
        }
        classRule = packageName + '.' + mappedClass;
        mappedClass = this.registerName(packageName + '.' + className, classRule);
      }
      if (null != methodName) {
        String mappedMethod = sanitize(methodName, this.suffix);
        if (this.upperCase) {
          mappedMethod = mappedMethod.toUpperCase();
        }
        this.registerName(packageName + '.' + className + '.' + methodName, packageName + '.' + mappedClass + '.' + mappedMethod);
      }
    }
  }

  /**
   * Returns the segment after the last dot of the stored member value, or null when the member was
   * never mapped.
   */
  public String getMemberName(String packageName, String className, String methodName) {
    String fullName = originalToMapped.get(packageName + '.' + className + '.' + methodName);
    if (fullName != null) {
      return fullName.substring(fullName.lastIndexOf('.') + 1);
    }
    return fullName;
  }

  /**
   * Null if unmapped; otherwise the stored "package.class" value after its last dot.
   */
  public String getClassName(String packageName, String className) {
    String fullName = originalToMapped.get(packageName + '.' + className);
    if (fullName != null) {
      return fullName.substring(fullName.lastIndexOf('.') + 1);
    }
    return fullName;
  }

  /**
   * The key is the original package name as passed to mapNested, not a class name.
   */
  public String getPackageName(String className) {
    return originalToMapped.get(className);
  }

  /**
   * The package must be mapped first; a null lookup makes the StringBuilder constructor throw
   * NullPointerException.
   */
  public String getQualifiedName(String packageName, String className, String methodName) {
    StringBuilder sb = new StringBuilder(getPackageName(packageName));
    sb.append('.').append(getClassName(packageName, className)).append('.').append(getMemberName(packageName, className, methodName));
    return sb.toString();
  }

  /**
   * Generates an identifier name that is not taken by another one. If the desired name is too long, it is truncated.
   */
  public static String uniqueName(String wantedName, HashSet<String> takenNames) {
    int counter = 1;

    if (wantedName.length() > MAX_NAME_LENGTH) {
      wantedName = wantedName.substring(0, MAX_NAME_LENGTH);
    }

    String candidate;
    String numberSuffix;
    // The first clash tries wantedName_1, then _2, and so on. If a suffix would push the length
    // past MAX_NAME_LENGTH, wantedName is cut so that base plus suffix is exactly 128 characters,
    // and the cut stays for later tries. Example: a taken 128-character name yields its first 126
    // characters plus "_1".
    for (candidate = wantedName; takenNames.contains(candidate); candidate = wantedName + numberSuffix) {
      numberSuffix = "_" + Integer.toString(counter++);
      if (wantedName.length() + numberSuffix.length() > MAX_NAME_LENGTH) {
        wantedName = wantedName.substring(0, MAX_NAME_LENGTH - numberSuffix.length());
      }
    }

    return candidate;
  }

  /**
   * Replaces a leading underscore with the given separator, unless that separator is an underscore itself.
   */
  public static String replacePrefix(String name, String hierarchySeparator) {
    // Example: "_abc" with separator "." gives ".abc". A null name is returned unchanged.
    if (null != name && !"_".equals(hierarchySeparator) && name.charAt(0) == '_') {
      return hierarchySeparator + name.substring(1);
    } else {
      return name;
    }
  }

  /**
   * Shortens a name by cutting its underscore-separated parts to three characters, or else by dropping leading characters.
   */
  public static String abbreviate(String wantedName) {
    String shorterName = wantedName;
    // Cuts the parts to ABBREV_LENGTH one at a time from left to right, rebuilds the name after
    // each cut and returns as soon as it is shorter than 128. Example: "customer_address_line"
    // returns "cus_address_line" after the first cut, even though the input was already short.
    // Parts of three characters or fewer are skipped. String.split drops trailing empty parts, so
    // a rebuilt name loses trailing underscores.
    String[] parts = wantedName.split("_");
    if (parts.length > 1) {

      for (int i = 0; i < parts.length; ++i) {
        if (parts[i].length() > ABBREV_LENGTH) {
          parts[i] = parts[i].substring(0, ABBREV_LENGTH);
          shorterName = "";

          for (int j = 0; j < parts.length; ++j) {
            shorterName = shorterName + parts[j];
            if (j + 1 < parts.length) {
              shorterName = shorterName + "_";
            }
          }

          if (shorterName.length() < MAX_NAME_LENGTH) {
            return shorterName;
          }
        }
      }
    }

    // Fallback for single-part names or names still too long after every cut. It drops leading
    // characters, plus any underscores that then lead, until at most 128 remain, never reducing
    // the name to nothing through underscores alone.
    while (shorterName.length() > 128) {
      shorterName = shorterName.substring(1);
      while (shorterName.charAt(0) == '_' && 1 != shorterName.length()) {
        shorterName = shorterName.substring(1);
      }
    }

    return shorterName;
  }
}
