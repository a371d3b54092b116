package NorriTix;

import java.util.Hashtable;

/**
 * Process-wide crypto options, set from "Name=value;..." strings.
 */
public class CryptoSettings {
  /**
   * True once UseFIPSCompliantAPI=true has been applied.
   */
  public static boolean fipsMode = false;

  /**
   * Whether ciphers take keys shorter than they otherwise allow (Blowfish from 32 bits).
   */
  public static boolean allowShortKeys = false;

  public void applyOptions(String options) {
    Hashtable attrs = AppAttributeUtil.parseAttributes(options);
    for (Object name : attrs.keySet()) {
      if ("UseFIPSCompliantAPI".equalsIgnoreCase(((String)name).trim())) {
        fipsMode = StringUtils.toBoolean((String)attrs.get(name), false);
      }
    }
  }
}
