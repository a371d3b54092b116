package NorriTix;

/**
 * Stand-in for the maker's licence information. Without the licence system there is no node id
 * for this machine.
 */
public class LicenseInfo {
  public static String LIC_GETNODEID() {
    return "";
  }

  /**
   * Without a machine key there is no licence type.
   */
  public static String LIC_TYPE_OF_LICENSE(String machineKey) {
    return "";
  }
}
