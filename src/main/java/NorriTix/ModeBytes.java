package NorriTix;

/**
 * A file mode as an archive header holds it: octal digits, zero-filled, and a NUL.
 */
class ModeBytes {
  /**
   * Puts the digits at the end of header, before its last byte (NUL), with '0' in front.
   */
  static void copy(byte[] digits, byte[] header) {
    java.util.Arrays.fill(header, (byte) '0');
    header[header.length - 1] = 0;
    int n = Math.min(digits.length, header.length - 1);
    System.arraycopy(digits, digits.length - n, header, header.length - 1 - n, n);
  }
}
