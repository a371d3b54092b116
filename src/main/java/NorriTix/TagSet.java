package NorriTix;

/**
 * The names a keyword goes by: the bare name and its rsb:, api: and arc: forms.
 */
public class TagSet {
  private final String[] names;

  public TagSet(String... names) {
    this.names = names;
  }

  public boolean matches(String name) {
    if (name == null) {
      return false;
    }
    for (String n : names) {
      if (n.equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The name the element uses, or null when it is none of these.
   */
  public String tagOf(ScriptNode node) {
    return matches(node.getKeyword()) ? node.getName() : null;
  }
}
