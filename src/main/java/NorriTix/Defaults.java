package NorriTix;

/**
 * Defaults of the script runtime.
 */
public class Defaults {
  /**
   * The encoding script files are read in.
   */
  public static final String ENCODING = "UTF-8";
}
