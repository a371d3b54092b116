package NorriTix;

import rssbus.RSBException;

/**
 * The response handler for text read from a local file.
 */
public class TextContent extends StreamResponseHandler {
  public TextContent(ConnectionConfig config) throws RSBException {
    super(config);
  }

  /**
   * The charset the byte order mark at the start of the data names, with found[0] set and the
   * length of the mark in preamble[0]; without a mark, the fallback.
   */
  public static String decodeText(byte[] data, String fallback, boolean[] found, int[] preamble) {
    int n = data.length;
    int b0 = n > 0 ? data[0] & 0xff : -1;
    int b1 = n > 1 ? data[1] & 0xff : -1;
    int b2 = n > 2 ? data[2] & 0xff : -1;
    int b3 = n > 3 ? data[3] & 0xff : -1;
    String charset = null;
    int length = 0;
    if (b0 == 0xef && b1 == 0xbb && b2 == 0xbf) {
      charset = "UTF-8";
      length = 3;
    } else if (b0 == 0 && b1 == 0 && b2 == 0xfe && b3 == 0xff) {
      charset = "UTF-32BE";
      length = 4;
    } else if (b0 == 0xff && b1 == 0xfe && b2 == 0 && b3 == 0) {
      charset = "UTF-32LE";
      length = 4;
    } else if (b0 == 0xfe && b1 == 0xff) {
      charset = "UTF-16BE";
      length = 2;
    } else if (b0 == 0xff && b1 == 0xfe) {
      charset = "UTF-16LE";
      length = 2;
    }
    found[0] = charset != null;
    preamble[0] = length;
    return charset != null ? charset : fallback;
  }
}
