package NorriTix;

/**
 * Checks a condition the code relies on; one that does not hold is a fault of the code, not of
 * the statement, and fails with an IllegalStateException.
 */
public final class DebugAssert {
  private DebugAssert() {
  }

  public static void check(boolean condition) {
    check(condition, "A condition the code relies on does not hold.");
  }

  public static void check(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }
}
