package NorriTix;

/**
 * Thrown by break and continue to the enum or call around them; it is no error, so catch does
 * not see it.
 */
public class LoopSignal extends RuntimeException {
  /**
   * True for continue (go on with the next item), false for break.
   */
  public final boolean next;

  public LoopSignal(boolean next) {
    super(null, null, false, false);
    this.next = next;
  }
}
