package NorriTix;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes in a named character set.
 */
public class ByteConverter {
  public static byte[] toBytes(String text, String charsetName) throws UnsupportedEncodingException {
    return text == null ? null : text.getBytes(charsetName);
  }
}
