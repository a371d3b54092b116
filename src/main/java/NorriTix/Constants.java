package NorriTix;

/**
 * Values shared by many classes.
 */
class Constants {
  static final byte[] EMPTY_BYTES = new byte[0];
}
