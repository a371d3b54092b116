package NorriTix;

/**
 * The vocabulary the script scanner works with: which elements hold data rather than statements.
 */
public class ScannerConfig {
  public static void apply(ScriptScanner scanner) {
    // The info block's attr, input and output children describe the script and are not run.
    scanner.setDataSections(InfoKeyword.KEYWORDS);
  }
}
