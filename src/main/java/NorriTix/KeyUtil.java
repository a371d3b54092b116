package NorriTix;

/**
 * Key sizes: the size in bits of a key or IV of so many bytes.
 */
class KeyUtil {
  static int sizeFor(int bytes) {
    return bytes * 8;
  }
}
