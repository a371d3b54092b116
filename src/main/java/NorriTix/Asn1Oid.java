package NorriTix;

import java.math.BigInteger;

/**
 * An OBJECT IDENTIFIER, oid in dotted form ("1.2.840.113549.1.1.1").
 */
class Asn1Oid extends Asn1TimeBase {
  String oid = "";

  Asn1Oid() {
    tag = 6;
  }

  @Override
  protected void decodeContent() {
    oid = toString(content);
  }

  @Override
  protected byte[] encodeContent() {
    String[] arcs = oid.split("\\.");
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    for (int i = 1; i < arcs.length; i++) {
      BigInteger arc = new BigInteger(arcs[i]);
      if (i == 1) {
        arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
      }
      int groups = Math.max(1, (arc.bitLength() + 6) / 7);
      for (int g = groups - 1; g >= 0; g--) {
        out.write(arc.shiftRight(7 * g).intValue() & 0x7F | (g > 0 ? 0x80 : 0));
      }
    }
    return out.toByteArray();
  }

  /**
   * The dotted form of an OBJECT IDENTIFIER's content.
   */
  static String toString(byte[] content) {
    StringBuilder sb = new StringBuilder();
    BigInteger arc = BigInteger.ZERO;
    for (byte b : content) {
      arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
      if ((b & 0x80) == 0) {
        if (sb.length() == 0) {
          int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
          sb.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
        } else {
          sb.append('.').append(arc);
        }
        arc = BigInteger.ZERO;
      }
    }
    return sb.toString();
  }
}
