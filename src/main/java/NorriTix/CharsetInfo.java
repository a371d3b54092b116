package NorriTix;

/**
 * The charset a document is read in.
 */
public class CharsetInfo {
  private final String name;

  public CharsetInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
