package NorriTix;

/**
 * Stand-in for the maker's licence server and key check, which are not part of this project. It
 * always refuses: no runtime key is valid, there is no machine key, no serial number, and the
 * licence description says the product is unlicensed.
 */
public class LicenseChecker {
  public static final String UNLICENSED = "Unlicensed: no licence is installed and no key can be validated.";

  /**
   * No key verifies; the result is a non-zero error code.
   */
  public static int verifyRuntimeKey(int product, Object owner, String key) {
    return -1;
  }

  /**
   * There is no machine key.
   */
  public static String checkMachineKey(int product, Class owner, int[] result) {
    return null;
  }

  public static String getLicenseDesc() {
    return UNLICENSED;
  }

  /**
   * No serial number is installed.
   */
  public static String getSerialNumber(boolean[] trial, boolean[] expired, int[] days) throws Exception {
    throw new Exception(UNLICENSED);
  }

  /**
   * Telemetry is not sent from here: there is no client.
   */
  public static TelemetryClient getTelemetryInstance() {
    return null;
  }

  /**
   * No runtime key verifies: the result slot stays 0.
   */
  public static void checkRuntimeKey(int product, Class owner, String key, int[] result) {
    result[0] = 0;
  }

  /**
   * There is no machine key.
   */
  public static String GetMachineKey() {
    return null;
  }
}
