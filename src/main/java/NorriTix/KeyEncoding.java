package NorriTix;

/**
 * The encodings EC points come in.
 */
class KeyEncoding {
  /**
   * The point of a DER BIT STRING or OCTET STRING that holds one, else the bytes as they are.
   */
  static byte[] unwrapPoint(byte[] data) {
    Asn1Object element = new Asn1Object();
    int end = element.parse(data, 0);
    if (element.decoded && end == data.length && (element.decodedTag == 3 || element.decodedTag == 4)) {
      byte[] point = element.decodedTag == 3 && element.content.length > 0 ? java.util.Arrays.copyOfRange(element.content, 1, element.content.length) : element.content;
      if (point.length > 0 && point[0] == 0x04) {
        return point;
      }
    }
    return data;
  }
}
