package NorriTix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back in a named charset (UTF-8 when the name is empty), and numbers as bytes.
 */
public class ByteUtils {
  private static Charset charset(String name) {
    return StringUtils.isNullOrEmpty(name) ? StandardCharsets.UTF_8 : Charset.forName(name);
  }

  public static byte[] getBytes(String text, String charsetName) {
    return text.getBytes(charset(charsetName));
  }

  public static String newString(byte[] data, String charsetName) {
    return new String(data, charset(charsetName));
  }

  /**
   * The low size bytes of value, most significant first: toBytes(1, 4) is 00 00 00 01.
   */
  public static byte[] toBytes(long value, int size) {
    byte[] result = new byte[size];
    for (int i = size - 1; i >= 0; i--) {
      result[i] = (byte) value;
      value >>= 8;
    }
    return result;
  }

  /**
   * The value of size bytes of data from offset, most significant first (the reverse of toBytes).
   */
  public static int readInt(byte[] data, int offset, int size) {
    int value = 0;
    for (int i = 0; i < size; i++) {
      value = value << 8 | data[offset + i] & 0xFF;
    }
    return value;
  }

  /**
   * The text's ISO-8859-1 bytes (ASCII text byte for byte), and back.
   */
  public static byte[] toBytes(String text) {
    return text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  public static String fromBytes(byte[] data) {
    return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  public static String substring(String text, int begin, int end) {
    return text.substring(begin, end);
  }

  /**
   * The text without the given characters at its end.
   */
  public static String trimEnd(String text, char[] chars) {
    int end = text.length();
    while (end > 0 && new String(chars).indexOf(text.charAt(end - 1)) >= 0) {
      end--;
    }
    return text.substring(0, end);
  }

  /**
   * A copy of length bytes of data from offset.
   */
  public static byte[] copyRange(byte[] data, int offset, int length) {
    return java.util.Arrays.copyOfRange(data, offset, offset + length);
  }

  public static byte[] toBytes(String text, Charset charset) {
    return text == null ? null : text.getBytes(charset);
  }

  /**
   * The bytes of data from index from up to, not including, index to.
   */
  public static byte[] copyOfRange(byte[] data, int from, int to) {
    return data == null ? null : java.util.Arrays.copyOfRange(data, from, to);
  }
}
