package NorriTix;

/**
 * A collation of MySQL: name, character set, id, whether it is its set's default, whether it is
 * compiled in, and its sort length.
 */
final class Collation {
  /**
   * The collations the daemon offers, as MySQL numbers them.
   */
  public static final Collation[] ALL = {
      new Collation("ascii_general_ci", "ascii", 11, true, 1),
      new Collation("ascii_bin", "ascii", 65, false, 1),
      new Collation("binary", "binary", 63, true, 1),
      new Collation("latin1_swedish_ci", "latin1", 8, true, 1),
      new Collation("latin1_bin", "latin1", 47, false, 1),
      new Collation("latin1_general_ci", "latin1", 48, false, 1),
      new Collation("utf8_general_ci", "utf8", 33, true, 1),
      new Collation("utf8_bin", "utf8", 83, false, 1),
      new Collation("utf8_unicode_ci", "utf8", 192, false, 8),
      new Collation("utf8mb4_general_ci", "utf8mb4", 45, true, 1),
      new Collation("utf8mb4_bin", "utf8mb4", 46, false, 1),
      new Collation("utf8mb4_unicode_ci", "utf8mb4", 224, false, 8) };

  private final String name;
  private final String charset;
  private final int id;
  private final boolean isDefault;
  private final int sortLength;

  private Collation(String name, String charset, int id, boolean isDefault, int sortLength) {
    this.name = name;
    this.charset = charset;
    this.id = id;
    this.isDefault = isDefault;
    this.sortLength = sortLength;
  }

  public String getName() {
    return name;
  }

  public String getCharset() {
    return charset;
  }

  public int getId() {
    return id;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public boolean isCompiled() {
    return true;
  }

  public int getSortLength() {
    return sortLength;
  }
}
