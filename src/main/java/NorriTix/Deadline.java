package NorriTix;

/**
 * A window of time from its making: withMode gives it a length of mode seconds, and remaining
 * tells the milliseconds left of it at a time (now, in milliseconds).
 */
class Deadline {
  private final long start = now();
  private long length;

  Deadline withMode(int mode) {
    length = mode * 1000L;
    return this;
  }

  long remaining(long now) {
    return start + length - now;
  }

  static long now() {
    return System.currentTimeMillis();
  }
}
