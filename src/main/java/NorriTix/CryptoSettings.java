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

  public void applyOptions(String options) {
    Hashtable attrs = AppAttributeUtil.parseAttributes(options);
    for (Object name : attrs.keySet()) {
      if ("UseFIPSCompliantAPI".equalsIgnoreCase(((String)name).trim())) {
        fipsMode = StringUtils.toBoolean((String)attrs.get(name), false);
      }
    }
  }
}
