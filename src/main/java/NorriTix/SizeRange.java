package NorriTix;

/**
 * The sizes, in bits, that a cipher allows for its key, block, IV or tag: min to max in steps of
 * step (step 0: min alone).
 */
public class SizeRange {
  private final int min;
  private final int max;
  private final int step;

  public SizeRange(int min, int max, int step) {
    this.min = min;
    this.max = max;
    this.step = step;
  }

  public int min() {
    return min;
  }

  public int max() {
    return max;
  }

  public int step() {
    return step;
  }

  /**
   * Whether the size is one of those of the ranges.
   */
  static boolean allows(SizeRange[] ranges, int size) {
    for (SizeRange r : ranges) {
      if (size >= r.min && size <= r.max && (r.step == 0 ? size == r.min : (size - r.min) % r.step == 0)) {
        return true;
      }
    }
    return false;
  }
}
