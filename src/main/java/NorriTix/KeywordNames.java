package NorriTix;

/**
 * The prefixes of script keywords. Scripts declare them on the root or use them undeclared.
 */
public class KeywordNames {
  public static final String[] PREFIXES = { "rsb", "api", "arc" };
  public static final String[] NAMESPACES = { "rssbus.com/ns", "apiscript.com/ns", "arcesb.com/ns" };

  public static boolean isScriptPrefix(String prefix) {
    return StringUtils.indexOfIgnoreCase(PREFIXES, prefix) >= 0;
  }

  /**
   * True for a script namespace URI, such as http://www.rssbus.com/ns/rsbscript/2.
   */
  public static boolean isScriptNamespace(String uri) {
    if (uri == null) {
      return false;
    }
    for (String ns : NAMESPACES) {
      if (uri.contains(ns)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A name with a script prefix, or a bare name (the scanner hands on bare names only under a
   * script default namespace).
   */
  public static boolean isScriptKeyword(String name) {
    int i = name.indexOf(':');
    return i < 0 || isScriptPrefix(name.substring(0, i));
  }
}
