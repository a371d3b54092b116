package NorriTix;

/**
 * A character set of the wire: its MySQL collation number and the Java name its text is encoded
 * with.
 */
public class Encoding {
  /**
   * utf8_general_ci, the character set the daemon announces and answers in.
   */
  public static final Encoding UTF8 = new Encoding(33, "UTF-8");

  private final int collation;
  private final String javaName;

  public Encoding(int collation, String javaName) {
    this.collation = collation;
    this.javaName = javaName;
  }

  public int getCollation() {
    return collation;
  }

  public String getJavaName() {
    return javaName;
  }
}
