package NorriTix;

import java.util.Hashtable;

/**
 * The short names scripts and operations give the core operations, such as coreListIndexes for
 * RSSBUS.COREOPS.LISTINDEXES and rsbGetInfo for rsb:getinfo.
 */
public class OperationAliases {
  private static final Hashtable<String, String> aliases = new Hashtable<String, String>();

  static {
    aliases.put("corelistindexes", "RSSBUS.COREOPS.LISTINDEXES");
    aliases.put("coreinstalllicense", "RSSBUS.COREOPS.INSTALLLICENSE");
    aliases.put("coreclearmetadatacache", "RSSBUS.COREOPS.CLEARMETADATACACHE");
    aliases.put("rsbgetinfo", "rsb:getinfo");
  }

  /**
   * The full name for a short name in any case, or null.
   */
  public static String lookupAlias(String name) {
    return name == null ? null : aliases.get(name.toLowerCase());
  }
}
