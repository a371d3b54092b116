package NorriTix;

import java.security.SecureRandom;

/**
 * Seeds that differ from call to call, from the JDK's SecureRandom.
 */
final class SeedGenerator {
  private static final SecureRandom RANDOM = new SecureRandom();

  private SeedGenerator() {
  }

  static long nextSeed() {
    return RANDOM.nextLong();
  }
}
