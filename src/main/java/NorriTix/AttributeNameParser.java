package NorriTix;

/**
 * Splits the name of an attribute reference: "prefix:name", "name#" (the count of values),
 * "name#2" (the second value) and "*" or "prefix:*" (the whole item or the attributes of a
 * prefix).
 */
public class AttributeNameParser {
  /**
   * In the result, path is the prefix, parentId the name, isTrashed marks an array suffix and
   * revision its index (-1 for the count, with id holding a suffix that is not a number), and
   * isShared a reference to several attributes. Null when the key is no attribute name.
   */
  public static FileMeta parseFileMeta(String key) {
    if (key == null || key.length() == 0 || key.matches(".*[\\s\\[\\]|].*")) {
      return null;
    }
    FileMeta fm = new FileMeta();
    String name = key;
    int hash = key.indexOf('#');
    if (hash >= 0) {
      name = key.substring(0, hash);
      String suffix = key.substring(hash + 1);
      fm.isTrashed = true;
      if (suffix.matches("[0-9]+")) {
        fm.revision = Integer.parseInt(suffix);
      } else if (suffix.length() > 0) {
        fm.id = suffix;
      }
    }
    int colon = name.indexOf(':');
    if (colon >= 0) {
      fm.path = name.substring(0, colon);
      name = name.substring(colon + 1);
    }
    if (name.length() == 0) {
      return null;
    }
    fm.parentId = name;
    fm.isShared = name.equals("*");
    return fm;
  }
}
