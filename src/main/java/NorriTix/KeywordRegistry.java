package NorriTix;

import java.util.Hashtable;

/**
 * Keywords added by name: each keyword (as scripts write it, such as "rsb:mykeyword") with the
 * operation it runs.
 */
public class KeywordRegistry {
  private static final Hashtable<String, String> keywords = new Hashtable<String, String>();

  public static Hashtable<String, String> getKeywords() {
    return keywords;
  }
}
