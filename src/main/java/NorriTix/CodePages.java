package NorriTix;

import java.nio.charset.Charset;

/**
 * Text in a Windows code page, given by its number (1200 and 1201 are UTF-16, 65001 UTF-8).
 */
public class CodePages {
  public static Charset charsetOf(int codePage) {
    switch (codePage) {
    case 1200:
      return Charset.forName("UTF-16LE");
    case 1201:
      return Charset.forName("UTF-16BE");
    case 65001:
      return Charset.forName("UTF-8");
    default:
      return Charset.forName("Cp" + codePage);
    }
  }

  public static byte[] encode(String text, int codePage) {
    return text == null ? null : text.getBytes(charsetOf(codePage));
  }

  /**
   * The bytes that end a text in the code page: two zero bytes in UTF-16, else one.
   */
  public static byte[] getTerminator(int codePage) {
    return new byte[codePage == 1200 || codePage == 1201 ? 2 : 1];
  }
}
