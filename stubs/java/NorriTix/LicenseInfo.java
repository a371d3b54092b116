package NorriTix;

/**
 * Stand-in for the maker's licence information. Without the licence system there is no node id
 * for this machine.
 */
public class LicenseInfo {
  public static String LIC_GETNODEID() {
    return "";
  }
}
