package NorriTix;

/**
 * Starts counting at construction. A timeout of -1 means the timer never expires.
 */
class ExpiryTimer {
  private long startTime;
  private int timeoutSeconds;

  public ExpiryTimer(int timeoutSeconds) {
    this.startTime = System.currentTimeMillis();
    this.timeoutSeconds = timeoutSeconds;
  }

  /**
   * Returns true if timer has expired.
   */
  public boolean hasExpired() {
    if (timeoutSeconds == -1) return false;
    // The comparison is strictly greater, so the timer is not expired at exactly the timeout.
    // seconds * 1000 is int arithmetic, so keep values below 2,147,483.
    return System.currentTimeMillis() - startTime > timeoutSeconds * 1000;
  }

  /**
   * Returns true if more than the given number of seconds have passed since the timer started.
   */
  public boolean hasExpiredAfter(int seconds) {
    if (seconds == -1) return false;
    return System.currentTimeMillis() - startTime > seconds * 1000;
  }
}
