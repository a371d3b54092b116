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
   * The bytes of value, length of them from index, most significant first (as toBytes).
   */
  public static void putLong(long value, byte[] output, int index, int length) {
    for (int i = index + length - 1; i >= index; i--) {
      output[i] = (byte) value;
      value >>= 8;
    }
  }

  /**
   * The number length bytes from index hold, most significant first.
   */
  public static long getLong(byte[] input, int index, int length) {
    long value = 0;
    for (int i = index; i < index + length; i++) {
      value = (value << 8) | (input[i] & 0xFF);
    }
    return value;
  }

  /**
   * The data in the TextEncoder format of the code (HEX 8, BASE_64 1, the digests MD5HASH 6,
   * SHA1HASH 7 and SHA256HASH 15, ...), as CodecUtil.encode gives it; a failure is an
   * ArchiveException.
   */
  public static byte[] encode(int format, byte[] data) {
    try {
      return CodecUtil.encode(data, format);
    } catch (rssbus.RSBException ex) {
      throw new ArchiveException(ex);
    }
  }

  /**
   * The text's UTF-8 bytes in the format of the code (see encode(int, byte[])), as text.
   */
  public static String encode(int format, String text) {
    return newString(encode(format, getBytes(text, null)), null);
  }

  /**
   * A copy of the data; null stays null.
   */
  public static byte[] copy(byte[] data) {
    return data == null ? null : data.clone();
  }

  /**
   * The int that size bytes from offset hold, most significant first (see getLong).
   */
  public static int readInt(byte[] data, int offset, int size) {
    return (int) getLong(data, offset, size);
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

  /**
   * Whether what needs the platform's own settings (as automatic proxy detection does) is there:
   * not on Android (1).
   */
  public static boolean isSupported(int platform) {
    return platform != 1;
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
