package NorriTix;

/**
 * A range of sizes in bits, as the classes that use it name it (see SizeRange).
 */
public class KeySizeSpec extends SizeRange {
  public KeySizeSpec(int min, int max, int step) {
    super(min, max, step);
  }
}
