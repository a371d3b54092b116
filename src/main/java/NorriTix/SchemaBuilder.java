package NorriTix;

/**
 * Parts of an operation's info: the ns declarations of its input and output prefixes.
 */
class SchemaBuilder {
  private static final String NS_BASE = "http://www.rssbus.com/ns?";

  private SchemaBuilder() {
  }

  /**
   * The prefix's declaration, the namespace NS_BASE + name + "/".
   */
  static String nsDeclaration(String name) {
    return "<ns prefix='" + name + "' name='" + NS_BASE + name + "/' />";
  }

  /**
   * The declaration of a prefix within the name's namespace (http's header: and cookie:).
   */
  static String nsDeclaration(String name, String prefix) {
    return "<ns prefix='" + prefix + "' name='" + NS_BASE + name + "/" + prefix + "/' />";
  }
}
